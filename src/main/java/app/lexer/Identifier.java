/*
 * Wraps a table, column or layout name, adding double quotes when needed, and gives a normalized
 * key for case-insensitive name comparison.
 */
package app.lexer;

import app.util.EscapeUtil;
import app.util.QuoteUtil;

public class Identifier {
   public static final Identifier MODID = new Identifier("MODID");
   public static final Identifier RECORDID = new Identifier("RECORDID");
   public static final Identifier ALL_COLUMNS = new Identifier("*");
   public static final char QUOTE = '"';
   public static final char ESCAPE_CHAR = '$';
   private String text;

   /**
    * Quotes a name that contains a space or a dot and does not already start with a double quote,
    * so my table becomes "my table"; null, empty or already quoted names come back unchanged.
    */
   public static final String quoteIfNeeded(String name) {
      if (name != null) {
         if (name.length() > 0 && name.charAt(0) != QUOTE) {
            return name.indexOf(' ') != -1 || name.indexOf('.') != -1 ? QUOTE + name + QUOTE : name;
         } else {
            return name;
         }
      } else {
         return null;
      }
   }

   public String toString() {
      return this.text;
   }

   public Identifier(String name) {
      this.text = quoteIfNeeded(name);
   }

   public boolean isQuoted() {
      return this.text.charAt(0) == QUOTE && this.text.charAt(this.text.length() - 1) == QUOTE;
   }

   public String getName() {
      return this.text;
   }

   public boolean equalsName(Identifier id) {
      return this.getKey().equalsIgnoreCase(id.getKey());
   }

   public String getKey() {
      return normalize(this.text);
   }

   /**
    * Passes the text through QuoteUtil.unquote with the double quote, then EscapeUtil.unescape
    * with '$' as the escape character; null stays null.
    */
   public static final String normalize(String k) {
      k = QuoteUtil.unquote(k, QUOTE);
      return k != null ? EscapeUtil.unescape(ESCAPE_CHAR, k) : null;
   }
}
