/*
 * Describes one field placed on a layout: its name, how it is shown and the name of the value list
 * it uses, if any.
 */
package com.quavera.fmpdb;

public class FMPLayoutField implements FMPLayoutItem {
  public static final int POPUP_LIST = 0;
  public static final int POPUP_MENU = 1;
  public static final int CHECKBOX = 2;
  public static final int RADIO_BUTTONS = 3;
  public static final int SCROLL_TEXT = 4;
  public static final int SELECTION_LIST = 5;
  public static final int EDIT_TEXT = 6;

  private String name;
  private int style;
  private String valueList;

  /**
   * A new field starts as EDIT_TEXT with no value list; the package-private setters change these
   * after creation.
   */
  FMPLayoutField(String name) {
    style = EDIT_TEXT;
    valueList = null;
    this.name = name;
  }

  public int getStyle() { return style; }
  void setStyle(int style) { this.style = style; }
  public String getValueList() { return valueList; }
  void setValueList(String value) { valueList = value; }
  public String getName() { return name; }
}
