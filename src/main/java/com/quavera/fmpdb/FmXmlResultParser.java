/*
 * Event handler that turns an XML query result into a RecordSet plus its FieldCollection metadata.
 * METADATA and its FIELD children fix which result column each incoming field fills, and RESULTSET
 * creates the record set. Each ROW, COL and DATA then writes values through setText, counting
 * columns and repetitions, and each ROW end appends the record. Before parsing, resetColumnState
 * finds any requested record id, mod id and all-columns entries, which shape the column numbering.
 * parse then copies the error code, database name, formats and layout onto the results, and
 * interrupting the calling thread stops the parse.
 */
package com.quavera.fmpdb;

import app.store.XmlHandler;
import store.XmlParser;
import app.store.XmlParseException;

import app.lexer.Identifier;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses an XML query result into a result set and its metadata.
 */

class FmXmlResultParser implements XmlHandler {
    private FMPCommand command;
    private RecordSet resultSet;
    private FieldCollection metadata;
    private Hashtable attributes;
    /**
     * Column names the caller asked for, in result-column order; null means every field is taken
     * in document order.
     */
    private String[] requestedFields;

    /**
     * 1-based position of the COL being read within the current ROW; minus one, it indexes
     * columnIds.
     */
    private int currentColumn;
    private String currentText;
    private String databaseName;
    private String layoutName;
    private String dateFormat;
    private String timeFormat;
    /**
     * Stays -1 unless an ERRORCODE element arrives; copied onto the record set after parsing.
     */
    private int errorCode = -1;
    private int recordId;
    private int modId;
    /**
     * Column ids collected while METADATA is open, one per FIELD in document order; turned into
     * columnIds at the METADATA end and then set to null.
     */
    private Vector pendingColumnIds;
    /**
     * Maps the n-th COL of a row, at index n-1, to its result column id.
     */
    private int[] columnIds;
    /**
     * This field and the next two hold the 1-based positions of the mod id, record id and
     * all-columns entries in requestedFields, or 0 when not requested.
     */
    private int modIdColumn = 0;
    private int recordIdColumn = 0;
    private int repeatColumn = 0;
    /**
     * When an all-columns entry is present, this counts the requested entries before it. It is
     * added to each arriving field's number, so the expanded fields start at that entry's
     * position.
     */
    private int columnOffset = 0;
    /**
     * Repetition number within the current COL, advanced at each DATA end.
     */
    private int currentRow = 0;
    /**
     * Taken from the command's max field size; 0 turns truncation off.
     */
    private int maxTextLength = 0;
    /**
     * The thread running parse, checked for interruption at each element start other than COL and
     * DATA.
     */
    private Thread parsingThread = null;

