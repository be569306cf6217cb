/*
 * Keeps value lists in insertion order and looks them up by exact, case-sensitive name. Duplicate
 * names are allowed, and lookups return the first match.
 */
package com.quavera.fmpdb;

import java.util.Vector;

/**
 * Container for layout value list information.
 */
class ValueListCollection {
    Vector valueLists;

    ValueListCollection() {
        valueLists = new Vector();
    }

    /**
     * True exactly when findValueList finds a list of that name.
     */
    boolean hasValueList(String name) {
        return (findValueList(name) == null) ? false : true;
    }

    ValueList getValueListAt(int index) {
        return (ValueList) valueLists.elementAt(index);
    }

    /**
     * Scans in insertion order, so with two lists of the same name the earlier one wins. A stored
     * list whose name is null throws NullPointerException when the scan reaches it.
     */
    ValueList findValueList(String name) {
        for (int i = 0; i < valueLists.size(); i++) {
            if (((ValueList) valueLists.elementAt(i)).getName().equals(name)) {
                return (ValueList) valueLists.elementAt(i);
            }
        }

        return null;
    }

    /**
     * ValueList does not override equals, so only that same object is removed.
     */
    void removeValueList(ValueList listToRemove) {
        valueLists.removeElement(listToRemove);
    }

    void removeValueListAt(int index) {
        valueLists.removeElementAt(index);
    }

    String getValueListName(int i) {
        return getValueListAt(i).getName();
    }

    void addValueList(ValueList list) {
        valueLists.addElement(list);
    }

    int size() {
        return valueLists.size();
    }
}
