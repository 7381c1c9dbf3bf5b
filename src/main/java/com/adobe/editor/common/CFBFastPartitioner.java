/*
 * Wraps the JFace fast partitioner so callers can read and reset its partition positions, find the
 * nearest non-default partition at an offset, and get an empty result instead of an exception when
 * partitioning fails. getPositions supplies every position query here. getCFBPartitionAtOffset
 * binary-searches that offset-sorted list with computeIndexInPositionList and then walks backward
 * from the index it finds. The overriding initialize also clears the position cache, while
 * reInitializePartitioner runs only the base initialization. The scanner given to the constructor
 * is kept so callers can fetch it through getTokenScanner.
 */
package com.adobe.editor.common;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;

public class CFBFastPartitioner extends FastPartitioner
{
	IPartitionTokenScanner tokenScanner = null;
	
	public CFBFastPartitioner(IPartitionTokenScanner scanner, String[] legalContentTypes)
	{
		super(scanner,legalContentTypes);
		tokenScanner = scanner;
	}
	
	public void clearCachedPositions()
	{
		clearPositionCache();
	}
	
	
	@Override
	protected boolean isSupportedContentType(String contentType) {
		
		// The default content type is accepted here as well as the legal content types given to
		// the constructor.
		if(contentType != null && contentType.equals(IDocument.DEFAULT_CONTENT_TYPE))
			return true;
		return super.isSupportedContentType(contentType);
	}
				

	@Override
	public ITypedRegion[] computePartitioning(int offset, int length,
			boolean includeZeroLengthPartitions) {
		// Any exception from base partitioning is swallowed and an empty array is returned, so
		// callers must handle zero regions.
		try
		{
			return super.computePartitioning(offset, length, includeZeroLengthPartitions);
		}
		catch(Exception e)
		{
			// partitioning failures yield no regions
		}
		return new ITypedRegion[0];
	}
	
	public ITypedRegion getCFBPartitionAtOffset(int offset)
	{
		try
		{
			Position[] positions = getPositions();
			if(positions == null || positions.length == 0)
				return null;
			// The index is that of the last position starting at or before offset, or -1 when
			// offset precedes them all, which ends the loop at once. Example: partitions start at
			// 0 (default), 10 (type X) and 20 (default); offset 25 gives index 2, which is skipped
			// as default, and index 1 returns X. Only start offsets are compared, so the returned
			// partition need not contain offset.
			int index = computeIndexInPositionList(positions, offset, true);
			for (; index < positions.length && index >= 0; index--)
			{
				if(offset >= positions[index].offset)
				{
					if(!((TypedPosition)positions[index]).getType().equals(IDocument.DEFAULT_CONTENT_TYPE))
						return new TypedRegion(positions[index].offset,positions[index].length,((TypedPosition)positions[index]).getType());
				}
			}			
		}
		catch (BadPositionCategoryException e) 
		{
		}
		return null;
	}
	
	public Position[] getPartitionPositions() 
	{
		Position[] positions = null;
		try {
			// A missing position category leaves null as the result, so callers must check for it.
			positions = getPositions();
		} catch (BadPositionCategoryException e) 
		{
		}

		return positions;
	}
	
	/**
	 * Binary search over positions sorted by start, or by end offset when orderedByOffset is
	 * false. Example: starts 0, 10, 20 with offset 15 narrow to index 2; 15 < 20 steps back to
	 * index 1. With starts 10, 20 and offset 5 the result is -1. An empty array gives 0.
	 */
	public int computeIndexInPositionList(Position[] positions, int offset, boolean orderedByOffset) {
		if (positions.length == 0)
			return 0;

		int left = 0;
		int right = positions.length - 1;
		int mid = 0;
		Position p = null;

		while (left < right) {

			mid = (left + right) / 2;

			p = positions[mid];
			int pOffset = getOffset(orderedByOffset, p);

			if (offset < pOffset) {
				// Collapsing to left when left equals mid keeps right from dropping below left.
				if (left == mid)
					right = left;
				else
					right = mid - 1;
			} else if (offset > pOffset) {
				if (right == mid)
					left = right;
				else
					left = mid + 1;
			} else if (offset == pOffset)
				left = right = mid;
		}

		int pos = left;
		p = positions[pos];
		int pPosition = getOffset(orderedByOffset, p);

		if (offset < pPosition) {
			do {
				--pos;
				if (pos < 0)
					return pos;
				p = positions[pos];
				pPosition = getOffset(orderedByOffset, p);
			} while (offset == pPosition);
		}

		return pos;
	}

	/**
	 * For end ordering, a position's last character is used, for example offset 10 and length 5
	 * give 14; empty positions use their offset.
	 */
	private int getOffset(boolean orderedByOffset, Position position) {
		if (orderedByOffset)
			return position.getOffset();
		else if (position.getLength() != 0)
			return position.getOffset() + position.getLength() - 1;
		else
			return position.getOffset();
	}
	
	public Position[] getAllPositions()
	{
		Position[] positions = null;
		try
		{
			 positions = getPositions();
		}
		catch (BadPositionCategoryException e)
		{
		}
		return positions;
	}
	
	@Override
	protected void initialize() {		
		// Clearing after the base rescan makes later getPositions calls rebuild from the document
		// rather than reuse cached positions.
		super.initialize();
		clearCachedPositions();
	}
	
	@Override
	public ITypedRegion getPartition(int offset, boolean preferOpenPartitions) 
	{
		// preferOpenPartitions is ignored; the single-argument lookup decides.
		return getPartition(offset);
	}
	
	public void reInitializePartitioner()
	{
		// Skips the extra cache clear done by the overriding initialize.
		super.initialize();
	}
	
	public IPartitionTokenScanner getTokenScanner()
	{
		return tokenScanner;
	}
}
