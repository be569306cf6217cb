/*
 * Collects order-by items in insertion order and renders them as one ORDER BY text with items
 * joined by a comma and space. getItem uses 1-based positions, the same ones toString's loop
 * walks.
 */
package app.lexer;

import java.util.Vector;

public class OrderByClause {
    private Vector items;
    
    public OrderByClause() {
        this.items = new Vector();
    }
    
    public void addItem(OrderByItem item){
        this.items.addElement(item);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ORDER BY ");
        for(int i=1; i<=this.items.size(); i++) {
            if (i > 1) {
                sb.append(", ");
            }
            OrderByItem item = getItem(i);
            sb.append(item.toString());
        }
        return sb.toString();        
    }
    
    public OrderByItem getItem(int index) {
        // Index 1 is the first item; 0 or a value past itemCount makes Vector.elementAt throw.
        return (OrderByItem)this.items.elementAt(index-1);
    }
    
    public int itemCount() {
        return this.items.size();
    }
    
}
