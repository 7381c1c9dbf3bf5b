<cfset t = createObject("component", "applib.Tool")>
