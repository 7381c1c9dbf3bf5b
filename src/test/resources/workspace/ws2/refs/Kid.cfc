<cfcomponent extends="lib.Base">
</cfcomponent>
