/*
 * Holds a SELECT as a list of column Identifiers, a FROM table, an optional layout, WHERE clause
 * and ORDER BY clause, and rebuilds the SQL text in that order. Only WHERE operands can be
 * placeholders; getParameters hands those operand objects to the base class, so binding a value
 * through it changes what toString prints.
 */
package app.lexer;

import java.util.Vector;

public class SelectStatement extends SqlStatement {
   private Identifier from;
   private WhereClause where;
   private OrderByClause orderBy;
   private Vector columns;
   private Identifier layout;

   /**
    * 1-based; getColumn(0) throws ArrayIndexOutOfBoundsException.
    */
   public Identifier getColumn(int i) {
      return (Identifier)columns.elementAt(i - 1);
   }

   public String toString() {
      StringBuffer buff = new StringBuffer();
      buff.append("SELECT ");
      // With no columns added the list is empty and the text becomes SELECT  FROM t.
      int size = getColumnCount();

      for(int i = 1; i <= size; ++i) {
         if (i > 1) {
            buff.append(", ");
         }

         buff.append(this.getColumn(i).toString());
      }

      buff.append(" FROM ");
      // from must be set before toString; a null from throws NullPointerException.
      buff.append(this.from.toString());
      if (this.layout != null) {
         buff.append(" LAYOUT ");
         buff.append(this.layout.toString());
      }

      if (this.where != null) {
         buff.append(' ');
         buff.append(this.where.toString());
      }

      if (this.orderBy != null) {
         buff.append(' ');
         buff.append(this.orderBy.toString());
      }

      return buff.toString();
   }

   public int getColumnCount() {
      return this.columns.size();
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

   public Identifier getFrom() {
      return this.from;
   }

   public void setFrom(String from) {
      this.from = new Identifier(from);
   }

   public WhereClause getWhere() {
      return this.where;
   }

   public void setWhere(WhereClause where) {
      this.where = where;
   }

   public OrderByClause getOrderBy() {
      return this.orderBy;
   }

   public void setOrderBy(OrderByClause orderBy) {
      this.orderBy = orderBy;
   }

   protected Vector getParameters() {
      Vector params = new Vector();
      // Conditions are read by 1-based index up to conditionCount; for WHERE a = ? AND b = 5 AND c
      // = ? the list holds the a and c operands as parameters 1 and 2.
      if (this.where != null) {
         for(int i = 1; i <= this.where.conditionCount(); ++i) {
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

   public void addColumn(String name) {
      this.columns.addElement(new Identifier(name));
   }

   public SelectStatement() {
      this.columns = new Vector();
   }
}
