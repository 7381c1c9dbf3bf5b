<cfscript>
s = {a=1, b:"x"};
arr = [1, 2];
d = e = 3;
arrayAppend(array=arr, value=1);
cfhttp(url="x", method="get");
for (var k in s) {
x = k;
}
</cfscript>