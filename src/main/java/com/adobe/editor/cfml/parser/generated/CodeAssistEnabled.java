/*
 * Declares no methods, so only whether a type implements it can be tested.
 */
package com.adobe.editor.cfml.parser.generated;

public interface CodeAssistEnabled
{
    // Marker interface
}
