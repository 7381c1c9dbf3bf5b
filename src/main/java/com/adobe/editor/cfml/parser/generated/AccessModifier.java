/*
 * Access levels as single-bit flags, with tests for each bit and a mapping from a modifier name to
 * its flag.
 */
package com.adobe.editor.cfml.parser.generated;

public class AccessModifier
{
    public static final int PUBLIC  = 0x0004;
    public static final int PRIVATE = 0x0008;
    public static final int PACKAGE = 0x0010;
    public static final int DEFAULT = PACKAGE;

    public static int getModifier(final int mod)
    {
        // Tests run in the order public, private, package, so the first set bit wins: 0x0004 |
        // 0x0008 = 12 gives PUBLIC, and a value with none of the three bits gives -1.
        return isPublic(mod)?PUBLIC:isPrivate(mod)?PRIVATE:isPackage(mod)?PACKAGE:-1;
    }

    public static boolean isPublic( int mod )
    {
        return (mod & PUBLIC) != 0;
    }

    public static boolean isPrivate( int mod )
    {
        return (mod & PRIVATE) != 0;
    }

    public static boolean isPackage( int mod )
    {
        return (mod & PACKAGE) != 0;
    }

    public static boolean isValidAccessModifier(final int mod)
    {
        if(getModifier(mod) != -1)
            return true;
        return false;
    }

    public static int getAccessModifier(final String s)
    {
        // Case-insensitive, so public and Public both give PUBLIC; any other name throws a
        // RuntimeException.
        switch(s.toUpperCase())
        {
            case "PUBLIC":
                return PUBLIC;
            case "PRIVATE":
                return PRIVATE;
            case "PACKAGE":
                return PACKAGE;
            default:
                throw new RuntimeException("Invalid Access Modifier");
        }
    }
}
