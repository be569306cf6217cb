/*
 * Builds a locally filled result with one row whose CATALOG field holds the given value and which
 * has no command behind it.
 */
package com.quavera.fmpdb;

class SingleFieldResult extends RecordSet
{
	SingleFieldResult(String value)
		  throws FMPException
	{
		super(null, new CatalogDefinitionList());
	    setTotalRowCount(1);
	    setErrorCode(0);
	    beginRows();
	    setText(1, 1, value);
	    setRecordId(0);
	    appendNewRecord();
	    endRows();
	}
}
