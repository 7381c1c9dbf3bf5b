/*
 * Tag nodes expose their tag name and their attribute expression list.
 */
package com.adobe.editor.cfml.parser;

import com.adobe.editor.cfml.parser.generated.ASTexprlist;

public interface ITag extends IFoldable {

    public String getTagName();

    public ASTexprlist getAttributeList();
}
