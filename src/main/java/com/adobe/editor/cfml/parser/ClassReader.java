/*
 * Walks the class file format directly over an in-memory byte array, using ByteArrayInputStream's
 * protected pos and buf as a movable cursor. The constructor consumes the magic number, so
 * getClassName must be called on a fresh reader whose position is just past it. findEndOfClass
 * instead seeks to any start offset and restores the cursor afterwards. Both rely on readCpool,
 * which records where each constant pool entry begins so later lookups can jump back to it.
 */
package com.adobe.editor.cfml.parser;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Minimal class file reader used to find class boundaries in a byte array of
 * concatenated class files and to read their class names.
 */
public class ClassReader extends ByteArrayInputStream {

    /**
     * Tag bytes of the constant pool entry kinds defined by the class file format; readCpool needs
     * to know each tag's size to step past its entry.
     */
    private static final int CONSTANT_Class = 7,

            CONSTANT_Fieldref = 9, CONSTANT_Methodref = 10,
            CONSTANT_InterfaceMethodref = 11, CONSTANT_String = 8,
            CONSTANT_Integer = 3, CONSTANT_Float = 4, CONSTANT_Long = 5,
            CONSTANT_Double = 6, CONSTANT_NameAndType = 12, CONSTANT_Utf8 = 1,
            CONSTANT_MethodHandle = 15, CONSTANT_MethodType = 16,
            CONSTANT_Dynamic = 17, CONSTANT_InvokeDynamic = 18,
            CONSTANT_Module = 19, CONSTANT_Package = 20;

    /**
     * The magic number is read here, so a new reader is positioned just after it. An array shorter
     * than four bytes fails the check because read() returns -1.
     */
    public ClassReader(byte[] b) throws IOException {
        super(b);
        int magic = readInt();
        if (magic != 0xcafebabe)
            throw new InvalidCompiledClassException("Invalid class file.");
    }

