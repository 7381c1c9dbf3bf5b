/*
 * Tree node for an interface tag. It builds its closing token from three tokens and, once
 * attributes are set, registers itself with the parser for the missing-CFC extends quick fix
 * whenever an extends attribute is present.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.parser.QuickFixNode;

public class ASTcfinterface extends TagNode
{
  public ASTcfinterface(int id) {
    super(id);
  }


  public ASTcfinterface(CFMLParser p, int id) {
    super(p, id);
  }

  /**
   * The closing token spans from t1's start to t3's end and joins the three images, while its
   * indentation offsets come from t2.
   */
  void createClosingToken(Token t1, Token t2, Token t3)
	{
  	closingToken = new Token();
    closingToken.setBeginLine(t1.getBeginLine());
  	closingToken.setBeginColumn(t1.getBeginColumn());
  	closingToken.setEndLine(t3.getEndLine());
  	closingToken.setEndColumn(t3.getEndColumn());
  	
  	//for indentation purpose..
  	closingToken.setActualStartColumnOffset(t2.getActualStartColumnOffset());  	
  	closingToken.setActualLineBeginColumn(t2.getActualLineBeginColumn());
  	closingToken.setActualEndColumnOffset(t2.getActualEndColumnOffset());
  	
  	closingToken.image = t1.image + t2.image + t3.image;
  	
	}
  
	void setAttrList(ASTexprlist e)
	{
      super.setAttrList(e);
     
      // BEGIN - marking for extends quickfix
      if(getAttrNode("extends") != null) { //$NON-NLS-1$
        parser.addQuickFixableNode(this, QuickFixNode.MISSING_CFC_IN_EXTENDS);
      }
      // END - marking for extends quickfix
	}

}
