package com.adobe.editor.cfml.parser.generated;

//cfscript used to enclose components in script syntax.
//if set, the nested component node.
public class ASTcfscriptComponent extends TagNode
{
	/**
	 * Null until the parser sets the nested script component.
	 */
	ASTcomponent componentNode = null;
	
	public ASTcomponent getComponentNode()
	{
		return componentNode;
	}

	public void setComponentNode(ASTcomponent componentNode)
	{
		this.componentNode = componentNode;
	}

  public ASTcfscriptComponent(int id) {
    super(id);
  }


  public ASTcfscriptComponent(CFMLParser p, int id) {
    super(p, id);
  }

  /**
   * Reports "cfscript", the enclosing tag, rather than the component.
   */
  public String getTagName() {
    return "cfscript"; //$NON-NLS-1$
  }
}