    /**
     * Returns false for any exception, including a magic number mismatch.
     */
    public static boolean isCompiledClass(byte[] b) {
        try {
            new ClassReader(b);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Big-endian unsigned 16-bit value, as the class file format stores it; e.g. bytes 0x01 0x02
     * give 258.
     */
    private int readShort() {
        return read() << 8 | read();
    }

    private int readInt() {
        return read() << 24 | read() << 16 | read() << 8 | read();
    }

    /**
     * skip may move fewer bytes than requested, so it repeats; zero progress means the data has
     * ended, and EOFException is thrown.
     */
    private void skipFully(int n) throws IOException {
        while (n > 0) {
            int c = (int) skip(n);
            if (c <= 0)
                throw new EOFException();
            n -= c;
        }
    }

    /**
     * Jumps to a Utf8 entry, steps over its tag, reads its two-byte length and decodes the bytes
     * just skipped, which lie at buf[pos-len, pos). The cursor is restored in finally.
     */
    private String getUtf8(int i) throws IOException {
        int oldPos = pos;
        try {
            pos = cpoolIndex[i];
            read();
            int len = readShort();
            skipFully(len);
            return new String(buf, pos - len, len, "utf-8");
        } finally {
            pos = oldPos;
        }
    }

    /**
     * Start offset of each constant pool entry, indexed by pool index; slot 0 and the second slot
     * of each long or double entry stay 0.
     */
    private int[] cpoolIndex;

    /**
     * The stored count is one more than the number of entries, because entries are numbered from
     * 1.
     */
    private void readCpool() throws IOException {
        int count = readShort();
        cpoolIndex = new int[count];

        for (int i = 1; i < count; i++) {
            cpoolIndex[i] = pos;
            int c = read();
            switch (c) {

            case CONSTANT_Utf8:
                int len = readShort();
                skipFully(len);
                break;
            // Long and double entries take eight bytes and two pool slots: the readInt here falls
            // through to the one below, and i++ skips the unused slot.
            case CONSTANT_Long:
            case CONSTANT_Double:
                readInt();
                i++;
            case CONSTANT_Integer:
            case CONSTANT_Float:
                readInt();
                break;
            case CONSTANT_MethodHandle:
                read();
                readShort();
                break;
            // These entries hold two 2-byte indexes: one readShort here and one in the
            // fall-through below.
            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref:
            case CONSTANT_Fieldref:
            case CONSTANT_NameAndType:
            case CONSTANT_Dynamic:
            case CONSTANT_InvokeDynamic:
                readShort();
            case CONSTANT_Class:
            case CONSTANT_String:
            case CONSTANT_MethodType:
            case CONSTANT_Module:
            case CONSTANT_Package:
                readShort();
                break;
            // An unknown tag means the entry's size is unknown and the rest of the pool cannot be
            // walked, so parsing stops.
            default:
                throw new IllegalStateException(
                        "Unexpected constant encountered while parsing the file."
                                + i + " " + c);
            }
        }
    }

    /**
     * get the class name
     */
    public String getClassName() throws IOException {
        // skip minor
        readShort();
        // skip major
        readShort();
        // read pool
        readCpool();
        // access flag
        readShort();
        // this class
        int i = readShort();
        // The cursor is saved and restored so that the jump into the pool leaves the stream just
        // past the this_class index.
        int oldPos = pos;
        try {
            pos = cpoolIndex[i];
            read();
            // since its a class - fetch index, then from index get the string
            i = readShort();
            return getUtf8(i);
        } finally {
            pos = oldPos;
        }
    }

    /**
     * Returns the offset just past the class file that starts at start, reached by walking the
     * header, constant pool, interfaces, fields, methods and attributes without keeping any of
     * them. Afterwards the cursor is put back, but cpoolIndex holds the pool of the class just
     * walked.
     */
    public int findEndOfClass(int start) throws IOException {
        int oldPos = pos;
        pos = start;
        int result = -1;
        try {
            int magic = readInt();
            if (magic != 0xcafebabe)
                throw new IOException("Invalid class byte array.");

            // Minor and major version, two bytes each.
            readShort();
            readShort();
            readCpool();
            // Access flags, this class and super class, two bytes each.
            readShort();
            readShort();
            readShort();
            // interfaces
            int int_count = readShort();
            skipInterfaces(int_count);

            // fields
            int field_count = readShort();
            skipFields(field_count);

            // methods
            int method_count = readShort();
            skipMethods(method_count);

            // attributes
            int attr_count = readShort();

            skipAttrs(attr_count);

            result = pos;
        } finally {
            pos = oldPos;
        }
        return result;
    }

    private void skipInterfaces(int intCount) throws IOException {
        for (int i = 0; i < intCount; i++) {
            skipFully(2);
        }
    }

    /**
     * Each field, like each method, starts with six bytes of access flags, name index and
     * descriptor index, followed by its attributes.
     */
    private void skipFields(int fieldCount) throws IOException {
        for (int i = 0; i < fieldCount; i++) {
            skipFully(6);
            int attr_count = readShort();
            skipAttrs(attr_count);
        }
    }

    /**
     * Each attribute is a two-byte name index, a four-byte length and that many bytes; e.g. a
     * length of 10 moves 16 bytes in all.
     */
    private void skipAttrs(int attrCount) throws IOException {
        for (int i = 0; i < attrCount; i++) {
            skipFully(2);
            int attr_length = readInt();
            skipFully(attr_length);
        }
    }

    private void skipMethods(int methodCount) throws IOException {
        for (int i = 0; i < methodCount; i++) {
            skipFully(6);
            int attr_count = readShort();
            skipAttrs(attr_count);
        }
    }

    private long readLong() {
        return ((long) read() << 56) | ((long) read() << 48)
                | ((long) read() << 40) | ((long) read() << 32)
                | ((long) read() << 24) | ((long) read() << 16)
                | ((long) read() << 8) | (long) read();
    }

    private long getLong(int index) {
        int oldPos = pos;
        try {
            pos = cpoolIndex[index];
            read(); // consume tag byte
            return readLong();
        } finally {
            pos = oldPos;
        }
    }

}
