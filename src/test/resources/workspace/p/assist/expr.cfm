<cfoutput>#arr#</cfoutput>
<cfoutput>#cgi.#</cfoutput>
