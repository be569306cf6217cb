package app.lexer;

/**
 * Thrown by the lexer on a character it cannot match or an invalid lexical state. It is unchecked,
 * so the token manager's methods need no throws clause; SqlStatement.parse catches it.
 */
public class LexException extends RuntimeException {
   /**
    * reason is not stored; only the message is kept.
    */
   public LexException(String message, int reason) {
      super(message);
   }

   public LexException(boolean eofSeen, int lexState, int errorLine, int errorColumn, String errorAfter, char curChar, int reason) {
      this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
            + (eofSeen ? "<EOF>" : "\"" + curChar + "\"") + " after \"" + errorAfter + "\"", reason);
   }
}
