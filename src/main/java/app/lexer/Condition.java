/*
 * Models one WHERE-clause test as a column Identifier, an integer operator code and an Operand.
 * The code comes either directly or from operator text looked up in a shared static table, and
 * toString turns it back into text by searching that same table of nine entries.
 */
package app.lexer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents a condition inside a WHERE clause
 */
public class Condition {
   public static final int EQ = 0;
   public static final int NE = 1;
   public static final int LIKE = 2;
   public static final int GT = 3;
   public static final int GE = 4;
   public static final int LT = 5;
   public static final int LE = 6;
   public static final int IS = 7;
   public static final int IS_NOT = 8;
   private Operand value;
   private int operator;
   private Identifier name;
   /**
    * Maps operator text to its boxed code; keys are upper case to match the upper-cased lookup in
    * the string constructor.
    */
   private static Hashtable OPERATORS = new Hashtable();

   public String getOperatorName() {
      // Counts how many table values come before this operator's code, then steps the key
      // enumeration the same number of places, pairing text and code by the matching order of
      // Hashtable keys() and elements(); a code with no entry leaves n at the table size, so the
      // last nextElement throws NoSuchElementException.
      int n = 0;
      Enumeration vals = OPERATORS.elements();

      while(vals.hasMoreElements() && ((Integer)vals.nextElement()).intValue() != this.operator) {
         ++n;
      }

      Enumeration keys = OPERATORS.keys();

      int i;
      for(i = 0; i < n && keys.hasMoreElements(); ++i) {
         keys.nextElement();
      }

      return (String)keys.nextElement();
   }

   public Condition(String name, int operator, String value) {
      this.name = new Identifier(name);
      this.operator = operator;
      this.value = new Operand(value);
   }

   public Condition(String name, String operator, String value) {
      // Text is upper-cased before lookup, so like and is not also match; text with no entry makes
      // get return null and intValue throw NullPointerException.
      this(name, ((Integer)OPERATORS.get(operator.toUpperCase())).intValue(), value);
   }

   public Condition(String name, String value) {
      this(name, EQ, value);
   }

   public String toString() {
      StringBuffer str = new StringBuffer();
      str.append(this.name.toString());
      str.append(' ');
      str.append(this.getOperatorName());
      str.append(' ');
      str.append(this.value.toString());
      return str.toString();
   }

   public Identifier getName() {
      return this.name;
   }

   public Operand getValue() {
      return this.value;
   }

   public int getOperator() {
      return this.operator;
   }

   static {
      OPERATORS.put("=", new Integer(EQ));
      OPERATORS.put("<>", new Integer(NE));
      OPERATORS.put("LIKE", new Integer(LIKE));
      OPERATORS.put(">", new Integer(GT));
      OPERATORS.put(">=", new Integer(GE));
      OPERATORS.put("<", new Integer(LT));
      OPERATORS.put("<=", new Integer(LE));
      OPERATORS.put("IS", new Integer(IS));
      OPERATORS.put("IS NOT", new Integer(IS_NOT));
   }
}
