package com.quavera.fmpdb;

/**
 * The FieldDefinition object stores meta data for one field in a layout.
 */
public class FieldDefinition
{
	/** 
		   * Constructs a field definition.
		   */
		  public FieldDefinition()
		  {
		  }
		  
		  /** 
		   * Constructs a field definition.
		   *
		   * @param name The name of the field
		   * @param type The type of the field
		   * @param emptyOK True indicates that the field may be empty.
		   * @param maxRepeat Maximum repeat count for the field
		   */
		  public FieldDefinition(String name, FieldType type, boolean emptyOK, int maxRepeat)
		  {
		    // Values are stored as given with no checks; every built-in definition list passes
		    // maxRepeat 1.
		    this.name = name;
		    this.type = type;
		    this.emptyOk = emptyOK;
		    this.maxRepeat = maxRepeat;
		  }
		  
		  /** 
		   * Sets the empty-ok flag for the field
		   * @param status True indicates that the field may be empty.
		   */
		  public void setEmptyOk(boolean status)
		  {
		    emptyOk = status;
		  }
		  
		  /** 
		   * Returns true if the field is empty-ok; false otherwise
		   *
		   * @return A boolean
		   */
		  public boolean isEmptyOk()
		  {
		    return emptyOk;
		  }
		  
		  /** 
		   * Sets the maximum repeat count
		   *
		   * @param value New repeat count
		   */
		  public void setMaxRepeat(int value)
		  {
		    maxRepeat = value;
		  }
		  
		  /** 
		   * Returns the maximum repeat count
		   *
		   * @return Integer representing the repeat count
		   */
		  public int getMaxRepeat()
		  {
		    return maxRepeat;
		  }
		  
		  /** 
		   * Sets name of the field.
		   *
		   * @param value New name for the field
		   */
		  public void setName(String value)
		  {
		    name = value;
		  }
		  
		  /** 
		   * Sets type of the field. 
		   *
		   * @param value Field type
		   */
		  public void setType(FieldType value)
		  {
		    
		    type = value;
		  }
		  
		  /** 
		   * Returns the name of the field.
		   *
		   * @return The name of the field
		   */
		  public String getName()
		  {
			    return name;
		  }
		  
		  /** 
		   * Returns the type of the field.
		   *
		   * @return The type of the field
		   */
		  public FieldType getType()
		  {
		    return type;
		  }
		  
		  /**
		   * The no-argument constructor leaves name and type null, emptyOk false and maxRepeat 0
		   * until the setters run.
		   */
		  private String name;
		  private FieldType type;
		  private boolean emptyOk;
		  private int maxRepeat;


}
