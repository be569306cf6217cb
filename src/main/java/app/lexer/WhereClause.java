/*
 * Holds a where clause's conditions in insertion order under one shared connective, which defaults
 * to AND. toString places that connective between every pair of conditions. getCondition uses
 * 1-based positions, and findCondition scans linearly and returns the first condition whose name
 * matches, or null.
 */
package app.lexer;

import java.util.Enumeration;
import java.util.Vector;

public class WhereClause {
    public static final int AND = 0;
    public static final int OR = 1;
    private Vector conditions;
    private int connective = AND;
    
    public int conditionCount() {
        return this.conditions.size();
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("WHERE ");
        // An empty clause renders as just the keyword and a trailing space.
        for(int i=1; i<=this.conditions.size(); i++) {
            if (i > 1) {
                if (connective == AND)
                    sb.append(" AND ");
                else
                    sb.append(" OR ");
            }
            sb.append(getCondition(i).toString());
        }
        return sb.toString();
    }
    
    public WhereClause() {
        this.conditions = new Vector();
    }
    
    public void addCondition(Condition condition) {
        this.conditions.addElement(condition);
    }
    
    public Condition getCondition(int index) {
        // Index 1 is the first condition; 0 or a value past conditionCount makes elementAt throw.
        return (Condition)conditions.elementAt(index-1);
    }
    
    public Condition findCondition(Identifier name) {
        for(Enumeration e=this.conditions.elements(); e.hasMoreElements(); ) {
            Condition c = (Condition)e.nextElement();
            if (c.getName().equalsName(name))
                return c;
        }
        return null;
    }

    /**
     * @return the connective
     */
    public int getConnective() {
        return connective;
    }

    /**
     * @param connective the connective to set
     */
    public void setConnective(int connective) {
        this.connective = connective;
    }
}
