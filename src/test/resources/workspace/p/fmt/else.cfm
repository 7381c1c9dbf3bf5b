<cfif x>
<cfset a = 1>
<cfelse>
<cfset a = 2>
</cfif>