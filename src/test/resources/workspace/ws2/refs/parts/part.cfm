<cfoutput>#note#</cfoutput>
