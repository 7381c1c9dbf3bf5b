/*
 * Checked IOException subtype that ClassReader throws when the magic number does not match.
 */
package com.adobe.editor.cfml.parser;

import java.io.IOException;

public class InvalidCompiledClassException extends IOException {
    public InvalidCompiledClassException(String msg) {
        super(msg);
    }
}
