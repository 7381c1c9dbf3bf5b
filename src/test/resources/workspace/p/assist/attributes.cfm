<cfhttp url="x" method="po"></cfhttp>
<cfscript>
cfhttp(method="");
</cfscript>
