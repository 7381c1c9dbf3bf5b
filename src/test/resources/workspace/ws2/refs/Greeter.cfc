<cfcomponent>
<cffunction name="greet" returntype="string">
<cfargument name="who" type="string" required="true">
<cfreturn "Hello " & arguments.who>
</cffunction>
<cffunction name="twice">
<cfreturn greet("a") & greet("b")>
</cffunction>
</cfcomponent>
