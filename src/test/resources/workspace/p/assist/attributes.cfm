<cfhttp url="x" method="po"></cfhttp>
<cfscript>
cfhttp(method="");
</cfscript>
<cfquery name="q" dbtype=query></cfquery>
