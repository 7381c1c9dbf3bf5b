<cfinclude template="../shared/lib.cfm">
<cfoutput>#common()#</cfoutput>
