/*
 * Holds an INSERT as a target table, an optional layout and parallel lists of column Identifiers
 * and value Operands matched by position. toString writes INSERT INTO t [LAYOUT l] (c1, c2) VALUES
 * (v1, v2), and getParameters returns the value operands that are placeholders so the base class
 * can bind them.
 */
package app.lexer;

import java.util.Vector;

/**
 * This class represents an INSERT statement that can appear inside an SQL command
 */
public class InsertStatement extends SqlStatement {
   private Identifier table;
   private Identifier layout = null;
   private Vector columns = new Vector();
   private Vector values = new Vector();

   public String toString() {
      StringBuffer str = new StringBuffer();
      str.append("INSERT INTO ");
      str.append(this.table.toString());
      if (this.layout != null) {
         str.append(" LAYOUT ");
         str.append(this.layout.toString());
      }

      str.append(" (");
      // Both loops run to the column count, so each column needs a value added at the same
      // position; fewer values throw ArrayIndexOutOfBoundsException.
      int cols = this.getColumnCount();

      int i;
      for(i = 1; i <= cols; ++i) {
         if (i > 1) {
            str.append(", ");
         }

         str.append(this.getColumn(i).toString());
      }

      str.append(") VALUES (");

      for(i = 1; i <= cols; ++i) {
         if (i > 1) {
            str.append(", ");
         }

         str.append(this.getValue(i).toString());
      }

      str.append(')');
      return str.toString();
   }

   public int getColumnCount() {
      return this.columns.size();
   }

   public void addColumn(String column) {
      this.columns.addElement(new Identifier(column));
   }

   /**
    * 1-based: getColumn(1) reads the first column added.
    */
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

   public void addValue(String value) {
      this.values.addElement(new Operand(value));
   }

   public Operand getValue(int index) {
      return (Operand)this.values.elementAt(index - 1);
   }

   /**
    * Only VALUES operands can be parameters here; for VALUES (?, 'x', ?) the list holds the first
    * and third operands, which become parameters 1 and 2.
    */
   protected Vector getParameters() {
      Vector params = new Vector();

      for(int i = 0; i < this.values.size(); ++i) {
         Operand op = (Operand)this.values.elementAt(i);
         if (op.isParameter()) {
            params.addElement(op);
         }
      }

      return params;
   }
}
