<cfscript>
function add(a,b){
if(a>b){return a;}
return a+b;
}
</cfscript>
