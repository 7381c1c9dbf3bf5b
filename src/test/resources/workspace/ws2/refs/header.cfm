<cfset title = "Home">
<cffunction name="shout">
<cfargument name="s">
<cfreturn ucase(s)>
</cffunction>
<cfoutput>#shout(title)#</cfoutput>
