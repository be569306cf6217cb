package app.lexer;

public class ParseException extends Exception {
   protected boolean specialConstructor;
   public Token currentToken;
   public int[][] expectedTokenSequences;
   public String[] tokenImage;
   protected String lineSeparator;

   public ParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImageVal) {
      super("");
      this.specialConstructor = true;
      this.lineSeparator = System.getProperty("line.separator", "\n");
      this.currentToken = currentTokenVal;
      this.expectedTokenSequences = expectedTokenSequencesVal;
      this.tokenImage = tokenImageVal;
   }

   public ParseException() {
      this.specialConstructor = false;
      this.lineSeparator = System.getProperty("line.separator", "\n");
   }

   public ParseException(String message) {
      super(message);
      this.specialConstructor = false;
      this.lineSeparator = System.getProperty("line.separator", "\n");
   }

   public String getMessage() {
      if (!this.specialConstructor) {
         return super.getMessage();
      } else {
         String expected = "";
         int maxSize = 0;

         for(int i = 0; i < this.expectedTokenSequences.length; ++i) {
            if (maxSize < this.expectedTokenSequences[i].length) {
               maxSize = this.expectedTokenSequences[i].length;
            }

            for(int j = 0; j < this.expectedTokenSequences[i].length; ++j) {
               expected = expected + this.tokenImage[this.expectedTokenSequences[i][j]] + " ";
            }

            if (this.expectedTokenSequences[i][this.expectedTokenSequences[i].length - 1] != 0) {
               expected = expected + "...";
            }

            expected = expected + this.lineSeparator + "    ";
         }

         String retval = "Encountered \"";
         Token tok = this.currentToken.next;

         for(int i = 0; i < maxSize; ++i) {
            if (i != 0) {
               retval = retval + " ";
            }

            if (tok.kind == 0) {
               retval = retval + this.tokenImage[0];
               break;
            }

            retval = retval + this.addEscapes(tok.image);
            tok = tok.next;
         }

         retval = retval + "\" at line " + this.currentToken.next.beginLine + ", column " + this.currentToken.next.beginColumn + "." + this.lineSeparator;
         if (this.expectedTokenSequences.length == 1) {
            retval = retval + "Was expecting:" + this.lineSeparator + "    ";
         } else {
            retval = retval + "Was expecting one of:" + this.lineSeparator + "    ";
         }

         retval = retval + expected;
         return retval;
      }
   }

   protected String addEscapes(String str) {
      StringBuffer retval = new StringBuffer();

      for(int i = 0; i < str.length(); ++i) {
         char ch;
         switch (str.charAt(i)) {
            case '\u0000':
               break;
            case '\b':
               retval.append("\\b");
               break;
            case '\t':
               retval.append("\\t");
               break;
            case '\n':
               retval.append("\\n");
               break;
            case '\f':
               retval.append("\\f");
               break;
            case '\r':
               retval.append("\\r");
               break;
            case '"':
               retval.append("\\\"");
               break;
            case '\'':
               retval.append("\\'");
               break;
            case '\\':
               retval.append("\\\\");
               break;
            default:
               if ((ch = str.charAt(i)) >= ' ' && ch <= '~') {
                  retval.append(ch);
               } else {
                  String s = "0000" + Integer.toString(ch, 16);
                  retval.append("\\u" + s.substring(s.length() - 4, s.length()));
               }
         }
      }

      return retval.toString();
   }
}
