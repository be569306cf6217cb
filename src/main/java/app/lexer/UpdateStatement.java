/*
 * Holds an UPDATE as a table, an optional layout, parallel column and value lists paired by
 * position, and an optional WHERE clause, and rebuilds UPDATE t [LAYOUT l] SET c1 = v1, c2 = v2
 * [WHERE ...]. Placeholder operands from both SET and WHERE are returned to the base class for
 * binding.
 */
package app.lexer;

import java.util.Vector;

/**
 * Represents an UPDATE statement that can appear in an SQL command
 */
public class UpdateStatement extends SqlStatement {
   private Identifier table;
   private Identifier layout = null;
   private Vector columns = new Vector();
   private Vector values = new Vector();
   private WhereClause where;

   public String toString() {
      StringBuffer str = new StringBuffer();
      str.append("UPDATE ");
      str.append(this.table.toString());
      if (this.layout != null) {
         str.append(" LAYOUT ");
         str.append(this.layout.toString());
      }

      str.append(" SET ");
      int cols = this.getColumnCount();

      // Loops to the column count and reads the value at the same 1-based index, so addColumn and
      // addValue must be called in matching pairs; a missing value throws
      // ArrayIndexOutOfBoundsException.
      for(int i = 1; i <= cols; ++i) {
         if (i > 1) {
            str.append(", ");
         }

         str.append(this.getColumn(i).toString());
         str.append(" = ");
         str.append(this.getValue(i).toString());
      }

      if (this.where != null) {
         str.append(' ');
         str.append(this.where.toString());
      }

      return str.toString();
   }

   public int getColumnCount() {
      return this.columns.size();
   }

   public void addColumn(String column) {
      this.columns.addElement(new Identifier(column));
   }

   public Identifier getColumn(int index) {
      return (Identifier)this.columns.elementAt(index - 1);
   }

   public Identifier getTable() {
      return this.table;
   }

   public void setTable(String table) {
      this.table = new Identifier(table);
   }

   public Identifier getLayout() {
      return this.layout;
   }

   public void setLayout(String layout) {
      if (layout != null) {
         this.layout = new Identifier(layout);
      } else {
         this.layout = null;
      }

   }

   public WhereClause getWhere() {
      return this.where;
   }

   public void addValue(String value) {
      this.values.addElement(new Operand(value));
   }

   public Operand getValue(int index) {
      return (Operand)this.values.elementAt(index - 1);
   }

   public void setWhere(WhereClause where) {
      this.where = where;
   }

   protected Vector getParameters() {
      // SET values are collected before WHERE operands so parameter numbers follow text order: for
      // SET a = ?, b = 1 WHERE c = ? the a operand is parameter 1 and c is parameter 2.
      Vector params = new Vector();
      int i;
      if (this.values != null) {
         for(i = 0; i < this.values.size(); ++i) {
            Operand op = (Operand)this.values.elementAt(i);
            if (op.isParameter()) {
               params.addElement(op);
            }
         }
      }

      if (this.where != null) {
         // Condition indexes are 1-based, running from 1 to conditionCount.
         for(i = 1; i <= this.where.conditionCount(); ++i) {
            Condition wc = this.where.getCondition(i);
            Operand value = wc.getValue();
            if (value.isParameter()) {
               params.addElement(value);
            }
         }

         return params;
      } else {
         return params;
      }
   }
}
