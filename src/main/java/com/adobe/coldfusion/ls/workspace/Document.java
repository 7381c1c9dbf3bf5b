/*
 * Wraps a CF document; releasing it evicts its URI from the shared CFML DOM cache.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.DocumentInfo;

import java.util.Objects;

/**
 * @brief A CF document whose parsed form is held in the CFML DOM cache.
 */
public class Document extends ReleasableResource {
    private DocumentInfo documentInfo;

    Document(String rootURI) {
        super(rootURI);
    }

    @Override
    public void release() {
        CFLanguageServerGateway.getInstance().getCFMLDOMCache().removeDocument(rootURI);
    }

    Document(DocumentInfo info) {
        super(info.rootURI);
        this.documentInfo = info;
    }

    /**
     * Equality uses only the DocumentInfo and ignores rootURI, so two Documents built from a URI
     * alone both hold null and compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Document document = (Document) o;
        return Objects.equals(documentInfo, document.documentInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(documentInfo);
    }
}
