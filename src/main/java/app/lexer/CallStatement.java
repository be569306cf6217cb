/*
 * Holds a stored-procedure call as a procedure Identifier plus an ordered list of parameter text,
 * and renders it in the JDBC escape form {CALL name(p1, p2)}.
 */
package app.lexer;

import java.util.Vector;

public class CallStatement extends SqlStatement {
   private Identifier procedure;
   /**
    * Parameter strings are kept exactly as given, not wrapped in Operand, so toString writes them
    * verbatim.
    */
   private Vector parameters;

   public int getParameterCount() {
      return this.parameters.size();
   }

   public String toString() {
      StringBuffer buff = new StringBuffer();
      buff.append("{CALL ");
      buff.append(this.procedure.toString());
      buff.append("(");

      for(int i = 0; i < this.parameters.size(); ++i) {
         if (i > 0) {
            buff.append(", ");
         }

         buff.append((String)this.parameters.elementAt(i));
      }

      buff.append(")}");
      return buff.toString();
   }

   public Identifier getProcedure() {
      return this.procedure;
   }

   public void setProcedure(String procedure) {
      this.procedure = new Identifier(procedure);
   }

   /**
    * Indexes are 1-based: getParameter(1) reads element 0, and 0 or an index past the count throws
    * ArrayIndexOutOfBoundsException.
    */
   public String getParameter(int index) {
      return (String)this.parameters.elementAt(index - 1);
   }

   /**
    * Index is 1-based and later parameters shift right; an index one past the count appends.
    */
   public void insertParameter(int index, String param) {
      this.parameters.insertElementAt(param, index - 1);
   }

   public void addParameter(String param) {
      this.parameters.addElement(param);
   }

   protected Vector getParameters() {
      return null;
   }

   public CallStatement() {
      this.parameters = new Vector();
   }
}
