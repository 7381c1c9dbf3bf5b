<cfset a = 1>
hello