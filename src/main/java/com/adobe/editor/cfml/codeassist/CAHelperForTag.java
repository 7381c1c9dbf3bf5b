/*
 * Builds code-assist results for CFML tag contexts: tag names, attribute names, end tags, `return`
 * statements and tags invoked from script. processTag compares the caret position with the tag's
 * tokens to choose among tag-name, cfset-expression and attribute-name proposals, handing most of
 * the work to the parent ContentAssistHelper. processClosingTagAfterStartTag finds the typed
 * end-tag prefix and calls processEndTag, which scans parser nodes upward from the caret line for
 * the nearest unclosed tag. Every helper reads the shared DOM manager and parent helper, and
 * dispose clears both, so it must be the last call on an instance.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFClientUtils;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.ASTreturnStatement;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.HTMLTagDictionary;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IHTMLCodeAssistImplementor;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

class CAHelperForTag {
    CFMLDOMManager domManager = null;
    ContentAssistHelper parent = null;
    CAHelperForDB dbCAHelper = null;
    public static final String AUTO_END_WITH_SLASH = "autoendwithslash";
    
    /**
     * Creates a database helper that shares this helper's DOM manager and parent.
     */
    public CAHelperForTag(CFMLDOMManager domManager, ContentAssistHelper parentCAHelper) {
        this.domManager = domManager;
        this.parent = parentCAHelper;
        this.dbCAHelper = new CAHelperForDB(domManager, parentCAHelper);
    }
    
    /**
     * Drops all references; any later call would dereference the null fields.
     */
    public void dispose() {
    	domManager = null;
    	parent = null;
    	dbCAHelper = null;
    }

    /**
     * Returns null whenever the caret is judged outside the start tag: after a closing `>` or `;`
     * on the same line, below an already closed tag, or past the start tag's end token.
     */
    CodeAssistResult processTag(TagNode tagNode, CodeAssistContext ctx) {
        boolean tagInvocationInScript = false;
        if(tagNode instanceof TagNode) {
            // Script-style invocations get the script-specific handling first; only when that
            // declines does the flag below switch the prefix separators used further down.
            if (tagNode.isTagInvocationInScript()) {
                CodeAssistResult result = new CodeAssistResult();
                boolean processed = processTagAssistInScript(tagNode, ctx, result);
                if(processed)
                    return result;
                tagInvocationInScript = true;
            }
        }
        
        
        // Falls back to the start token so the name checks below still have a position to compare
        // with.
        Token tagNameToken = tagNode.getTagNameToken();
        if (tagNameToken == null) {
            tagNameToken = tagNode.getStartToken();
        }
        
        Token endToken = tagNode.getActualEndToken();
        // A caret to the right of a `>` or `;` ending the tag on the same line is outside the tag,
        // so nothing is offered.
        if (endToken != null && endToken.getBeginLine() == ctx.lineNumber) {
            if (ctx.lineOffset > endToken.getEndColumn()) {
                if (endToken.image.equals(">") || endToken.image.equals(";")) {
                    return null;
                }
            }
        }
        
        Token closingtoken = tagNode.getClosingToken();
        if (closingtoken != null) {
            // A closing token that ends on a line above the activation line means the whole tag
            // lies above the caret.
            if (closingtoken.getEndLine() < ctx.lineNumAtActivation) {
                return null;
            }
        }
        
        Token startTagEndToken = tagNode.getStartTagEndToken();
        if (startTagEndToken != null) {
            // The caret is in the tag body rather than the start tag when it is right of the start
            // tag's end token on that line, or when that token is on an earlier line.
            if (startTagEndToken.getBeginLine() == ctx.lineNumber) {
                if (ctx.lineOffset > startTagEndToken.getEndColumn()) {
                    return null;
                }
            } else if (startTagEndToken.getBeginLine() < ctx.lineNumber) {
                return null;
            } 
        }
        

        // The caret is on the name token's line at or before its last column, so the tag name
        // itself is being completed.
        if (tagNameToken != null && tagNameToken.getEndLine() == ctx.lineNumber && tagNameToken.getEndColumn() >= ctx.lineOffset) {
            if(ctx.lineNumAtActivation > ctx.lineNumber){
                return parent.processTagAttributeName(tagNode, ctx, "");                
            }
            
            String tagName = tagNode.getTagName();
            
            // Cuts the name back to the characters before the caret. Example: name "cfoutput" (8
            // chars) ending at column 10 with the caret at offset 7 removes 10 − 7 = 3 chars,
            // leaving "cfout"; an offset of 11 (end column + 1) keeps the full name.
            if (tagNameToken.getEndColumn() + 1 != ctx.lineOffset) {
                tagName = tagName.substring(0, tagName.length() - (tagNameToken.getEndColumn() - ctx.lineOffset));
            }
            
            CodeAssistResult caResult = processTagName(tagNode, ctx, tagName);
            ArrayList<NodeInfo> nodes = caResult.getAllNodeInfos();
            // A single proposal equal to the name already written adds nothing when the tag has no
            // end token or already ends with `>`, so null is returned.
            if(nodes != null && nodes.size() == 1) {
                NodeInfo nodeInfo = nodes.get(0);
                String name = nodeInfo.getName();
                
                if(name.equalsIgnoreCase(tagNode.getTagName()) && (endToken == null || endToken.image.equals(">")))
                    return null;
                    
            }            
            return caResult;
            
        }

        // Inside cfset the content is an expression, so variables and functions are proposed
        // instead of attribute names.
        if (tagNameToken != null && tagNameToken.image.equalsIgnoreCase("cfset")) {
            
            if(endToken != null && ctx.lineOffset > endToken.getEndColumn() && endToken.image.equals(">"))
                return null;
            
            // A caret exactly two columns past the start token's end column gets no proposals.
            if(tagNode.getStartToken().getEndColumn() + 2 == ctx.lineOffset)
                return null;
            
            Token errToken = CFMLDOMUtils.getErrorToken(tagNode);
            String prefix = "";
            if(errToken != null && tagNode.jjtGetNumChildren() == 0) {
                // The error token text becomes the prefix only for a childless cfset whose end
                // token is on the caret line and is not ">". Without an end token the prefix
                // stays empty.
                if(endToken != null && !endToken.image.equals(">") && endToken.getBeginLine() == ctx.lineNumber) {
                    prefix = errToken.image;
                }
            }
            
            // A variable reference named "new" under the caret is passed back to the general
            // assist with a context built on that node.
            SimpleNode childNode = domManager.getElementAt(tagNode, ctx.lineNumber, ctx.trimmedLineOffset, ctx.trimmedLineOffset);
            if(childNode instanceof ASTsimpleVariableReference) {
                if(((ASTsimpleVariableReference)childNode).getCodegenVariableName().equalsIgnoreCase("new"))
                    return parent.getContentAssist(new CodeAssistContext(childNode, ctx.lineNumber, ctx.lineOffset, ctx.trimmedLineOffset, ctx.lineText, false, ctx.docOffset));
            }
            
            // When the caret is right of the trimmed offset and a different node ends exactly at
            // the trimmed offset, the caret follows that node and nothing is offered.
            if(ctx.lineOffset > ctx.trimmedLineOffset) {
                SimpleNode tmpNode = domManager.getElementAt(ctx.lineNumber, ctx.trimmedLineOffset, ctx.trimmedLineOffset);
                if(tmpNode != null && tmpNode != tagNode)
                    if(tmpNode.getActualEndToken() != null && tmpNode.getActualEndToken().getEndColumn() == ctx.trimmedLineOffset)
                        return null;
            }
            
            // A first child that is a script statement is completed as a statement with the prefix
            // worked out above.
            SimpleNode[] children = tagNode.getChildren();
            if (children != null && children.length > 0) {
                if(children[0] instanceof ASTcfscriptStatement)
                    return parent.processScriptStatement((ASTcfscriptStatement)children[0], tagNode, prefix, ctx);
            }
            
            return parent.getFunctionsAndVariables(prefix, tagNode, true, null, ctx);
            
        } else {
            String prefix = null;
            // The character before the caret is read, so this branch needs lineOffset of at least
            // 1. Whitespace there means a fresh attribute with an empty prefix.
            if (Character.isWhitespace(ctx.lineText.charAt(ctx.lineOffset - 1))) {
                prefix = "";
            } else {
            	char[] sep = null;
            	// Script invocations look like function calls, so parentheses and commas also end
            	// the prefix; in markup `<` does.
            	if (tagInvocationInScript) {
            		sep = new char[] { ' ', '\r', '\n', ')', '(', ',' };
            	} else {
            		sep = new char[] { ' ', '\r', '\n', '<' };
            	}
                prefix = ContentAssistHelper.getPrefixAtLocation(ctx.lineText, ctx.lineOffset, sep);
        
                // A name token that starts after the caret's document offset means the caret is
                // before the name, so tag names are proposed instead of attributes.
                if (tagNameToken != null && tagNameToken.getActualStartColumnOffset() > ctx.docOffset)
                    return processTagName(tagNode, ctx, prefix);
            }

            boolean autoActivated = false;
            autoActivated = CFMLCompletionProcessor.isAutoActivated(); 
                
            // For cfscript with the caret past the extagc token, manual activation proposes
            // functions and variables. The character at the caret is read here, and whitespace
            // there resets the prefix.
            if(tagNode.getTagName().equalsIgnoreCase("cfscript") && tagNode.extagcToken.getActualEndColumnOffset() < ctx.docOffset && !autoActivated) {
                // Do not process cfscript tag attributes. If needed user can activate manually
                
                if(Character.isWhitespace(ctx.lineText.charAt(ctx.lineOffset)))
                    prefix = "";
                
                return parent.getFunctionsAndVariables(prefix, tagNode, true, null, ctx);
            }
            return parent.processTagAttributeName(tagNode, ctx, prefix);
        }
    }

    /**
     * Tags invoked from script get no tag-name proposals. The result is never null but may have no
     * categories when neither built-in tags nor HTML proposals match.
     */
    public CodeAssistResult processTagName(SimpleNode tagNode, CodeAssistContext ctx, String tagName) {
    	if(tagNode instanceof ASTcftag && ((ASTcftag)tagNode).isTagInvocationInScript())
        	return null;
    	
        // Matches built-in tags against the lowercased name, so typed case does not affect the
        // lookup.
        ArrayList<Tag> tags = CodeAssistFilterUtil.getBuiltInTag(tagName.toLowerCase(), false);


        CodeAssistResult caResult = new CodeAssistResult();


        if (tags != null) {
            ArrayList<NodeInfo> result = new ArrayList<NodeInfo>();

            int shiftOffset = 0;
            
            boolean inCFClient = CFClientUtils.isInCFClient(tagNode);
            
            // The shift offset is the length of the typed text, for example 4 for "cfou"; it stays
            // 0 for an empty name.
            if(tagName != null && tagName.length() > 0)
                shiftOffset = tagName.length();
            
            for (int i = 0; i < tags.size(); i++)
            {
                Tag tag = tags.get(i);
                
                // cfclient-only tags are dropped outside cfclient, and server-side-only tags are
                // dropped inside it.
                if(!inCFClient && tag.isCfclientOnly())
                    continue;

                if(inCFClient && tag.isServesideOnly())
                    continue;

                NodeInfo node = new NodeInfo(tagNode, NodeInfo.NODE_TAG, tag.getName());
                node.setShiftOffset(shiftOffset);
                node.setHelp(tag.getHelp());
                // Accepting a tag name triggers the next assist, so attributes can follow at once.
                node.setTriggerNextCodeAssist(true);
                result.add(node);
            }
            CodeAssistResultCategory cat1 = new CodeAssistResultCategory(CodeAssistResultCategory.TAGS, result,
                    true, tagName);
            caResult.resultCategories.add(cat1);
        }
        
        // HTML tag proposals from the contributor, if one is registered, go in as a separate
        // category with ready-made proposals and no NodeInfo list.
        ICompletionProposal[] htmlProposals = processHTMLTagAssist(ctx.docOffset, tagName);
        
        if(htmlProposals != null) {
            CodeAssistResultCategory cat2 = new CodeAssistResultCategory(CodeAssistResultCategory.TAGS, null, true, tagName);
            cat2.proposals = htmlProposals;
            caResult.resultCategories.add(cat2);
        }
        
        return caResult;
    }
    
    private String getAutoClosableTagText(String name)
    {
    	return name + ">" + System.lineSeparator() + "\t" + "${1:}" + System.lineSeparator() + "</" + name +">";
    }


    public CodeAssistResult processEndTag(String tagEndName, CodeAssistContext ctx) {
        tagEndName = tagEndName.toLowerCase().trim();

        for (int i = ctx.lineNumber; i > 0; i--) {
            ArrayList<SimpleNode> nodesOnLine = domManager.getParser().getNodesOnLine(i);
            if (nodesOnLine == null || nodesOnLine.size() == 0) {
                continue;
            }
            Object[] nodesArray = nodesOnLine.toArray();

            ArrayList<NodeInfo> result = new ArrayList<NodeInfo>();

            boolean matchFound = false;

            for (int j = nodesArray.length - 1; j >= 0; j--) {

                SimpleNode node = (SimpleNode) nodesArray[j];

                // Nodes inside cfscript and the document root never take an end tag here.
                if(CFMLDOMUtils.getParentNodeOfType(node, ASTcfscript.class) != null || 
                        node instanceof ASTstart)
                    continue;

                boolean canHaveEndTag = false;
                
                // HTML tag names use the HTML dictionary's end-tag rule; every other node uses the
                // DOM manager's rule.
                if(node instanceof ASTcftag && HTMLTagDictionary.isHtmlTagName(((ASTcftag)node).getTagName())) {
                    String tagName = ((ASTcftag)node).getTagName();
                    canHaveEndTag = HTMLTagDictionary.canHaveEndTag(tagName);
                    
                } else {
                    canHaveEndTag = CFMLDOMManager.canHaveEndTag(node);
                }
                
                if (canHaveEndTag) {
                    String tagName = null;

                    if (node instanceof TagNode && !(node instanceof ASTstart)) {
                        if (((TagNode) node).getClosingToken() == null) {
                            tagName = ((TagNode) node).getTagName().toLowerCase();

                            // A non-empty prefix must be a valid start of this tag's end name, so
                            // "cfo" keeps "cfoutput" but skips "cfif".
                            if (tagEndName.length() > 0 && !CodeAssistFilterUtil.isValidEndTag(tagName, tagEndName)) {
                                continue;
                            }

                            // This compares the caret offset with the node's start column even
                            // when the node is on an earlier line.
                            if(ctx.lineOffset < node.getStartToken().getBeginColumn())
                                continue;

                            // cfprocessingdirective is only offered when suppresswhitespace is enabled
                            if ("cfprocessingdirective".equalsIgnoreCase(tagName)) {
                                String supressWhiteSpace = ((TagNode) node).getAttributeValue("suppresswhitespace");
                                if (supressWhiteSpace == null
                                    || (supressWhiteSpace.equalsIgnoreCase("no") || supressWhiteSpace
                                        .equalsIgnoreCase("false"))) {
                                    continue;
                                }
                            }

                            matchFound = true;

                        } else {
                            // A closed tag that encloses the caret ends the search with null; one
                            // that does not is passed over.
                            if (parent.isNodeEnclosingLocation(node, ctx.lineNumber, ctx.lineOffset)) {
                                return null;
                            } else {
                                continue;
                            }
                        }
                    } else if (node instanceof ASTcffunction && ((ASTcffunction) node).getClosingToken() == null) {
                        tagName = "cffunction";

                        if (tagEndName.length() > 0 && !CodeAssistFilterUtil.isValidEndTag(tagName, tagEndName)) {
                            continue;
                        }

                        matchFound = true;

                    } else if (node instanceof ASTcfscriptStatement
                            && node.getStartToken().image.equalsIgnoreCase("cfif")) {
                        tagName = "cfif";
                        if (tagEndName != null && tagEndName.trim().length() > 0 && !CodeAssistFilterUtil.isValidEndTag(tagName, tagEndName)) {
                            continue;
                        }

                        matchFound = true;

                    } else if(node instanceof ASTcftry) {
                        Token endtoken = CFMLDOMUtils.getEndToken(node);
                        // A cftry is offered when it is an error node or its end token is missing
                        // or not `>`; otherwise it is passed over.
                        if(node.isErrorNode() || (endtoken == null || !endtoken.image.equals(">"))) {
                            tagName = "cftry";
                            matchFound = true;
                        } else {
                            continue;
                        }
                        
                    }

                    if (matchFound) {
                        if (tagName != null && ((tagEndName == null || tagEndName.length() <= 0) || CodeAssistFilterUtil.isValidEndTag(tagName.toLowerCase(), tagEndName))) {
                            // A node whose end tag already appears is passed over, so the scan
                            // continues to outer or earlier tags.
                            if(endTagPresent(node, tagName, ctx))
                                continue;

                            NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_END, tagName);
                            // The shift offset is the prefix length, so accepting replaces the
                            // typed part of the end-tag name.
                            nodeInfo.setShiftOffset(tagEndName.length());
                            result.add(nodeInfo);
                            return new CodeAssistResult(CodeAssistResultCategory.TAGS, result, true, tagEndName);
                        }
                    }

                } else {
                    continue;
                }

            }
        }

        return null;
    }

    /**
     * Reports whether an end tag for tagName already exists. A non-error node with a closing token
     * counts as closed, except a cfif below the root, which counts only once the caret is at or
     * past its closing token.
     */
    private boolean endTagPresent(SimpleNode node, String tagName, CodeAssistContext ctx) {
        if(!node.isErrorNode() && node.getClosingToken() != null) {
            if(!tagName.equalsIgnoreCase("cfif"))
                return true;
            
            if(node.getParentNode() != null && (node.getParentNode() instanceof ASTstart))
                return true;
            
            if(ctx != null) {
                if (ctx.docOffset >= node.getClosingToken().getActualStartColumnOffset() && !hasSimilarParentWithoutClosingToken(node, tagName, ctx)) 
                    return true;
            }
        }
        
        // Otherwise walks the tokens from start to end looking for `</` followed by the tag name.
        // Inside the loop a pair counts only when compareTo puts it at the end token's position;
        // the end token itself is checked after the loop.
        Token startToken = node.getActualStartToken();
        Token endToken = node.getActualEndToken();

        if (startToken != null && endToken != null) {
            Token currToken = startToken;

            while (currToken != null && currToken != endToken) {
                if (currToken.image.equals("</") && currToken.next != null && currToken.next.image.equalsIgnoreCase(tagName)) {
                    if (currToken.compareTo(endToken) == 0) {
                        return true;
                    }
                }
                currToken = currToken.next;
            }

            if (currToken == endToken && currToken.image.equals("</") && currToken.next != null && currToken.next.image.equalsIgnoreCase(tagName)) {
                return true;
            } else if (startToken == endToken && node.isErrorNode()) {
                return true;
            } else
                return false;
        } else {
            return false;
        }
    }
    
    private boolean hasSimilarParentWithoutClosingToken(SimpleNode node, String tagName, CodeAssistContext ctx) {
        if(node.getParentNode() == null || (node.getParentNode() instanceof ASTstart))
            return false;
        
        if(node.getParentNode().getClosingToken() != null || node.getParentNode().getEndToken() == null) {
            hasSimilarParentWithoutClosingToken(node.getParentNode(), tagName, ctx);
            return false;
        }
        
        if(node.getParentNode() instanceof ITag) {
            if(((ITag)node.getParentNode()).getTagName().equalsIgnoreCase(tagName)) {
                if(node.getParentNode().getEndToken().image.equals("</")) {
                    Token t = node.getParentNode().getEndToken();
                    if(t.image.startsWith("</") && t.getActualStartColumnOffset() + 2 == ctx.docOffset)
                        return false;
                    
                } else if(node.getParentNode().getEndToken().next != null) {
                    Token t = node.getParentNode().getEndToken().next;
                    if(t.image.startsWith("</") && t.getActualStartColumnOffset() + 2 == ctx.docOffset) {
                        return false;
                    }
                }
            }
        }
        
        return false;
    }


    /**
     * The context's lineText is replaced with the tab-expanded text, so the caller's context sees
     * the change as well.
     */
    public CodeAssistResult processClosingTagAfterStartTag(CodeAssistContext ctx) {
        
        // Expand tabs so that character positions line up with the column offsets
        ctx.lineText = ctx.lineText.replaceAll("\t", CFLanguageServerGateway.getDefault().getTabReplacementString());

        String prefix = "";
        // Takes the text between the last `</` before the caret and the caret as the prefix, but
        // only if it has no whitespace or `>`. Example: "  </cfou" with the caret at 8 finds index
        // 2 and prefix "cfou".
        int index = ctx.lineText.substring(0, ctx.lineOffset).lastIndexOf("</", ctx.lineOffset);
        if (index >= 0) {
            boolean whiteSpaceFound = false;
            for (int i = index; i < ctx.lineOffset; i++) {
                if (Character.isWhitespace(ctx.lineText.charAt(i)) || ctx.lineText.charAt(i) == '>') {
                    whiteSpaceFound = true;
                    break;
                }
            }
            if (!whiteSpaceFound && index+2 < ctx.lineOffset) {
                prefix = ctx.lineText.substring(index+2, ctx.lineOffset);
            }
        }
        CodeAssistResult caResult = processEndTag(prefix, ctx);
        
        if(caResult == null)
            return null;
        
        ArrayList<NodeInfo> nodes = caResult.getAllNodeInfos();
        if(nodes != null && nodes.size() == 1) {
            NodeInfo nodeInfo = nodes.get(0);
            
            // Points at where the `</` would start: caret minus 2 minus the prefix length. For "
            // </cfou" at caret 8 this is index 2, which holds `<`, so the name stays as it is.
            int tmpOffset = ctx.lineOffset - 2;
            if(prefix != null)
                tmpOffset = tmpOffset - prefix.length();
            
            // When neither `<` nor `/` sits in those two places, no `</` was typed, so the
            // proposal becomes the full `</name>` and its edit puts the `$1` tab stop in front of
            // it.
            if(tmpOffset >= 0 && ctx.lineText.charAt(tmpOffset) != '<' && ctx.lineText.charAt(tmpOffset + 1) != '/') {
                nodeInfo.setName("</" + nodeInfo.getName() + ">");
                nodeInfo.setTextEdit("$1" + nodeInfo.getName());
            }
            
        }
        
        return caResult;
    }

    
    /**
     * `return` statements are assisted only on manual activation. A caret inside any attribute
     * node goes to the general assist; otherwise a complex variable at the caret, and failing that
     * functions and variables with an empty prefix.
     */
    CodeAssistResult processReturnTag(ASTreturnStatement statement, CodeAssistContext ctx) {
        if(CFMLCompletionProcessor.isAutoActivated())
            return null;
        
        Enumeration<String> attrNames = statement.getAttrNames();
        
        if(attrNames != null) {
            SimpleNode node = null;

            while(attrNames.hasMoreElements()) {
                String attrName = attrNames.nextElement();
                node = statement.getAttrNode(attrName);
                // Stops at the first attribute whose node contains the caret.
                node = domManager.getElementAt(node, ctx.lineNumber, ctx.lineOffset, ctx.trimmedLineOffset);
                if(node != null)
                    break;
            }
            
            if(node != null)
                return parent.getContentAssist(ctx);
        }
        
        String varPrefix = parent.getComplexVariableAtLocation(ctx.trimmedLineOffset, ctx.lineText, -1);
        if(varPrefix != null)
            return parent.processComplexVariable(varPrefix, statement, ctx.trimmedLineOffset, ctx.lineText, ctx);
        
        return parent.getFunctionsAndVariables("", statement, true, null, ctx);
    }
    
    
    /**
     * Returns true when script-invoked tag assist was handled, with any proposals added to result;
     * false lets processTag carry on with its normal attribute handling.
     */
    protected boolean processTagAssistInScript(TagNode tagNode, CodeAssistContext ctx, CodeAssistResult result) {
        String tagName = tagNode.getTagName();
        if(tagName.equalsIgnoreCase("cfcase")) {
            // A cfcase value is an expression, so the prefix also ends at `=`, `.` and `;` before
            // variables and functions are proposed.
            char[] sep = { ' ', '=', '.', '\n', '\r', ';' };
            String prefix = ContentAssistHelper.getPrefixAtLocation(ctx.lineText, ctx.lineOffset, sep);
            CodeAssistResult tmpResult = parent.getFunctionsAndVariables(prefix, tagNode, true, null, ctx);
            if (tmpResult != null) {
                result.addAll(tmpResult);
            }
            return true;
        }
        // Tags registered as functions by invocation name are handled as function calls only when
        // that yields a result; otherwise the checks below still run.
        if( tagNode instanceof ASTcftag && tagNode.getTagInvocationName() != null && ContentAssistHelper.tagAsFunctionInfo.get(tagNode.getTagInvocationName().toLowerCase()) != null) { 
            CodeAssistResult tmpResult = parent.processTagAsFunction((ASTcftag) tagNode, ctx); 
            if(tmpResult != null) { 
                result.addAll(tmpResult); 
                return true; 
             } 
        }
        // These tags are consumed with no proposals, so no attribute assist follows.
        if(tagName.equalsIgnoreCase("cfabort") || tagName.equalsIgnoreCase("cfexit") || tagName.equalsIgnoreCase("cfimport")) 
            return true;
        else if(tagName.equalsIgnoreCase("cfinclude")) {
            CFMLEditorContext currentEditor = CFMLEditorContext.getCurrentEditor();
            if (currentEditor != null) {
                IDocument doc = currentEditor.getDocument();
                try {
                    // Converts the 1-based line number to the zero-based line index that the
                    // document offset conversion expects.
                    int docOffset = CFMLDOMUtils.lineOffsetToAbsoluteOffset(ctx.lineNumber-1, ctx.lineOffset, doc);
                    // Any exception here, including a missing result, is swallowed, and the method
                    // still returns true, so cfinclude never falls back to attribute assist.
                    CodeAssistResult caResult = parent.getProposalsWithinHash(ctx, docOffset, false);
                    ArrayList<NodeInfo> tmpResult = caResult.getAllNodeInfos();
                    if (tmpResult != null && tmpResult.size() > 0) {
                        result.addAll(caResult);
                        return true;
                    }
                } catch (Exception e) {
                    // no proposals inside the include path
                }
            }
            return true;
        }
        return false;
    }
    

    /**
     * Returns null when no HTML code-assist contributor is registered; otherwise the contributor
     * builds proposals for the current editor at the given offset.
     */
    public static ICompletionProposal[] processHTMLTagAssist(int originalOffset, String tagName) {
        IHTMLCodeAssistImplementor htmlCAImpl = CFBContributionUtils.getHTMLCodeAssistContributor();
        if (htmlCAImpl == null) {
            return null;
        }
        return htmlCAImpl.processHTMLCodeAssist(CFMLEditorContext.getCurrentEditor(), tagName, originalOffset);
    }


    /**
     * Proposes tags callable as script functions, only on manual activation. Returns null when no
     * built-in tag matches the prefix; the prefix is passed as typed, not lowercased.
     */
    public CodeAssistResult getTagsAsScriptFunction(String prefix, SimpleNode node, CodeAssistContext ctx) {
        if(ctx.isAutoActivated)
           return null;
        
        ArrayList<Tag> tags = CodeAssistFilterUtil.getBuiltInTag(prefix, ctx.isAllowTagsInScript());
        
        if(tags == null || tags.size() == 0)
            return null;

        ArrayList<NodeInfo> result = new ArrayList<NodeInfo>();

        
        int shiftOffset = 0;
        
        if(prefix != null && prefix.length() > 0)
            shiftOffset = prefix.length();
        
        
        boolean inCFClient = CFClientUtils.isInCFClient(node);
        
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = tags.get(i);
            
            // Only tags allowed in script are kept, with the same cfclient and server-side
            // filtering as tag-name completion.
            if(tag.isAllowedInScript()) {
                if(!inCFClient && tag.isCfclientOnly())
                    continue;

                if(inCFClient && tag.isServesideOnly())
                    continue;
                
                String tagName = tag.getName();
                
                // The NODE_TAG_IN_SCRIPT kind marks these proposals as script invocations rather
                // than markup tags.
                NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_IN_SCRIPT, tagName);
                nodeInfo.setShiftOffset(shiftOffset);
                nodeInfo.setHelp(tag.getHelp());
                nodeInfo.setTriggerNextCodeAssist(true);
                result.add(nodeInfo);
            }
        }

        return new CodeAssistResult(CodeAssistResultCategory.TAGS, result, true, prefix);
        
    }


}
