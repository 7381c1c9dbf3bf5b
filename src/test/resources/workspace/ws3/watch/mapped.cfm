<cfset t = createObject("component", "ext.Tool")>
