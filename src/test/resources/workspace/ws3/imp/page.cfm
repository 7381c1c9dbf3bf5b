<cfinclude template="lib.cfm">
<cfoutput>#helper()#</cfoutput>
