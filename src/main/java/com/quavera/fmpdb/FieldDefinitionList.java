/*
 * Defines a tableless four-column layout for listing fields: name, type and empty-ok are text at
 * positions 1 to 3, and maximum repeat is a number at position 4.
 */
package com.quavera.fmpdb;

class FieldDefinitionList extends FieldCollection
{
	FieldDefinitionList()
	{
	    setTableName("");
	    addField(1, new FieldDefinition("FIELD_NAME", FieldType.TEXT, false, 1));
	    addField(2, new FieldDefinition("TYPE", FieldType.TEXT, false, 1));
	    addField(3, new FieldDefinition("EMPTY_OK", FieldType.TEXT, false, 1));
	    addField(4, new FieldDefinition("MAX_REPEAT", FieldType.NUMBER, false, 1));
	}
}
