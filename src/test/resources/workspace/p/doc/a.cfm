<cfset x = 1>
<cffunction name="foo" returntype="string">
  <cfreturn "a">
</cffunction>
<cfoutput>#foo()#</cfoutput>
<cfinclude template="b.cfm">
