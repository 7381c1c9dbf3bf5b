<cfquery name="q" datasource="d">select id, name from t</cfquery>
<cfoutput>#q.#</cfoutput>
