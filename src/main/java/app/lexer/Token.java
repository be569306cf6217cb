/*
 * A lexed token: kind code, source position, text, and a link to the following token through next.
 */
package app.lexer;

public class Token {
   public int kind;
   public int beginLine;
   public int beginColumn;
   public int endLine;
   public int endColumn;
   public String image;
   public Token next;
   public Token specialToken;

   public final String toString() {
      return this.image;
   }

   public static final Token newToken(int ofKind) {
      switch (ofKind) {
         default:
            return new Token();
      }
   }
}
