/*
 * Holds the start index, end index and step expressions of a slice as an expression node.
 * initializeSliceMetadataNode sets all three at once and records this class as the node's type,
 * while the setters replace one part each.
 */
package com.adobe.editor.cfml.parser.generated;

public final class SliceMetadataNode extends ExprNode
{
    private ExprNode startIndex;

    private ExprNode endIndex;

    private ExprNode step;

    public SliceMetadataNode()
    {
        super(33);
    }

    public void initializeSliceMetadataNode(ExprNode startIndex, ExprNode endIndex,
            ExprNode step)
    {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.step = step;
        // Only this initializer records the type; the individual setters leave it unchanged.
        setType(SliceMetadataNode.class);
    }

    public ExprNode getStartIndex()
    {
        return startIndex;
    }

    public ExprNode getEndIndex()
    {
        return endIndex;
    }

    public ExprNode getStep()
    {
        return step;
    }

    public void setStartIndex(ExprNode startIndex)
    {
        this.startIndex = startIndex;
    }

    public void setEndIndex(ExprNode endIndex)
    {
        this.endIndex = endIndex;
    }

    public void setStep(ExprNode step)
    {
        this.step = step;
    }
}
