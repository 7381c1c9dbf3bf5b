<cfset t = len("abc")>
<cfoutput>
  <cfdump var="#t#">
</cfoutput>
<cfscript>arrayAppend(array=[], value=1);</cfscript>
