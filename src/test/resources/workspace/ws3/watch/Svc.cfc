<cfcomponent>
<cffunction name="ping"><cfreturn 1></cffunction>
</cfcomponent>
