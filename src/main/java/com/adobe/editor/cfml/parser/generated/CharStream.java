package com.adobe.editor.cfml.parser.generated;

import java.io.IOException;

/**
 * This interface describes a character stream that maintains line and
 * column number positions of the characters.  It also has the capability
 * to backup the stream to some extent.
 */

public interface CharStream {

  /**
   * Returns the next character from the selected input.  The method
   * of selecting the input is the responsibility of the class
   * implementing this interface.  Can throw any java.io.IOException.
   */
  char readChar() throws IOException;

  /**
   * Returns the column number of the last character for current token (being
   * matched after the last call to BeginTOken).
   */
  int getEndColumn();

  /**
   * Returns the line number of the last character for current token (being
   * matched after the last call to BeginTOken).
   */
  int getEndLine();

  /**
   * Returns the column number of the first character for current token (being
   * matched after the last call to BeginTOken).
   */
  int getBeginColumn();

  /**
   * Returns the line number of the first character for current token (being
   * matched after the last call to BeginTOken).
   */
  int getBeginLine();
  /**
   * Offset of the first character of the current token.
   */
  int getBeginOffset();

  /**
   * Backs up the input stream by amount steps. Lexer calls this method if it
   * had already read some characters, but could not use them to match a
   * (longer) token. So, they will be used again as the prefix of the next
   * token and it is the implemention's responsibility to do this right.
   */
  void backup(int amount);

  /**
   * Returns the next character that marks the beginning of the next token.
   * All characters must remain in the buffer between two successive calls
   * to this method to implement backup correctly.
   */
  char BeginToken() throws IOException;

  /**
   * Returns a string made up of characters from the marked token beginning
   * to the current buffer position.
   */
  String GetImage();

  /**
   * Returns an array of characters that make up the suffix of length 'len' for
   * the currently matched token.
   */
  char[] GetSuffix(int len);

  /**
   * Backup with no argument; the amount is chosen by the implementation.
   */
  void backup();

  /**
   * Backs up to the given error token; the flag marks a quoted string literal.
   */
  void backup(Token errToken, boolean isQuotedStringLiteral);

    /**
     * Column values before any adjustment made by the implementation.
     */
    int getActualBeginColumn();

    int getActualEndColumn();

    /**
     * Current read position, not the bounds of the token.
     */
    int getColumn();

    int getLine();

 }
