/*
 * Declares read access to a layout's metadata: the layout name, its date and time formats, and,
 * per field position, the name, alias, type, type name, table, maximum repeat and empty-ok flag.
 * It also looks up a position by field name and gives the field count, and any of these methods
 * may throw FMPException.
 */
package com.quavera.fmpdb;

/**
 * This object stores detailed information about a FileMaker layout.
 */

public interface FieldMetaData
{
	
public String getLayoutName()
			throws FMPException;


public FieldType getFieldType(int position)
        throws FMPException;

public String getTableName(int position)
    throws FMPException;


public String getDateFormat()
    throws FMPException;

public String getTimeFormat()
    throws FMPException;


public String getFieldAlias(int position)
    throws FMPException;

public String getFieldTypeName(int position)
    throws FMPException;


public int getFieldMaxRepeat(int position)
    throws FMPException;

public String getFieldName(int position)
        throws FMPException;

public int getFieldIndex(String name)
        throws FMPException;

public int getFieldCount()
		throws FMPException;


public boolean isFieldEmptyOk(int position)
    throws FMPException;

}
