/*
 * Hands a parsed tree over to another parser and can persist the parse index to disk. optimize
 * shares the index with the replacement parser and walks the tree so each node reachable through
 * children and named children points to it; then, if asked, saveIndex writes the index as a
 * gzip-compressed serialized object named by getHash under INDEX_PATH. The static initializer
 * creates that directory when the class loads.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

public class ParserOptimizer
{
    public static String INDEX_PATH = CFLanguageServerGateway.getGlobalStoragePathUri() + '/' + "indexes";

    static {
            File indexes = new Resource(INDEX_PATH);
            if(!indexes.exists()) 
            {
                    indexes.mkdirs();
            }
    }

    public static CFMLParser optimize(CFMLParser parser, 
                                      CFMLParserBase dummyParser,
                                      boolean saveIndex)
    {
        CFIndex p = parser.getIndex();
        if (dummyParser != null) {
            dummyParser.setIndex(p);
            updateParserInAST(p.getStartNode(), dummyParser);
        }
        // An I/O failure while saving is logged, not thrown, and optimize still returns the parser
        // it was given.
        try
        {
            if(saveIndex)
                saveIndex(p);
        }
        catch(IOException e)
        {
            CFLanguageServerGateway.logException(e);
        }
        return  parser;
    }

    private static void saveIndex(CFIndex p) throws IOException 
    {
    	if(p.getFilePath() == null)
    	{
    		return;
    	}
    	// Indexes from files with parser errors are not written, so a stored index only comes from
    	// an error-free parse.
    	if(p.getParserErrors().size() > 0) return;
    	
    	File f = new Resource(p.getFilePath());
    	String hash = getHash(f);
        File dir = new File(INDEX_PATH + '/');
        if(!dir.exists()) dir.mkdirs();
        // The file name comes from getHash, so the same source path always overwrites the same
        // .ser file. Writers and CFMLDOMCache.getIndex lock the same interned path, so no reader
        // sees a file that is still being written.
        File extract = new File(INDEX_PATH + '/' + hash + ".ser");
        synchronized (extract.getPath().intern()) {
        FileOutputStream fos = new FileOutputStream(extract);
        GZIPOutputStream gz = new GZIPOutputStream(fos);
        ObjectOutputStream oos = new ObjectOutputStream(gz);
        // Serialization errors of any kind are logged, and the finally block still closes all
        // three streams.
        try{
            oos.writeObject(p);
          } catch(Throwable ex){
              CFLanguageServerGateway.logException(ex);
          } finally {
              oos.close();
              gz.close();
              fos.close();
          }
        }
    }
    
    public static String getHash(File f)
    {
        int hash = f.hashCode();
        // A negative hash is flipped by a bitwise complement, so -5 becomes 4; the canonical path
        // then follows with separators turned into dots and colons dropped.
        if(hash < 0) hash ^= 0xffffffff;
        try {        	
        	return hash + f.getCanonicalPath().replace(File.separator, ".").replace(":", "");
        } catch(IOException e) {
            // Without a canonical path the name falls back to the bare hash.
            return String.valueOf(hash);
        }
    }

     public static void updateParserInAST(SimpleNode node, CFMLParserBase parser) {
        // Depth-first walk over both positional and named children; a null node ends that branch.
        if (node == null) return;
        node.setParser(parser);
        if (node.getChildren() != null) {
            Arrays.stream(node.getChildren()).forEach(child -> updateParserInAST(child, parser));
        }
        if (node.getNamedChildren() != null) {
          node.getNamedChildren().forEach((k, v) -> updateParserInAST(v, parser));
         }
    }
}
