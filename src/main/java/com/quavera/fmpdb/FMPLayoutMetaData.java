/*
 * Holds a layout's items in the order they were added, together with its value lists, and answers
 * which value list a field uses and which values that list holds.
 */
package com.quavera.fmpdb;

import java.util.Enumeration;
import java.util.Vector;

public class FMPLayoutMetaData {
  private String layoutName;
  private Vector items;
  private ValueListCollection valueLists;

  FMPLayoutMetaData(String layoutName) {
    this.layoutName = layoutName;
    items = new Vector();
  }

  int getItemCount()
  {
    return items.size();
  }
  
  void addItem(FMPLayoutItem item) {
    items.addElement(item);
  }

  /**
   * The name match ignores case, and only the first matching field counts; the result is null when
   * no field matches or that field has no value list.
   */
  public String getColumnValueListName(String columnName) {
    Enumeration i = items.elements();
    String valueListName = null;
    while(i.hasMoreElements()) {
      FMPLayoutItem item = (FMPLayoutItem)i.nextElement();
      if(!(item instanceof FMPLayoutField))
        continue;
      FMPLayoutField field = (FMPLayoutField)item;
      if(field.getName().equalsIgnoreCase(columnName)) {
        valueListName = field.getValueList();
        break;
      }
    }

    return valueListName;
  }


  /**
   * Returns the list's values copied into a new array, or null when no value lists are set or none
   * has that name.
   */
  public String[] getValueListValues(String valueListName) {
    if(valueLists != null) {
      ValueList valueList = valueLists.findValueList(valueListName);
      if(valueList != null) {
        int count = valueList.size();
        String values[] = new String[count];
        for(int i = 0; i < count; i++)
          values[i] = valueList.getValueAt(i);
        return values;
      }
    }
    return null;
  }

  public String getLayoutName() { return layoutName; }
  
  void setValueLists(ValueListCollection valueLists) {
    this.valueLists = valueLists;
  }

  FMPLayoutItem getItemAt(int index) {
    return (FMPLayoutItem)items.elementAt(index);
  }

  public String getValueListName(int index) {
    return valueLists.getValueListAt(index).getName();
  }

  public int getValueListCount() {
    return valueLists.size();
  }
}
