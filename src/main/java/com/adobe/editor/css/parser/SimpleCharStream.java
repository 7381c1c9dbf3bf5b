/*
 * Buffers Reader input in a ring so the token manager can read ahead, back up and fetch the
 * current token's text, storing each buffered character's line and column plus a running absolute
 * offset. BeginToken marks a token's start, and readChar either replays characters given back by
 * backup or pulls new ones through FillBuff. FillBuff wraps, expands or caps the free space to
 * keep the open token intact.
 */
package com.adobe.editor.css.parser;

import com.adobe.editor.css.parser.generated.CharStream;

/**
 * The character stream of the CSS token manager: JavaCC's SimpleCharStream, which also keeps the
 * absolute offset of each token in the input (CSSParserTokenManager.getCurrentTokenAbsolutePosition).
 * A tab counts as one column, so columns are character columns.
 */
public class SimpleCharStream implements CharStream
{
  /**
   * Capacity of buffer, bufline and bufcolumn, which ExpandBuff raises by 2048 at a time.
   */
  int bufsize;
  /**
   * Index up to which FillBuff may read; after a wrap it is capped at tokenBegin so new input
   * stops short of the open token.
   */
  int available;
  /**
   * Buffer index of the current token's first character, or -1 while BeginToken reads it.
   */
  int tokenBegin;
/** Position in buffer. */
  public int bufpos = -1;
  protected int bufline[];
  protected int bufcolumn[];

  protected int column = 0;
  protected int line = 1;

  protected boolean prevCharIsCR = false;
  protected boolean prevCharIsLF = false;

  protected java.io.Reader inputStream;

  protected char[] buffer;
  protected int maxNextCharInd = 0;
  /**
   * Characters pushed back by backup that readChar replays before reading new input.
   */
  protected int inBuf = 0;
  protected int tabSize = 1;

  /** 0-based offset in the input of the next character to be read. */
  protected int absolutePos = 0;
  /** 0-based offset in the input of the current token's first character. */
  protected int absoluteTokenBegin = 0;

  public int getAbsoluteTokenBegin()
  {
    return absoluteTokenBegin;
  }

  /**
   * Grows all three arrays by 2048 and moves the open token to index 0; with wrapAround the part
   * that wrapped to the front is copied after the tail, e.g. bufsize 4096, tokenBegin 4000, bufpos
   * 50 gives 96 + 50 characters and bufpos 146.
   */
  protected void ExpandBuff(boolean wrapAround)
  {
    char[] newbuffer = new char[bufsize + 2048];
    int newbufline[] = new int[bufsize + 2048];
    int newbufcolumn[] = new int[bufsize + 2048];

    try
    {
      if (wrapAround)
      {
        System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufsize - tokenBegin);
        System.arraycopy(buffer, 0, newbuffer, bufsize - tokenBegin, bufpos);
        buffer = newbuffer;

        System.arraycopy(bufline, tokenBegin, newbufline, 0, bufsize - tokenBegin);
        System.arraycopy(bufline, 0, newbufline, bufsize - tokenBegin, bufpos);
        bufline = newbufline;

        System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufsize - tokenBegin);
        System.arraycopy(bufcolumn, 0, newbufcolumn, bufsize - tokenBegin, bufpos);
        bufcolumn = newbufcolumn;

        maxNextCharInd = (bufpos += (bufsize - tokenBegin));
      }
      else
      {
        System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufsize - tokenBegin);
        buffer = newbuffer;

        System.arraycopy(bufline, tokenBegin, newbufline, 0, bufsize - tokenBegin);
        bufline = newbufline;

        System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufsize - tokenBegin);
        bufcolumn = newbufcolumn;

        maxNextCharInd = (bufpos -= tokenBegin);
      }
    }
    catch (Throwable t)
    {
      throw new Error(t.getMessage());
    }


    bufsize += 2048;
    // The token now sits at the front, so the whole enlarged buffer may be filled.
    available = bufsize;
    tokenBegin = 0;
  }

  protected void FillBuff() throws java.io.IOException
  {
    if (maxNextCharInd == available)
    {
      if (available == bufsize)
      {
        // More than 2048 free slots lie before the token, so reading restarts at 0 and stops at
        // tokenBegin instead of growing the buffer.
        if (tokenBegin > 2048)
        {
          bufpos = maxNextCharInd = 0;
          available = tokenBegin;
        }
        else if (tokenBegin < 0)
          bufpos = maxNextCharInd = 0;
        else
          ExpandBuff(false);
      }
      else if (available > tokenBegin)
        available = bufsize;
      else if ((tokenBegin - available) < 2048)
        ExpandBuff(true);
      else
        available = tokenBegin;
    }

    int i;
    try {
      // End of input (-1) closes the reader and is raised as an IOException, which the handler
      // below treats like any read failure.
      if ((i = inputStream.read(buffer, maxNextCharInd, available - maxNextCharInd)) == -1)
      {
        inputStream.close();
        throw new java.io.IOException();
      }
      else
        maxNextCharInd += i;
      return;
    }
    catch(java.io.IOException e) {
      // Undoes readChar's advance, with backup(0) wrapping a -1 to the buffer end, and anchors a
      // token BeginToken opened so its positions stay readable.
      --bufpos;
      backup(0);
      if (tokenBegin == -1)
        tokenBegin = bufpos;
      throw e;
    }
  }

