/*
 * Orders queued closing-tag wrappers by the ascending source start offset of their tokens. A
 * wrapper without a token sorts before one with a token, and two tokenless wrappers compare equal.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.editor.cfml.parser.generated.Token;

import java.util.Comparator;

public class TokenComparator implements Comparator<ClosingTokenWrapper>
{
	@Override
	public int compare(ClosingTokenWrapper o1, ClosingTokenWrapper o2)
	{
		Token t1 = o1.getClosingToken();
		Token t2 = o2.getClosingToken();
		if(t1 != null && t2 != null){
			if(t1.getActualStartColumnOffset() > t2.getActualStartColumnOffset() ){
				return 1;
			}else if(t1.getActualStartColumnOffset() < t2.getActualStartColumnOffset() ){
				return -1;
			}
			return 0;
		}
		// Wrappers without a closing token are ordered before those with one.
		if(t1 == null && t2 == null){
			return 0;
		}
		return t1 == null ? -1 : 1;
	}


}
