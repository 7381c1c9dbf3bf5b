/*
 * Extracts user-defined function signatures from a compiled CFML class file by reading its
 * bytecode as text. parseClasses loads the file, splits it into separate class files with
 * ClassReader and maps each class name to its bytes. getUDFs parses each class with BCEL, keeps
 * those extending coldfusion.runtime.UDFMethod and passes their static initializer's code to
 * parseUDFSignatureCode. That method walks the disassembled text line by line, skipping a fixed
 * number of lines between the instructions it reads, so it depends on the initializer having
 * exactly the instruction layout it expects. functionInfoToString renders one result as a
 * single-line signature.
 */
package com.adobe.editor.cfml.parser;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

public class CFMLClassReader {

    /**
     * Results are keyed by function name, so two functions with the same name keep only the one
     * parsed last. A class with no <clinit>, or whose initializer allocates no
     * AttributeCollection, adds nothing.
     */
    public static Map<String, CompiledFunctionInfo> getUDFs(String cfmlFilePath)
            throws InvalidCompiledClassException, Exception {
        Map classMap = parseClasses(cfmlFilePath);
        Map<String, CompiledFunctionInfo> result = new HashMap<>();

        for (Iterator it = classMap.keySet().iterator(); it.hasNext();) {
            String name = (String) it.next();
            // The 'MainClassName' entry holds a class name string rather than class bytes, so it
            // must be skipped before the cast to byte[].
            if (name.equalsIgnoreCase("MainClassName"))
                continue;
            ClassParser classParser = new ClassParser(
                    new ByteArrayInputStream((byte[]) classMap.get(name)), name);
            JavaClass javaClass = classParser.parse();
            String superClass = javaClass.getSuperclassName();
            new ArrayList<>();
            if (superClass.equals("coldfusion.runtime.UDFMethod")) {
                Method[] methods = javaClass.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].getName().equals("<clinit>")) {
                        CompiledFunctionInfo functionInfo = parseUDFSignatureCode(
                                methods[i].getCode());
                        if (functionInfo != null) {
                            result.put(functionInfo.functionName, functionInfo);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * The first numOfArrayElements - 2 collection elements are name/value pairs stored as function
     * attributes. The remaining pair is expected to be named 'Parameters' and to hold the argument
     * definitions. Returns null when no AttributeCollection allocation is found.
     */
    private static CompiledFunctionInfo parseUDFSignatureCode(Code code)
            throws Exception {
        CompiledFunctionInfo functionInfo = new CompiledFunctionInfo();
        String codeStr = code.toString(false);
        StringReader strReader = new StringReader(codeStr);
        BufferedReader reader = new BufferedReader(strReader);
        int numOfArrayElements = getNumAttributesOfFunction(reader);
        if (numOfArrayElements < 0) {
            return null;
        }
        skipLines(reader, 3);
        CaseInsensitiveHashtable attribs = getNextAttributes(reader,
                numOfArrayElements - 2);
        if (attribs.containsKey("name")) {
            functionInfo.functionName = (String) attribs.get("name");
        }
        functionInfo.attributes = attribs;
        skipLines(reader, 3);
        // Anything thrown while the parameters are read is caught and ignored. The result still
        // carries the function attributes, with arguments left null or holding the entries read so
        // far.
        try {
            String[] tokens = getNextLineTokens(reader);
            if (trimDoucleQuotes(tokens[2]).equalsIgnoreCase("Parameters")) {
                skipLines(reader, 3);
                tokens = getNextLineTokens(reader);
                int numParams = getConstantPushedOnStack(tokens);
                skipLines(reader, 5);
                functionInfo.arguments = new ArrayList<CaseInsensitiveHashtable>();
                // Each parameter begins with a constant giving its own element count, which is
                // read as name/value pairs. Seven lines separate one parameter from the next, and
                // only parameters that have a NAME attribute are kept.
                for (int i = 0; i < numParams; i++) {
                    tokens = getNextLineTokens(reader);
                    int numAttribs = getConstantPushedOnStack(tokens);
                    skipLines(reader, 3);
                    CaseInsensitiveHashtable argAttribs = getNextAttributes(
                            reader, numAttribs);
                    if (i < (numParams - 1))
                        skipLines(reader, 7);
                    String argName = null;
                    if (argAttribs.containsKey("NAME")) {
                        argName = (String) argAttribs.get("NAME");
                    }
                    if (argName != null) {
                        functionInfo.arguments.add(argAttribs);
                    }
                }
            }
        } catch (Exception e) {

        }

        return (functionInfo);
    }

    /**
     * Scans for the three-token 'new <coldfusion.runtime.AttributeCollection>' line, skips one
     * line and returns the constant pushed on the next. Returns -1 if the text ends first, or if
     * that constant is not pushed by iconst_ or bipush.
     */
    private static int getNumAttributesOfFunction(BufferedReader reader)
            throws Exception {
        String line = null;
        while ((line = reader.readLine()) != null) {
            String tokens[] = splitCodeString(line);
            if (tokens.length == 3 && tokens[1].equals("new")
                    && tokens[2].equals(
                            "<coldfusion.runtime.AttributeCollection>"))
                break;
        }
        if (line == null)
            return (-1);

        skipLines(reader, 1);
        String[] tokens = getNextLineTokens(reader);
        return (getConstantPushedOnStack(tokens));
    }

    /**
     * attribCount counts array elements, not pairs: the inner i++ uses up the value slot, so a
     * count of 6 reads three name/value pairs. Each name and each value is the third token of its
     * line with surrounding double quotes removed, and three lines are skipped between reads.
     */
    private static CaseInsensitiveHashtable getNextAttributes(
            BufferedReader reader, int attribCount) throws Exception {
        String line = null;
        CaseInsensitiveHashtable attributes = new CaseInsensitiveHashtable();
        for (int i = 0; i < attribCount; i++) {
            if (i > 0)
                skipLines(reader, 3);
            String[] tokens = getNextLineTokens(reader);
            String attribName = trimDoucleQuotes(tokens[2]);
            i++;
            skipLines(reader, 3);
            tokens = getNextLineTokens(reader);

            String value = trimDoucleQuotes(tokens[2]);
            attributes.put(attribName, value);
        }
        return (attributes);
    }

    /**
     * Reads the opcode in the second token: 'iconst_4' gives 4, 'bipush 12' gives 12, and any
     * other opcode, such as sipush, gives -1.
     */
    private static int getConstantPushedOnStack(String[] tokens) {
        if (tokens[1].startsWith("iconst_")) {
            return (Integer.valueOf(tokens[1].substring(7)));
        } else if (tokens[1].equals("bipush")) {
            return (Integer.valueOf(tokens[2]));
        } else {
            return (-1);
        }
    }

    private static String[] getNextLineTokens(BufferedReader reader)
            throws Exception {
        String line = reader.readLine();
        return (splitCodeString(line));
    }

    /**
     * Splits on tabs and spaces, so callers index the opcode as the second token and its operand
     * as the third. A null line at the end of the text makes the StringTokenizer constructor throw
     * NullPointerException.
     */
    private static String[] splitCodeString(String str) {
        StringTokenizer tokenizer = new StringTokenizer(str, "\t ");
        int tokenCount = tokenizer.countTokens();
        String tokens[] = new String[tokenCount];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            tokens[i++] = tokenizer.nextToken();
        }
        return (tokens);
    }

    /**
     * Strips quotes only when both ends are double quotes: "abc" becomes abc, and abc is returned
     * unchanged.
     */
    private static String trimDoucleQuotes(String str) {
        if (str.startsWith("\"") && str.endsWith("\"")) {
            str = str.substring(1, str.length() - 1);
        }
        return str;
    }

    private static void skipLines(BufferedReader reader, int count)
            throws Exception {
        for (int i = 0; i < count; i++)
            reader.readLine();
    }

    /**
     * Reads the whole file, then splits it into consecutive class files. Each pass asks
     * findEndOfClass where the class starting at pos ends and copies those bytes out. A class name
     * without '$' is also stored under 'MainClassName'; if several qualify, the last one wins.
     */
    private static Map parseClasses(String filePath) throws IOException {
        File classFile = new File(filePath);
        FileInputStream fin = null;
        byte[] b = null;
        try {
            fin = new FileInputStream(classFile);
            int len = (int) classFile.length();
            b = new byte[len];
            // A single read may return fewer bytes than requested, so reading repeats until the
            // file length is filled; a read of less than one byte before that is treated as an
            // error.
            for (int n, off = 0; len > 0; off += n, len -= n) {
                n = fin.read(b, off, len);
                if (n < 1) {
                    CFLanguageServerGateway.logError(
                            ("early end of " + n + " " + classFile));
                    throw new IOException(
                            "Internal error occurred while reading the file.");
                }
            }
        } finally {
            if (fin != null) {
                fin.close();
            }
        }

        Map classes = new Hashtable();
        // The constructor checks the first four bytes for the class file magic number and throws
        // InvalidCompiledClassException if they differ.
        ClassReader reader = new ClassReader(b);

        for (int pos = 0; pos < (b.length);) {
            int end_of_class = reader.findEndOfClass(pos);
            int len = end_of_class - pos;
            byte[] newClass = new byte[len];
            System.arraycopy(b, pos, newClass, 0, len);
            // A fresh reader over just this class is needed because getClassName starts reading at
            // the position the constructor leaves, right after the magic number.
            String className = new ClassReader(newClass).getClassName();
            classes.put(className, newClass);
            if (className.indexOf("$") == -1) {
                classes.put("MainClassName", className);
            }
            pos = end_of_class;
        }
        return classes;
    }

    public static void printFunctions(
            Map<String, CompiledFunctionInfo> functionInfo) {
        for (Iterator<CompiledFunctionInfo> it = functionInfo.values()
                .iterator(); it.hasNext();) {
            it.next();
        }
    }

    /**
     * Builds 'access name (args)', where each argument is name or name=type and arguments are
     * joined by commas; e.g. public foo with a string argument a and an untyped b gives 'public
     * foo (a=string,b)'. Arguments without NAME are skipped.
     */
    public static String functionInfoToString(CompiledFunctionInfo funcInfo) {
        StringBuffer strBuffer = new StringBuffer();
        Map attMap = funcInfo.attributes;
        if (attMap.containsKey("access")) {
            strBuffer.append(attMap.get("access") + " ");
        }
        strBuffer.append(funcInfo.functionName + " ");
        ArrayList<CaseInsensitiveHashtable> funcArgs = funcInfo.arguments;
        if (funcArgs == null || (funcArgs.size() == 0)) {
            strBuffer.append("()");
        } else {
            int argCount = 0;
            strBuffer.append("(");
            for (int j = 0; j < funcArgs.size(); j++) {
                Map<String, String> argAttribMap = funcArgs.get(j);
                if (argAttribMap.containsKey("NAME")) {
                    String argName = argAttribMap.get("NAME");
                    String type = null;
                    if (argAttribMap.containsKey("TYPE")) {
                        type = argAttribMap.get("TYPE");
                    }
                    if (argCount > 0) {
                        strBuffer.append(",");
                    }
                    strBuffer.append(argName);
                    if (type != null) {
                        strBuffer.append("=" + type);
                    }
                    argCount++;
                }
            }
            strBuffer.append(")");
        }
        return (strBuffer.toString());
    }

}
