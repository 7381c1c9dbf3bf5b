<cfset x = 1>
<cfset y = >
