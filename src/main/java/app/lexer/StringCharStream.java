/*
 * Feeds the characters of one string to the lexer one at a time, tracking where the current token
 * starts and the last read position so its text can be cut from the string. Positions are absolute
 * offsets; line is never changed from 0, so every line getter returns 0.
 */
package app.lexer;

import java.io.IOException;

public class StringCharStream implements CharStream {
   private String input;
   private int inputLength;
   private int bufferPosition;
   private int beginColumn;
   private int beginLine;
   private int line;
   private int column;

   public int getLine() {
      return this.line;
   }

   public int getEndLine() {
      return this.line;
   }

   public StringCharStream(String input) {
      // Starts before the first character so the first advanceChar reads index 0.
      this.bufferPosition = -1;
      this.beginColumn = 0;
      this.beginLine = 0;
      this.line = 0;
      this.column = 0;
      this.input = input;
      this.inputLength = this.input.length();
   }

   public int getEndColumn() {
      return this.column;
   }

   public String getImage() {
      String image;
      // After end of input bufferPosition equals inputLength, so the rest of the string is taken
      // instead of an end index past it; for SELECT x, a token begun at 0 and advanced to 5 gives
      // SELECT.
      if (this.bufferPosition < this.inputLength) {
         image = this.input.substring(this.beginColumn, this.bufferPosition + 1);
      } else {
         image = this.input.substring(this.beginColumn);
      }

      return image;
   }

   /**
    * beginToken marks the start of a new token at the character it returns; advanceChar extends the
    * current token without moving that start.
    */
   public char beginToken() throws IOException {
      char ch = this.advanceChar();
      this.beginColumn = this.column;
      this.beginLine = this.line;
      return ch;
   }

   public void close() {
   }

   public char advanceChar() throws IOException {
      // The position moves forward even when end of input throws, leaving bufferPosition equal to
      // inputLength afterwards.
      ++this.bufferPosition;
      if (this.bufferPosition < this.inputLength) {
         this.column = this.bufferPosition;
         return this.input.charAt(this.bufferPosition);
      } else {
         throw new IOException("End of stream");
      }
   }

   public int getBeginColumn() {
      return this.beginColumn;
   }

   public void backup(int amount) {
      // Only the read position moves back; column keeps the last read offset until the next
      // advanceChar.
      this.bufferPosition -= amount;
   }

   public int getBeginLine() {
      return this.beginLine;
   }

   public char[] getSuffix(int len) {
      String suffix;
      if (this.bufferPosition < this.inputLength) {
         suffix = this.input.substring(this.bufferPosition - len, this.bufferPosition + 1);
      } else {
         suffix = this.input.substring(this.bufferPosition - len);
      }

      return suffix.toCharArray();
   }

   public int getColumn() {
      return this.column;
   }
}