    /**
     * Maps the XML field type name, compared case-sensitively. An unknown type raises FMPException
     * 507 with that name.
     */
    private FieldType parseFieldType(String fmpType) throws FMPException {
        if (fmpType.equals("TEXT")) {
            return FieldType.TEXT;
        } else if (fmpType.equals("NUMBER")) {
            return FieldType.NUMBER;
        } else if (fmpType.equals("DATE")) {
            return FieldType.DATE;
        } else if (fmpType.equals("TIME")) {
            return FieldType.TIME;
        } else if (fmpType.equals("CONTAINER")) {
            return FieldType.CONTAINER;
        } else {
            throw new FMPException(FMPError.NOT_VALID_VALUE, fmpType);
        }
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws Exception {
    }

    /**
     * Resets the result, error code and column positions so one instance can parse again, then
     * runs the XML parser on this thread. If no RESULTSET element appeared, the return value is
     * null and nothing is copied onto the metadata. Each metadata value is copied only when
     * non-null.
     */
    FmpResultSource parse(String systemId, InputStream input) throws InterruptedException, Exception {
        parsingThread = Thread.currentThread();
        resultSet = null;
        errorCode = -1;
        resetColumnState();
        XmlParser parser = new XmlParser();
        parser.setHandler(this);
        parser.parse(systemId, null, input, null);
        if (resultSet != null) {
            resultSet.setErrorCode(errorCode);
            resultSet.endRows();
            if (metadata != null) {
                if (databaseName != null) {
                    metadata.setTableName(databaseName);
                }
                if (dateFormat != null) {
                    metadata.setDateFormat(dateFormat);
                }
                if (timeFormat != null) {
                    metadata.setTimeFormat(timeFormat);
                }
                if (layoutName != null) {
                    metadata.setLayoutName(layoutName);
                }
            }
        }
        return resultSet;
    }

    /**
     * The interrupt check and the attribute clearing run for every tag except COL and DATA, so an
     * interrupt takes effect at the next ROW or other structural element.
     */
    public void startElement(String tag) throws Exception {
        if (tag.equals("COL") || tag.equals("DATA")) {
            // attributes are kept for COL and DATA
        } else {
            if (parsingThread.isInterrupted()) {
                throw new InterruptedException();
            }
            // Each ROW restarts at column 1. RECORDID and MODID must be decimal integers, or
            // parseInt throws. When those columns were requested, the raw attribute text is
            // written as repetition 1.
            if (tag.equals("ROW")) {
                currentColumn = 1;
                currentRow = 0;
                recordId = parseInt((String) attributes.get("RECORDID"));
                modId = parseInt((String) attributes.get("MODID"));
                if (recordIdColumn > 0) {
                    resultSet.setText(recordIdColumn, 1, (String) attributes.get("RECORDID"));
                }
                if (modIdColumn > 0) {
                    resultSet.setText(modIdColumn, 1, (String) attributes.get("MODID"));
                }
            } else if (tag.equals("FIELD")) {
                int index;
                String name = (String) attributes.get("NAME");
                // Without a requested list, or with an all-columns entry, fields are numbered by
                // arrival, so with columnOffset 2 the first FIELD gets 0+1+2 = 3. Otherwise the
                // field takes the position of its name in requestedFields, or 0 when the name is
                // not there.
                if (requestedFields == null || repeatColumn > 0) {
                    index = pendingColumnIds.size() + 1 + columnOffset;
                } else {
                    index = findColumnIndex(name);
                }
                // EMPTYOK is read as yes or no, and MAXREPEAT must be an integer; an unknown TYPE
                // raises FMPException through parseFieldType.
                FieldDefinition field = new FieldDefinition((String) attributes.get("NAME"), parseFieldType((String) attributes.get("TYPE")), parseYesNo((String) attributes.get("EMPTYOK")), parseInt((String) attributes.get("MAXREPEAT")));
                metadata.addField(index, field);
                // This order must match the order of COL elements inside each ROW, since columnIds
                // is indexed by COL position.
                pendingColumnIds.addElement(new Integer(index));
            } else if (tag.equals("RESULTSET")) {
                // The record set is built with the current metadata, so a METADATA element must
                // come before RESULTSET; FOUND must be an integer.
                resultSet = new RecordSet(command, metadata);
                resultSet.setTotalRowCount(parseInt((String) attributes.get("FOUND")));
                resultSet.beginRows();
            } else if (tag.equals("METADATA")) {
                metadata = new FieldCollection();
                pendingColumnIds = new Vector();
            } else if (tag.equals("DATABASE")) {
                databaseName = (String) attributes.get("NAME");
                dateFormat = (String) attributes.get("DATEFORMAT");
                timeFormat = (String) attributes.get("TIMEFORMAT");
                layoutName = (String) attributes.get("LAYOUT");
            }
            attributes.clear();
        }
        currentText = null;
    }

    public void startDocument() throws Exception {
    }

    public void endElement(String tag) throws Exception {
        if (tag.equals("DATA")) {
            // A COL position beyond the number of FIELD elements throws
            // ArrayIndexOutOfBoundsException.
            int columnId = columnIds[currentColumn - 1];
            // Repetitions are 1-based: the first DATA in a COL becomes repetition 1.
            currentRow++;
            // A maxTextLength that is not 0 cuts the values of TEXT fields only.
            if (maxTextLength > 0 && currentText != null && currentText.length() > maxTextLength
                    && metadata.getFieldType(columnId) == FieldType.TEXT) {
                currentText = currentText.substring(0, maxTextLength);
            }
            // An empty DATA element stores null, because currentText was reset at its start.
            resultSet.setText(columnId, currentRow, currentText);
        } else if (tag.equals("COL")) {
            // Restarting at 0 lets the next DATA end increment to repetition 1 for the new column.
            currentColumn++;
            currentRow = 0;
        } else if (tag.equals("ROW")) {
            // MODID and RECORDID are already in their columns.
            resultSet.setRecordId(recordId);
            resultSet.setModId(modId);
            resultSet.appendNewRecord();
        } else if (tag.equals("METADATA")) {
            columnIds = new int[pendingColumnIds.size()];
            for (int i = 0; i < columnIds.length; i++) {
                columnIds[i] = ((Integer) pendingColumnIds.elementAt(i)).intValue();
            }
            pendingColumnIds = null;
            // Counts the fields before the record id and mod id columns are added.
            int columnCount = metadata.getFieldCount();
            if (recordIdColumn > 0) {
                // A record id requested after the all-columns entry is moved past the expanded
                // fields. For example, take a request list with all-columns first and record id
                // third, so repeatColumn is 1 and recordIdColumn is 3. With 5 fields,
                // recordIdColumn becomes 5 + 0 + 2 = 7.
                if (repeatColumn > 0 && repeatColumn < recordIdColumn) {
                    recordIdColumn = columnCount + (repeatColumn - 1) + (recordIdColumn - repeatColumn);
                }
                FieldDefinition field = new FieldDefinition(Identifier.RECORDID.getName(), FieldType.NUMBER, false, 1);
                metadata.addField(recordIdColumn, field);
            }
            if (modIdColumn > 0) {
                // The same adjustment for the mod id position.
                if (repeatColumn > 0 && repeatColumn < modIdColumn) {
                    modIdColumn = columnCount + (repeatColumn - 1) + (modIdColumn - repeatColumn);
                }
                FieldDefinition field = new FieldDefinition(Identifier.MODID.getName(), FieldType.NUMBER, false, 1);
                metadata.addField(modIdColumn, field);
            }
        } else if (tag.equals("ERRORCODE")) {
            errorCode = parseInt(currentText);
        }
    }

    /**
     * getMaxFieldSize may throw FMPException, which the constructor passes on.
     */
    FmXmlResultParser(FMPCommand command, String[] requestedFields) throws FMPException {
        this.command = command;
        this.maxTextLength = command.getMaxFieldSize();
        this.requestedFields = requestedFields;
        attributes = new Hashtable();
    }

    /**
     * A null or non-numeric string throws NumberFormatException, which aborts the parse.
     */
    private int parseInt(String s) {
        return Integer.valueOf(s).intValue();
    }

    public Object resolveEntity(String publicId, String systemId) throws Exception {
        return null;
    }

    public void doctypeDecl(String name, String publicId, String systemId) throws Exception {
    }

    /**
     * Keeps only the last chunk of characters delivered. Text split across several calls keeps
     * only its final piece.
     */
    public void charData(char[] ch, int start, int length) throws Exception {
        // Each call replaces currentText outright.
        currentText = new String(ch, start, length);
    }

    public void endDocument() throws Exception {
    }

    /**
     * YES or TRUE in any case gives true and anything else gives false; a null argument throws
     * NullPointerException.
     */
    private boolean parseYesNo(String s) {
        if (s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("TRUE")) {
            return true;
        } else {
            return false;
        }
    }

    public void startExternalEntity(String systemId) throws Exception {
    }

    /**
     * Scans requestedFields once, ignoring case, and records the 1-based positions of the record
     * id, all-columns and mod id entries. If a name occurs twice, the later position wins.
     * columnOffset is set only when an all-columns entry exists.
     */
    private void resetColumnState() {
        modIdColumn = 0;
        recordIdColumn = 0;
        repeatColumn = 0;
        if (requestedFields != null) {
            String modidField = Identifier.MODID.getName();
            String recordidField = Identifier.RECORDID.getName();
            String allColumnsField = Identifier.ALL_COLUMNS.getName();
            for (int i = 0; i < requestedFields.length; i++) {
                if (requestedFields[i].equalsIgnoreCase(recordidField)) {
                    recordIdColumn = i + 1;
                } else if (requestedFields[i].equalsIgnoreCase(allColumnsField)) {
                    repeatColumn = i + 1;
                } else if (requestedFields[i].equalsIgnoreCase(modidField)) {
                    modIdColumn = i + 1;
                }
            }
            if (repeatColumn > 0) {
                columnOffset = repeatColumn - 1;
            }
        }
    }

    public void endExternalEntity(String systemId) throws Exception {
    }

    public void attribute(String name, String value, boolean isSpecified) throws Exception {
        attributes.put(name, value);
    }

    /**
     * Turns every parser error into an XmlParseException, which stops the parse and leaves parse()
     * by that exception.
     */
    public void error(String message, String systemId, int line, int column) throws Exception {
        throw new XmlParseException(message, systemId, line, column);
    }

    /**
     * Returns the first 1-based position of a case-insensitive match, or 0 when the name is not
     * requested or there is no list.
     */
    private int findColumnIndex(String name) {
        if (requestedFields != null) {
            int count = requestedFields.length;
            for (int i = 0; i < count; i++) {
                if (requestedFields[i].equalsIgnoreCase(name)) {
                    return i + 1;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    public void processingInstruction(String target, String data) throws Exception {
    }

}
