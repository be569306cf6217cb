/*
 * Holds a DELETE against one table with an optional WHERE clause, renders it back to SQL, and
 * exposes its placeholder operands for binding.
 */
package app.lexer;

import java.util.Vector;

public class DeleteStatement extends SqlStatement {
   Identifier table;
   WhereClause where;

   public String toString() {
      StringBuffer buff = new StringBuffer();
      buff.append("DELETE FROM ");
      buff.append(this.table.toString());
      if (this.where != null) {
         buff.append(' ');
         buff.append(this.where.toString());
      }

      return buff.toString();
   }

   public Identifier getTable() {
      return this.table;
   }

   public void setTable(String t) {
      this.table = new Identifier(t);
   }

   public WhereClause getWhere() {
      return this.where;
   }

   public void setWhere(WhereClause wh) {
      this.where = wh;
   }

   protected Vector getParameters() {
      Vector params = new Vector();
      // Collects WHERE operands marked as parameters in condition order using 1-based condition
      // indexes; they are the statement's own objects, so binding a value changes what toString
      // prints.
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
}
