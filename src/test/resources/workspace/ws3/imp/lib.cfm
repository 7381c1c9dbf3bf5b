<cffunction name="helper"><cfreturn 1></cffunction>
