package app.lexer;

import java.io.IOException;

/**
 * Char source for the lexer: advanceChar continues the current token, beginToken starts a new one,
 * and backup pushes chars back.
 */
public interface CharStream
{
   char advanceChar() throws IOException;
   int getColumn();
   int getLine();
   int getEndColumn();
   int getEndLine();
   int getBeginColumn();
   int getBeginLine();
   /**
    * Returns the last amount chars so they are read again.
    */
   void backup(int amount);
   // Reads the first char of a new token
   char beginToken() throws IOException;
   String getImage();
   char[] getSuffix(int len);
   void close();
}
