<cfcomponent>
<cffunction name="run"><cfreturn 1></cffunction>
</cfcomponent>
