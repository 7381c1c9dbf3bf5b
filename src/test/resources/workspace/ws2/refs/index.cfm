<cfset g = createObject("component", "Greeter")>
<cfinclude template="header.cfm">
<cfoutput>#g.greet(title)# #shout(title)#</cfoutput>
