package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.DocumentInfo;

/**
 * @brief this class is used for resolving document and DTO preparation.
 */
public class DocumentResolver {
    /**
     *
     * @param uri : uri of document that are parsed and load in memory by CFML parser.
     * @return : Parsed and index CFML doc that can communicated to client as DTO.
     *         DocumentInfo.class  contains important attribute that can communicate to client like Type , isSuccess , errorMessage
     */
    public static DocumentInfo resolve(String uri)
    {
        try
        {
        	//if file is not found in parser cache return null
        	if(!CFLanguageServerGateway.getInstance().getCFMLDOMCache().exists(uri)){
        		return null;
        	}
            return CFLanguageServerGateway.getInstance().getCFMLDOMCache().getDocumentInfo(uri);
        }
        catch (Exception e)
        {
            CFLanguageServerGateway.logException(e);
            return null;
        }
    }
}
