package com.quavera.fmpdb;

/**
 * Buffer of field values for one record. A repeating field holds
 * an array of values, a single value is held as a string.
 */
final class FieldBuffer implements Cloneable {
  public static final int ROW_INSERTED = 0;
  public static final int ROW_UPDATED = 1;
  public static final int ROW_DELETED = 2;
  public static final int ROW_UNCHANGED = 3;

  /** The record id. */
  private int recordId = 0;
  private int modId = 0;
  /** What was last done to the record: inserted, updated, deleted, or nothing. */
  private int rowState = ROW_UNCHANGED;
  /** The buffer values. */
  private Object[] values;

  /** Create a FieldBuffer with the given number of fields. */
  FieldBuffer(int fieldCount) {
    // One slot per field at index field-1. A slot is null, a String for one repetition, or a
    // String[] for several. recordId, modId and rowState are only stored here.
    values = new Object[fieldCount];
  }

  /** Create a FieldBuffer with the given number of fields and record id. */
  FieldBuffer(int fieldCount, int recordId) {
    this(fieldCount);
    this.recordId = recordId;
  }

  /** Get the record id. */
  int getRecordId() {
    return recordId;
  }
  
  /** Set the record id. */
  void setRecordId(int recordId) {
    this.recordId = recordId;
  }
  
  /** Get the mod id. */
  int getModId() {
    return modId;
  }
  
  /** Set the mod id. */
  void setModId(int modId) {
    this.modId = modId;
  }
  
  /** Get the row state. */
  int getRowState() {
    return rowState;
  }
  
  /** Set the row state. */
  void setRowState(int rowState) {
    this.rowState = rowState;
  }
  
  /** Clear all values. */
  void clear() {
    for(int i = 0; i < values.length; i++)
      values[i] = null;
  }

  /**
   * Get the value for a field.
   * @param field The field number>=1.
   * @param repeat The repetition number>=1.
   * @return The value.
   */
	String getValue(int field, int repeat) throws FMPException {
    if((field <= 0) || (field > values.length))
      throw new FMPException(FMPError.FIELD_NOT_FOUND);
    // Field numbers are 1-based.
    field--;
    Object value = values[field];
    if(value == null)
      return null;
    // A plain String answers only repeat 1. An array is indexed at repeat-1; a repeat beyond what
    // was set is null.
    if(value instanceof String)
      return (repeat == 1) ? (String)value : null;
    return (repeat <= ((String[])value).length) ? ((String[])value)[repeat - 1] : null;
  }
  
  /**
   * Get all values for a field.
   * @param field The field number>=1.
   * @return Values for the field. If there are no values, returns null.
   */
  String[] getValues(int field) throws FMPException {
    if((field <= 0) || (field > values.length))
      throw new FMPException(FMPError.FIELD_NOT_FOUND);
    field--;
    Object value = values[field];
    if(value == null)
      return null;
    if(value instanceof String) {
      String ret[] = new String[1];
      ret[0] = (String)value;
      return ret;
    }
    return (String[])value;
  }
  
  /**
   * Get number of repetitions for a field. Returns at least 1.
   * @param field The field number>=1.
   * @return The number of repetitions.
   */
  int getValueCount(int field) throws FMPException {
    if((field <= 0) || (field > values.length))
      throw new FMPException(FMPError.FIELD_NOT_FOUND);
    field--;
    Object value = values[field];
    // An empty slot counts as one repetition, so callers always have at least one position to
    // read.
    if(value == null)
      return 1;
    if(value instanceof String)
      return 1;
    return ((String[])value).length;
  }

  /**
   * Set the value of a field repetition, growing the repetitions as needed.
   */
	void setValue(int field, int repeat, String value) throws FMPException {
		if((field <= 0) || (field > values.length))
      throw new FMPException(FMPError.FIELD_NOT_FOUND);
    field--; // Convert to array origin
		// Repeat 1 replaces a single value directly but writes slot 0 of an array, so the array
		// form is kept.
		if(repeat == 1) {
      if((values[field] == null) || (values[field] instanceof String))
        values[field] = value;
      else
        ((String[])values[field])[0] = value;
    }
    else {
      // Promotes a single value to an array of exactly repeat entries, with the old value at index
      // 0. For example, "a" set at repeat 3 to "c" gives ["a", null, "c"].
      if((values[field] == null) || (values[field] instanceof String)) {
        String buffer[] = new String[repeat];
        buffer[0] = (String)values[field];
        values[field] = buffer;
      }
      else {
        // Grows to exactly repeat entries and never shrinks.
        if(((String[])values[field]).length < repeat) {
          String buffer[] = new String[repeat];
          System.arraycopy(values[field], 0, buffer, 0, ((String[])values[field]).length);
          values[field] = buffer;
        }
      }
      ((String[])values[field])[repeat - 1] = value;
    }
  }
  
  /**
   * Set the values of a field.
   * @param field Field number (>=1).
   * @param values List of values.
   */
  void setValues(int field, String values[]) throws FMPException {
		if((field <= 0) || (field > this.values.length))
      throw new FMPException(FMPError.FIELD_NOT_FOUND);
    // A one-element array is stored as a plain String, the same form setValue produces. Longer
    // arrays are stored by reference. An empty array gives a value count of 0.
    if(values.length == 1)
      this.values[field - 1] = values[0];
    else
      this.values[field - 1] = values;
  }
  
  /** Create a copy of this field buffer. */
  public synchronized Object clone() {
    // The copy is shallow. Repetition arrays are shared, so setting a repetition in one buffer
    // shows in the other until that array is regrown.
    FieldBuffer buffer = new FieldBuffer(values.length);
    System.arraycopy(values, 0, buffer.values, 0, values.length);
    buffer.recordId = recordId;
    buffer.modId = modId;
    buffer.rowState = rowState;
    return buffer;
  }
};
