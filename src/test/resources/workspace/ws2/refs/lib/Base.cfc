<cfcomponent>
</cfcomponent>
