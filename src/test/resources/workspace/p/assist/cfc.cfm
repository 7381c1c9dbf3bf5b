<cfscript>
o = new Foo();
o.
</cfscript>
