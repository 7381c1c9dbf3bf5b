<cfset y = 2>
