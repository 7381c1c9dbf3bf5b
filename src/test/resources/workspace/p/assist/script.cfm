<cfscript>
a = [];
a.ap
for
</cfscript>
