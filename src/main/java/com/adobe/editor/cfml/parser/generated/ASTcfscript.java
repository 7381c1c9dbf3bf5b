/*
 * Tree node for a script block that carries one flag, set from within the package through setCfset
 * and read through isCfset.
 */
package com.adobe.editor.cfml.parser.generated;

//<cfScript></cfScript>
public class ASTcfscript extends TagNode
{
	
	private boolean isCfset = false;
	
	
  public ASTcfscript(int id) {
    super(id);
  }


  public ASTcfscript(CFMLParser p, int id) {
    super(p, id);
  }

  
  
  public boolean isCfset() {
    return isCfset;
  }

  
  void setCfset(boolean cfset) {
    this.isCfset = cfset;
  }
}
