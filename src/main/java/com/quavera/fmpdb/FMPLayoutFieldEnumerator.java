/*
 * Enumerates only the FMPLayoutField items of a layout, skipping other item kinds, by finding the
 * next field one step ahead.
 */
package com.quavera.fmpdb;

import java.util.Enumeration;

public class FMPLayoutFieldEnumerator implements Enumeration {
  private int index;
  private FMPLayoutMetaData metaData;
  /**
   * The next field to hand out, or null once no field remains; hasMoreElements only tests this.
   */
  private FMPLayoutField pending;
  
  public Object nextElement() { return nextField(); }

  public FMPLayoutFieldEnumerator(FMPLayoutMetaData metaData) {
    index = -1;
    this.metaData = null;
    pending = null;
    this.metaData = metaData;
    pending = findNextField();
  }

  /**
   * Scans from the item after index; with items field, other, field, index moves from -1 to 0 and
   * then to 2.
   */
  private FMPLayoutField findNextField() {
    int count = metaData.getItemCount();
    for(int i = index + 1; i < count; i++) {
      FMPLayoutItem item = metaData.getItemAt(i);
      if(item instanceof FMPLayoutField) {
        index = i;
        return (FMPLayoutField)item;
      }
    }

    return null;
  }

  public boolean hasMoreElements() {
    if(pending != null)
      return true;
    else
      return false;
  }
  
  public boolean hasMoreFields() {
    return hasMoreElements();
  }

  /**
   * After the last field this returns null rather than throwing.
   */
  public FMPLayoutField nextField() {
    FMPLayoutField field = pending;
    pending = findNextField();
    return field;
  }
}
