/*
 * Defines a tableless one-column layout whose only field is the text field CATALOG.
 */
package com.quavera.fmpdb;

class CatalogDefinitionList extends FieldCollection
{

	CatalogDefinitionList()
    {
        setTableName("");
        // Position 1 is the only column, so result sets built on this layout have exactly one
        // field.
        addField(1, new FieldDefinition("CATALOG", FieldType.TEXT, false, 1));
    }

}
