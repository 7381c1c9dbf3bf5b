/*
 * Variable read by index: exposes its base stem and each numbered index expression.
 */
package com.adobe.editor.cfml.parser.generated;

public interface IndexedVariable
{
    ExprNode getIndex(int i);

    VariableReference getStem();
}
