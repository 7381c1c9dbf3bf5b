<cfquery >
</cfquery>
<cfquery dbtype="">
</cfquery>
<cfoutput>
<cfq
</cfoutput>
<cfoutput>x</