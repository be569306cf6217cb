package com.quavera.fmpdb;

/**
 * This class implements a result set that contains a description of the result set. <p>
 */
class MetadataResultSet extends FmResultSet {
    /**
     * Builds a result set with one row per column of the source. Its four columns are name, type
     * name, empty-ok (YES/NO) and max repeat.
     */
    MetadataResultSet(FmpResultSource metadata) throws FmException {
        super(metadata.getConnection(), new MemoryMetadata());
        MetadataInfo info = metadata.getMetadata();
        int count = info.getCount();
        setFoundCount(count);
        setErrorCode(0);
        beginRows();
        for (int i = 1; i <= count; i++) {
            setText(1, 1, info.getName(i));
            setText(2, 1, info.getTypeName(i));
            if (info.isEmptyOk(i)) {
                setText(3, 1, "YES");
            } else {
                setText(3, 1, "NO");
            }
            setText(4, 1, Integer.toString(info.getMaxRepeat(i)));
            setRecordId(0);
            endRow();
        }
        endRows();
    }
}
