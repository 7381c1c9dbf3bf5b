/*
 * Empty CSS node base with no fields or methods of its own.
 */
package com.adobe.editor.css.parser;

public class BaseCSSNode
{
}
