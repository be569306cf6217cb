/*
 * Walks a ValueList from index 0 up to the size it had at construction, returning each value in
 * order. The String methods only cast what the Enumeration methods return.
 */
package com.quavera.fmpdb;

import java.util.Enumeration;

public class NameEnumerator
    implements Enumeration
{

    public boolean hasMoreElements()
    {
        return position < count;
    }

    public Object nextElement()
    {
        // Past the end it returns null rather than throwing NoSuchElementException.
        if(position < count)
            return ((Object) (names.getValueAt(position++)));
        else
            return null;
    }

    public boolean hasMoreStrings()
    {
        return hasMoreElements();
    }

    public String nextString()
    {
        return (String)nextElement();
    }

    NameEnumerator(ValueList names)
    {
        this.names = names;
        position = 0;
        count = names.size();
    }

    private ValueList names;
    private int position;
    private int count;
}
