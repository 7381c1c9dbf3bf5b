/*
 * Interface through which a contributor supplies the editor's syntax errors and the folding
 * positions for a range given by start and length.
 */
package com.adobe.editor.contribution;

import com.adobe.editor.common.syntax.error.SyntaxErrorInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Position;

public interface ICFBEditorFeaturesContributor
{
	public List<SyntaxErrorInfo> getSyntaxErrors();

	public ArrayList<Position> getFoldingPositions(int start, int length);
}
