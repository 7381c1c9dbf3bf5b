<cfquery name="q" datasource=""></cfquery>
<cfquery name="r" datasource="cfdemo">SELECT * FROM </cfquery>
<cfquery name="s" datasource="cfdemo">SELECT * FROM customers WHERE </cfquery>
<cfquery name="t" datasource="cfdemo">SELECT * FROM customers c WHERE c.</cfquery>
