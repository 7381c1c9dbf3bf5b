package com.adobe.editor.cfml.hyperlink;

import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;

/**
 * Hyperlink that carries a target file path and either a parse node or an explicit offset and
 * length; open() does nothing, so callers read the path and node to navigate.
 */
public class CFMLSourceHyperlink implements IHyperlink {

	private IRegion region;
	private SimpleNode node;
	private String resolvedFilePath = null;
	private String hyperlinkText = null;	
	private int offset = 0;
	private int defLen = 0; 
	//may not always exist. so do a null check before use.
	public SimpleNode getNode() {
		return node;
	}
	
	/**
	 * When filePath is null the path is taken from the node's parser; if both are null,
	 * resolvedFilePath stays null.
	 */
	public CFMLSourceHyperlink(IRegion region, SimpleNode node, String filePath, String hyerlinkText) {
		this.node = node;
		this.region = region;
		if (filePath != null)
			resolvedFilePath = filePath;
		else
			if (node != null)
				resolvedFilePath = node.getParser().getFilePath();
	    hyperlinkText = hyerlinkText;	
	}	

	/**
	 * Node-less form: node stays null, so createSelectionRegion falls back to startOffset and
	 * length.
	 */
	public CFMLSourceHyperlink(IRegion region, String filePath, int startOffset, int length, String hyerlinkText) {
		this.region = region;
		resolvedFilePath = filePath;
	    hyperlinkText = hyerlinkText;	
	    offset = startOffset;
	    defLen = length;
	}
	/**
	 * The region covered by this hyperlink 
	 */
	@Override
	public IRegion getHyperlinkRegion() {
		// A zero-length region is widened to 5 characters from the same offset, and the widened
		// region replaces the stored one for later calls.
		if (region.getLength() == 0)
			region = new Region(region.getOffset(), 5);
		return region; 
	}

	/** 
	 * Text to be displayed if multiple hyperlink exist for a region. Used to differentiate between hyperlinks.
	 */
	@Override
	public String getHyperlinkText() {
		return hyperlinkText;
	}

	/**
	 * Type to be displyed for hyperlink of type Open With. Type is app specific, and app will provide relevant helpful data   
	 */
	@Override
	public String getTypeLabel() {		
		return null;
	}
	
    /**
     * Returns the region to be selected in once navigation is complete. 
     * @return null if node is null. When node is null, that means the CFMLSourceHyperlink was created using a 
     * non node object (possibly another CFMLSourceHyperlink if the original node was in some other object)      
     */
    private IRegion createSelectionRegion() {
    	
   		int offset = -1; 
   		int length = -1;
    	
		// Functions and tags select their name token rather than the node's first token.
		if (node instanceof ASTcffunction || node instanceof ASTcftag) {
			Token t = null; 		
			if (node instanceof ASTcffunction) {
				SimpleNode parentNode = node.getParentNode();
				// A function under a cfproperty selects the property's name value; for a quoted
				// value the token after the opening quote is used, and the property's start token
				// otherwise.
				if (parentNode instanceof ASTcfproperty) {
					ASTcfproperty propNode = (ASTcfproperty)parentNode;
					SimpleNode attNode = propNode.getAttrNode("name"); 
					String val = "";
					if (attNode != null && attNode.getActualStartToken() != null)
						val = attNode.getActualStartToken().image;				
					if (val.equals("\"") || val.equals("'")) {
						t = attNode.getActualStartToken().next;
					}
					if (t == null)
						t = parentNode.getStartToken();
				}
				else
				{
					ASTcffunction func = (ASTcffunction) node;
					t = func.getNameToken();
				}
			}
			else if (node instanceof ASTcftag) {
				ASTcftag tag = (ASTcftag) node;
				t = tag.getTagNameToken();
			}
			if (t != null) {
				offset = t.getActualStartColumnOffset();
				length = t.image.length();
			}
		}
		else {
    	
    		if (node != null) {
    			offset = node.getStartToken().getActualStartColumnOffset();
    			length = node.getStartToken().image.length();
    		}
    		else
    			{
    				//no node available, so use the offset and length passed to the constructor
    				offset = this.offset;
    				length = this.defLen;
    			}
		}
		
		// Offset stays -1 only when a function or tag yields no token, so null means nothing to
		// select.
		if (offset >= 0)
			return new Region(offset, length);
		else
			return null;
    }

    /**
     * Does nothing.
     */
	@Override
	public void open() {
		
	}

	/**
	 * Returns the file path of the file to be opened
	 */
    public String getResolvedFilePath() {
    	return resolvedFilePath;
    }
}
