/*
 * Gives documents CFML partitioning when they are set up. The scanner's partition types become the
 * legal content types of a fast partitioner. That partitioner is connected to the document and
 * registered under its own partitioning name, so code that asks for that partitioning gets CFML
 * regions.
 */
package com.adobe.editor.cfml.core;

import com.adobe.editor.cfml.partition.scanner.CFMLPartitionScanner;
import com.adobe.editor.common.CFBFastPartitioner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IDocumentPartitionerExtension3;

public class CFMLDocumentSetupParticipant implements IDocumentSetupParticipant {
	public final static String CFML_PARTITIONING_TYPE = "_CFML_PARTITIONER_"; //$NON-NLS-1$

	@SuppressWarnings("unchecked")
	@Override
	public void setup(IDocument document) {
		// Documents without the extension that supports named partitionings are left unchanged.
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			List contentTypes = new ArrayList();

			for (String type : CFMLPartitionScanner.PARTITION_TYPES) {
				contentTypes.add(type);
			}
			// Connecting with false does not delay initialization, so the document is partitioned
			// at once instead of on first use.
			IDocumentPartitioner partitioner = new CFBFastPartitioner(new CFMLPartitionScanner(), (String[]) contentTypes
					.toArray(new String[] {}));
			((IDocumentPartitionerExtension3) partitioner).connect(document, false);
			// The literal equals CFML_PARTITIONING_TYPE, and lookups by that constant find this
			// partitioner only while the two stay equal.
			extension3.setDocumentPartitioner("_CFML_PARTITIONER_", partitioner); //$NON-NLS-1$
		}
	}
}
