/*
 * Holds a name and an ordered list of string values that can be read, added, removed by index or
 * by value, and searched.
 */
package com.quavera.fmpdb;

import java.util.Vector;

/**
 * A named list of values from a layout.
 */
class ValueList {
    private String name;
    Vector values;

    /**
     * The index is 0-based; an out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    String getValueAt(int index) 
	{
        return (String) values.elementAt(index);
    }

    ValueList(String valueListName) 
	{
        this.name = valueListName;
        this.values = new Vector();
    }

    /**
     * Calls equals on the argument, so a null value throws NullPointerException once the list is
     * not empty.
     */
    boolean containsValue(String value) 
	{
        int size = values.size();
        for (int i = 0; i < size; i++) 
		{
            if (value.equals((String) values.elementAt(i))) 
			{
                return true;
            }
        }
        return false;
    }

    NameEnumerator iterator()
	{
        return new NameEnumerator(this);
    }

    void removeValueAt(int index) 
	{
        values.removeElementAt(index);
    }

    void addValue(String value) 
	{
        values.addElement(value);
    }

    /**
     * Removes only the first equal element.
     */
    void removeValue(String value) 
	{
        values.removeElement(value);
    }

    String getName() 
	{
        return name;
    }

    int size() 
	{
        return values.size();
    }
}
