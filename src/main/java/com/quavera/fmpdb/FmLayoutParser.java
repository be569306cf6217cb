package com.quavera.fmpdb;

import app.store.RecordSink;
import store.XmlParser;
import app.store.DatabaseException;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Parser callback that builds layout metadata and its value lists from a layout XML response.
 */
class FmLayoutParser implements RecordSink {
    private ValueListCollection valueLists;
    private ValueList currentValueList;
    private FMPLayoutMetaData layoutMetaData;
    private FMPLayoutField currentField;
    private Hashtable attributes;
    private String currentText;
    private String databaseName;
    private String dateFormat;
    private String timeFormat;
    private int errorCode = 0;

    public void writeChars(char[] ch, int start, int length) throws Exception {
    }

    /**
     * On any failure the partial layout metadata is dropped before the exception is passed on.
     * Value lists are attached only when both a LAYOUT and a VALUELISTS element were seen.
     */
    void parse(String systemId, InputStream stream) throws Exception {
        try {
            XmlParser parser = new XmlParser();
            parser.setHandler(this);
            parser.parse(systemId, null, stream, null);
            if (layoutMetaData != null && valueLists != null) {
                layoutMetaData.setValueLists(valueLists);
            }
        } catch (Exception e) {
            layoutMetaData = null;
            throw e;
        }
    }

    public FMPLayoutMetaData getLayoutMetaData() {
        return this.layoutMetaData;
    }

    public void insertRow(String tag) throws Exception {
        if (tag.equals("FIELD")) {
            // STYLE and closing FIELD events assume they come inside a FIELD element; otherwise
            // currentField is null or stale.
            currentField = new FMPLayoutField((String) attributes.get("NAME"));
        } else if (tag.equals("STYLE")) {
            currentField.setStyle(parseFieldStyle((String) attributes.get("TYPE")));
            currentField.setValueList((String) attributes.get("VALUELIST"));
        } else if (tag.equals("VALUELIST")) {
            currentValueList = new ValueList((String) attributes.get("NAME"));
        } else if (tag.equals("VALUELISTS")) {
            valueLists = new ValueListCollection();
        } else if (tag.equals("LAYOUT")) {
            layoutMetaData = new FMPLayoutMetaData((String) attributes.get("NAME"));
        } else if (tag.equals("DATABASE")) {
            databaseName = (String) attributes.get("NAME");
            dateFormat = (String) attributes.get("DATEFORMAT");
            timeFormat = (String) attributes.get("TIMEFORMAT");
        }
        attributes.clear();
        currentText = null;
    }

    public void begin() throws Exception {
    }

    public void deleteRow(String tag) throws Exception {
        if (tag.equals("FIELD")) {
            layoutMetaData.addItem(currentField);
        } else if (tag.equals("VALUE")) {
            currentValueList.addValue(currentText);
        } else if (tag.equals("VALUELIST")) {
            valueLists.addValueList(currentValueList);
        } else if (tag.equals("ERRORCODE")) {
            errorCode = parseInt(currentText);
        }
    }


    FmLayoutParser() {
        attributes = new Hashtable();
    }

    public int getErrorCode() {
        return errorCode;
    }

    private int parseInt(String s) {
        return Integer.valueOf(s).intValue();
    }

    public Object fetchValue(String name, String field) throws Exception {
        return null;
    }

    public void updateField(String name, String field, String value) throws Exception {
    }

    /**
     * Only the last chunk of characters is kept, not appended to earlier ones.
     */
    public void appendChars(char[] ch, int start, int length) throws Exception {
        currentText = new String(ch, start, length);
    }

    public void commit() throws Exception {
    }

    /**
     * Maps a layout control type to a style code. Null or an unknown type falls back to 6, the
     * same code as EDITTEXT.
     */
    private int parseFieldStyle(String fmpView) {
        if (fmpView != null) {
            if (fmpView.equals("EDITTEXT")) {
                return FMPLayoutField.EDIT_TEXT;
            }
            if (fmpView.equals("POPUPLIST")) {
                return FMPLayoutField.POPUP_LIST;
            }
            if (fmpView.equals("POPUPMENU")) {
                return FMPLayoutField.POPUP_MENU;
            }
            if (fmpView.equals("CHECKBOX")) {
                return FMPLayoutField.CHECKBOX;
            }
            if (fmpView.equals("RADIOBUTTONS")) {
                return FMPLayoutField.RADIO_BUTTONS;
            }
            if (fmpView.equals("SCROLLTEXT")) {
                return FMPLayoutField.SCROLL_TEXT;
            }
            if (fmpView.equals("SELECTIONLIST")) {
                return FMPLayoutField.SELECTION_LIST;
            }
        }
        return FMPLayoutField.EDIT_TEXT;
    }

    public void openTable(String name) throws Exception {
    }

    public void dropTable(String name) throws Exception {
    }

    /**
     * Receives the current element's attributes from the XML parser.
     */
    public void createIndex(String name, String table, boolean unique) throws Exception {
        attributes.put(name, table);
    }

    public void addColumn(String name, String table, int type, int size) throws Exception {
        throw new DatabaseException(name, table, type, size);
    }

    public void renameColumn(String name, String newName) throws Exception {
    }

}
