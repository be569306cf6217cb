/*
 * Keeps the column definitions of a result. Each FieldDefinition can be found by its 1-based
 * column number or, ignoring case, by its name. One table name, layout name, date format and time
 * format apply to all columns. Name lookups go through a second table that maps the upper-cased
 * name to the column number.
 */
package com.quavera.fmpdb;

import java.util.Hashtable;

public class FieldCollection implements FieldMetaData {
  private String dateFormat;
  private String tableName;
  private String layoutName;
  private String timeFormat;
  /**
   * Maps an Integer column number to its FieldDefinition.
   */
  private Hashtable fieldsByIndex;
  /**
   * Maps an upper-cased field name to its Integer column number; it is filled only through
   * addField, so the two tables stay in step.
   */
  private Hashtable fieldsByName;
  private FmpResultSource resultSet;

  public FieldCollection() {
    fieldsByIndex = new Hashtable();
    fieldsByName = new Hashtable();
  }
  
  /**
   * Numbers the array's fields from 1, so fields[0] becomes column 1.
   */
  public FieldCollection(String tableName, FieldDefinition fields[]) {
    this();
    this.tableName = tableName;
    for(int i = 0; i < fields.length; i++)
      addField(i + 1, fields[i]);
  }
  
  public String getFieldName(int column) throws FMPException {
    return getFieldDef(column).getName();
  }
  
  public FieldType getFieldType(int column) throws FMPException {
    return getFieldDef(column).getType();
  }
  
  public String getFieldTypeName(int column) throws FMPException {
    return getFieldType(column).toString();
  }
  
  public void setTableName(String tableName) {
    this.tableName = tableName;
  }
  
  /**
   * After the range check, the same table name is returned for every column.
   */
  public String getTableName(int column) throws FMPException {
    if((column <= 0) || (column > getFieldCount()))
      throw new FMPException(FMPError.FIELD_NOT_FOUND, Integer.toString(column));
    return tableName;
  }
  
  void setLayoutName(String layoutName) {
    this.layoutName = layoutName;
  }
  
  public String getLayoutName() throws FMPException {
    return layoutName;
  }
  
  public String getFieldAlias(int column) throws FMPException {
    String alias;
    String fieldName = getFieldName(column);
    int i;
    // The alias is the relationship, the text before the first "::". For example, "Orders::Total"
    // gives "Orders". Without "::" the alias is null.
    if((i = fieldName.indexOf("::")) != -1)
      alias = fieldName.substring(0, i);
    else
      alias = null;
    return alias;
  }
  
  public boolean isFieldEmptyOk(int column) throws FMPException {
    return getFieldDef(column).isEmptyOk();
  }
  
  public String getDateFormat() throws FMPException {
    return dateFormat;
  }
  
  public int getFieldMaxRepeat(int column) throws FMPException {
    return getFieldDef(column).getMaxRepeat();
  }

  /**
   * Counts distinct column numbers. The range check in getTableName assumes columns run
   * 1..count without gaps.
   */
  public int getFieldCount() {
    return fieldsByIndex.size();
  }

  /**
   * An unknown column throws FIELD_NOT_FOUND with the column number as the detail.
   */
  public FieldDefinition getFieldDef(int column) throws FMPException {
    Object o;
    if((o = fieldsByIndex.get(new Integer(column))) != null)
      return (FieldDefinition)o;
    else
      throw new FMPException(FMPError.FIELD_NOT_FOUND, Integer.toString(column));
  }
  
  public void setDateFormat(String dateFormat) {
    this.dateFormat = dateFormat;
  }
  
  /**
   * Adding a column number again replaces its definition. A name already present, in any case, is
   * remapped to the new column, so a later duplicate name hides an earlier one from getFieldIndex.
   */
  public void addField(int column, FieldDefinition field) {
    fieldsByIndex.put(new Integer(column), field);
    fieldsByName.put(field.getName().toUpperCase(), new Integer(column));
  }

  /**
   * Both sides are upper-cased, so "name" finds a field that was added as "Name".
   */
  public int getFieldIndex(String fieldName) throws FMPException {
    String upper = fieldName.toUpperCase();
    Object o;
    if((o = fieldsByName.get(upper)) != null)
      return ((Integer)o).intValue();
    throw new FMPException(FMPError.FIELD_NOT_FOUND, fieldName);
  }
  
  public String getTimeFormat() throws FMPException {
    return timeFormat;
  }
  
  public void setTimeFormat(String timeFormat) {
    this.timeFormat = timeFormat;
  }

}
