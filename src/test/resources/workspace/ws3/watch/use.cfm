<cfset s = createObject("component", "Svc")>
<cfoutput>#s.ping()#</cfoutput>
