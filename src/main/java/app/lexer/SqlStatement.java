package app.lexer;

import app.jdbc.driver.ErrorFactory;
import app.jdbc.driver.SqlState;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Represents an SQL command
 * 
 * This is an abstract class.
 */
public abstract class SqlStatement {
   /**
    * Built lazily on first bind or clear and then reused, so later changes to the statement's
    * operands are not seen.
    */
   private Vector parameters = null;

   /**
    * Parses a command and builds its command object.
    * @param input the command string.
    * @return a subclass of SqlStatement
    * @throws SQLException when the string contains an invalid command.
    */
   public static final SqlStatement parse(String input) throws SQLException {
      // Both parser and lexer failures turn into the same SQLException, so the caller sees no
      // position details.
      try {
         SqlParser parser = new SqlParser(new StringCharStream(input));
         return parser.buildStatement();
      } catch (ParseException e) {
         throw ErrorFactory.createException(SqlState.SYNTAX_ERROR_OR_ACCESS_RULE);
      } catch (LexException e) {
         throw ErrorFactory.createException(SqlState.SYNTAX_ERROR_OR_ACCESS_RULE);
      }
   }

   public void clearParameters() {
      // Also builds the list, so clearing before any bind works.
      if (this.parameters == null) {
         this.parameters = this.getParameters();
      }

      // Resets every parameter to unbound, which prints as "?" again.
      for(int i = 0; i < this.parameters.size(); ++i) {
         ((Operand)this.parameters.elementAt(i)).setValue(null);
      }

   }

   /**
    * Index is 1-based; 0 or a value above the parameter count throws IndexOutOfBoundsException.
    */
   public void setParameter(int index, String value) throws IndexOutOfBoundsException {
      if (this.parameters == null) {
         this.parameters = this.getParameters();
      }

      // Index 1 maps to position 0; with three parameters, 1 to 3 are valid.
      int pos = index - 1;
      if (pos >= 0 && pos < this.parameters.size()) {
         Operand op = (Operand)this.parameters.elementAt(index - 1);
         op.setValue(value);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Called at most once per object, on the first bind or clear; the Operands in the returned
    * Vector are set in place.
    */
   protected abstract Vector getParameters();
}
