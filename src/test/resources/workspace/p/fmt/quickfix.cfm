<cfset obj = createObject("component", "Missing")>
<cfset x = doesNotExist()>
<cfinclude template="nothere.cfm">
