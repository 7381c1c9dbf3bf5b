<cfset t = len("abc")>
<cfoutput>
  <cfdump var="#t#">
</cfoutput>
