<cfset note = "n">
<cfinclude template="parts/part.cfm">