/** Start. */
  public char BeginToken() throws java.io.IOException
  {
    // absolutePos is the offset of the next character, which is this token's first; tokenBegin -1
    // then tells FillBuff no earlier characters need keeping.
    absoluteTokenBegin = absolutePos;
    tokenBegin = -1;
    char c = readChar();
    tokenBegin = bufpos;

    return c;
  }

  protected void UpdateLineColumn(char c)
  {
    column++;

    // A line break takes effect on the character after it, so each newline keeps the line and
    // column of the line it ends.
    if (prevCharIsLF)
    {
      prevCharIsLF = false;
      line += (column = 1);
    }
    else if (prevCharIsCR)
    {
      prevCharIsCR = false;
      // CR followed by LF counts as one break, carried by the LF to the next character.
      if (c == '\n')
      {
        prevCharIsLF = true;
      }
      else
        line += (column = 1);
    }

    switch (c)
    {
      case '\r' :
        prevCharIsCR = true;
        break;
      case '\n' :
        prevCharIsLF = true;
        break;
      case '\t' :
        column--;
        // Rounds up to the next tab stop; with tabSize 1 this adds one, e.g. column 5 drops to 4,
        // then gains 1 - 0 back to 5.
        column += (tabSize - (column % tabSize));
        break;
      default :
        break;
    }

    bufline[bufpos] = line;
    bufcolumn[bufpos] = column;
  }

/** Read a character. */
  public char readChar() throws java.io.IOException
  {
    if (inBuf > 0)
    {
      // Replayed characters already have their line and column stored, so UpdateLineColumn is
      // skipped.
      --inBuf;

      if (++bufpos == bufsize)
        bufpos = 0;

      absolutePos++;
      return buffer[bufpos];
    }

    if (++bufpos >= maxNextCharInd)
      FillBuff();

    char c = buffer[bufpos];

    UpdateLineColumn(c);
    absolutePos++;
    return c;
  }

  @Deprecated
  /**
   * @deprecated
   * @see #getEndColumn
   */

  public int getColumn() {
    return bufcolumn[bufpos];
  }

  @Deprecated
  /**
   * @deprecated
   * @see #getEndLine
   */

  public int getLine() {
    return bufline[bufpos];
  }

  /** Get token end column number. */
  public int getEndColumn() {
    return bufcolumn[bufpos];
  }

  /** Get token end line number. */
  public int getEndLine() {
     return bufline[bufpos];
  }

  /** Get token beginning column number. */
  public int getBeginColumn() {
    return bufcolumn[tokenBegin];
  }

  /** Get token beginning line number. */
  public int getBeginLine() {
    return bufline[tokenBegin];
  }

/** Backup a number of characters. */
  public void backup(int amount) {

    inBuf += amount;
    absolutePos -= amount;
    if ((bufpos -= amount) < 0)
      bufpos += bufsize;
  }

  /** Constructor. */
  public SimpleCharStream(java.io.Reader dstream, int startline,
  int startcolumn, int buffersize)
  {
    inputStream = dstream;
    line = startline;
    // One less because UpdateLineColumn increments before storing, so the first character gets
    // startcolumn.
    column = startcolumn - 1;

    available = bufsize = buffersize;
    buffer = new char[buffersize];
    bufline = new int[buffersize];
    bufcolumn = new int[buffersize];
  }

  /** Constructor. */
  public SimpleCharStream(java.io.Reader dstream, int startline,
                          int startcolumn)
  {
    this(dstream, startline, startcolumn, 4096);
  }

  /** Get token literal value. */
  public String GetImage()
  {
    // bufpos below tokenBegin means the token wraps past the buffer end, so tail and head are
    // joined; e.g. bufsize 4096, tokenBegin 4094, bufpos 1 gives 2 + 2 characters.
    if (bufpos >= tokenBegin)
      return new String(buffer, tokenBegin, bufpos - tokenBegin + 1);
    else
      return new String(buffer, tokenBegin, bufsize - tokenBegin) +
                            new String(buffer, 0, bufpos + 1);
  }

  /** Get the suffix. */
  public char[] GetSuffix(int len)
  {
    char[] ret = new char[len];

    // Takes the len characters ending at bufpos; with fewer before index 0, e.g. len 5 and bufpos
    // 2, it copies 2 from the buffer end, then 3 from index 0.
    if ((bufpos + 1) >= len)
      System.arraycopy(buffer, bufpos - len + 1, ret, 0, len);
    else
    {
      System.arraycopy(buffer, bufsize - (len - bufpos - 1), ret, 0,
                                                        len - bufpos - 1);
      System.arraycopy(buffer, 0, ret, len - bufpos - 1, bufpos + 1);
    }

    return ret;
  }

  /** Reset buffer when finished. */
  public void Done()
  {
    buffer = null;
    bufline = null;
    bufcolumn = null;
  }
}
