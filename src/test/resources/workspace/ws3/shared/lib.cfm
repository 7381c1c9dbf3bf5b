<cffunction name="common"><cfreturn 1></cffunction>
