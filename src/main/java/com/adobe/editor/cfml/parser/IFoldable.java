/*
 * Marker interface with no members; ITag extends it.
 */
package com.adobe.editor.cfml.parser;

public interface IFoldable {
}
