/*
 * Builds a record set describing another result's fields, with one row per field in field order.
 * Its four text columns hold the name, the type name, a YES or NO empty-allowed flag and the
 * maximum repetition count. All rows are filled in the constructor, each with record id 0, and the
 * total row count equals the field count.
 */
package com.quavera.fmpdb;

/**
 * This class implements a result set that contains a description of the result set. <p>
 */
class MetadataResultSet extends RecordSet {
    MetadataResultSet(FmpResultSource metadata) throws FMPException {
        super(metadata.getCommand(), new FieldDefinitionList());
        FieldMetaData info = metadata.getMetadata();
        int count = info.getFieldCount();
        setTotalRowCount(count);
        setErrorCode(0);
        beginRows();
        for (int i = 1; i <= count; i++) {
            // Writing repetition 1 of columns 1 to 4 and then calling appendNewRecord adds one
            // row; a source with 0 fields gives an empty set.
            setText(1, 1, info.getFieldName(i));
            setText(2, 1, info.getFieldTypeName(i));
            if (info.isFieldEmptyOk(i)) {
                setText(3, 1, "YES");
            } else {
                setText(3, 1, "NO");
            }
            setText(4, 1, Integer.toString(info.getFieldMaxRepeat(i)));
            setRecordId(0);
            appendNewRecord();
        }
        endRows();
    }
}
