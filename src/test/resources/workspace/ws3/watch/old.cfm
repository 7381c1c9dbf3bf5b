<cfset o = createObject("component", "Svc")>
<cfoutput>#o.ping()#</cfoutput>
