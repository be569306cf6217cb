/*
 * Holds a literal value or a ? placeholder; a placeholder keeps a null value until setValue binds
 * one, and toString prints the bound value, ? while unbound, or NULL for a null literal.
 */
package app.lexer;

import app.util.QuoteUtil;

/**
 * Represents an operand that can appear inside a WHERE clause or VALUES clause.
 */
public class Operand {
   public static final char QUOTE = '\'';
   public static final char PLACEHOLDER = '?';
   private String value;
   private boolean parameter;

   public boolean isParameter() {
      return this.parameter;
   }

   public String getUnquotedValue() {
      return QuoteUtil.unquote(this.value, QUOTE);
   }

   public void setValue(String v) {
      this.value = v;
   }

   public String toString() {
      if (this.value != null) {
         return this.value;
      } else {
         return this.parameter ? String.valueOf(PLACEHOLDER) : "NULL";
      }
   }

   public Operand(String value) {
      // Only the first character is checked, so any text starting with ? counts as a placeholder
      // and its text is dropped.
      if (value != null && value.length() > 0) {
         this.parameter = value.charAt(0) == PLACEHOLDER;
      } else {
         this.parameter = false;
      }

      if (!this.parameter) {
         this.value = value;
      }

   }

   public boolean isQuoted() {
      return this.value != null && this.value.charAt(0) == QUOTE && this.value.charAt(this.value.length() - 1) == QUOTE;
   }
}
