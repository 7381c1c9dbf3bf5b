<cfset total = 0>
<cfloop from="1" to="3" index="i">
<cfset total = total + i>
</cfloop>
<cfoutput>#total#</cfoutput>
