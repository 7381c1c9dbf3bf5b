/*
 * Pool of reusable CFMLParser instances shared through the static INSTANCE. getParser hands out a
 * free parser rebound to the caller's stream, and grows both parallel arrays by ten slots when all
 * are busy. returnParser marks the parser free again and shrinks the pool once fifteen or more
 * slots are free. Each parser taken must be given back to this same pool, and all access is
 * synchronized on the instance.
 */
package com.adobe.coldfusion.ls;

import com.adobe.editor.cfml.parser.generated.CFMLParser;
import com.adobe.editor.cfml.parser.generated.CharStream;

public class CFMLParserManager {
	
	private CFMLParser[] parserStack;
    /**
     * Parallel to parserStack: inUse[i] tells whether parserStack[i] is checked out.
     */
    private boolean[] inUse;
	
	private static int initialPoolSize = 5;
	
	private CFMLParserManager(int initialPoolSize) {
		parserStack = new CFMLParser[initialPoolSize];
        inUse = new boolean[initialPoolSize];
		for(int i = 0; i < initialPoolSize; i++){
            parserStack[i] = new CFMLParser((CharStream) null);
        }
	}
	
	
	public static CFMLParserManager INSTANCE = new CFMLParserManager(initialPoolSize);
	
    public synchronized CFMLParser getParser(CharStream stream) {
        // search for an unused parser
        for (int i = inUse.length - 1; i >= 0; i--) {
            if (!inUse[i]) {
                inUse[i] = true;
                CFMLParser parser = parserStack[i];
                parser.ReInit(stream);
                
                
                return parser;
            }
        }

        // create space in stack, if no free parser found
        boolean[] old_inUse = inUse;
        // Example: with five slots all busy, both arrays grow to 15, slots 5 to 14 get new
        // parsers, and slot 14 is handed out.
        inUse = new boolean[old_inUse.length + 10];
        System.arraycopy(old_inUse, 0, inUse, 0, old_inUse.length);

        CFMLParser[] old_pool = parserStack;
        parserStack = new CFMLParser[old_pool.length + 10];
        System.arraycopy(old_pool, 0, parserStack, 0, old_pool.length);

        for (int i = old_pool.length; i < parserStack.length; i++) {
            parserStack[i] = new CFMLParser((CharStream) null);
            inUse[i] = false;
        }

        inUse[parserStack.length - 1] = true;
        CFMLParser parser = parserStack[parserStack.length - 1];
        parser.ReInit(stream);
        
        
        
        return parser;
    }

    public synchronized void returnParser(CFMLParser parser_) {
        boolean returned = false;
        // find the corresponding entry in the parser stack
        for (int i = inUse.length - 1; i >= 0; i--) {
            // Matching is by identity, so only the exact instance returned by getParser is found.
            if (parserStack[i] == parser_) {
                inUse[i] = false;
                returned = true;
                parserStack[i].resetIndex();
                break;
            }
        }
        int count = 0;
        // if number of unused parsers in busy stack is greater than some number, shrink the busy
        // stacks
        for (int i = inUse.length - 1; i >= 0; i--) {
            if (!inUse[i]) {
                count++;
            }
        }
        if (count >= 15) {
            compress();
        }
        if (!returned) {
            throw new RuntimeException("Vector was not obtained from the pool: " + parser_);
        }
    }

    private void compress() {
        boolean[] old_inUse = inUse;
        inUse = new boolean[old_inUse.length - 10];

        CFMLParser[] old_pool = parserStack;
        parserStack = new CFMLParser[old_pool.length - 10];

        // Busy parsers are packed from the top index downward, then free ones fill the slots below
        // until k drops under zero; any free parsers left over are dropped. Example: 25 slots with
        // 9 busy become 15 slots, with busy parsers at 14 down to 6 and free ones at 5 down to 0.
        int k = inUse.length - 1;
        for (int i = 0; i < old_inUse.length; i++) {
            if (old_inUse[i]) {
                inUse[k] = old_inUse[i];
                parserStack[k--] = old_pool[i];
            }
        }

        for (int i = 0; i < old_inUse.length; i++) {
            if (!old_inUse[i]) {
                if (k < 0) {
                    return;
                }
                parserStack[k--] = old_pool[i];
            }
        }
    }
    
    
}
