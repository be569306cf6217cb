/*
 * Holds one ORDER BY column and its direction and renders it as column ASC or column DESC.
 */
package app.lexer;

public class OrderByItem {
   public static final int ASC = 0;
   public static final int DESC = 1;
   private int direction;
   private Identifier column;

   public String toString() {
      StringBuffer buff = new StringBuffer();
      buff.append(this.column.toString());
      // Any direction value other than ASC renders as DESC.
      if (this.direction == ASC) {
         buff.append(" ASC");
      } else {
         buff.append(" DESC");
      }

      return buff.toString();
   }

   public OrderByItem(String column, int direction) {
      this.column = new Identifier(column);
      this.direction = direction;
   }

   public OrderByItem(String column, String dir) {
      this.column = new Identifier(column);
      // Only desc in any letter case selects DESC; other text such as descending gives ASC.
      if (dir.equalsIgnoreCase("desc")) {
         this.direction = DESC;
      } else {
         this.direction = ASC;
      }

   }

   public Identifier getColumn() {
      return this.column;
   }

   public int getDirection() {
      return this.direction;
   }
}
