/*
 * Event handler for a streaming XML parser that turns a layout description into an
 * FMPLayoutMetaData holding its fields and any value lists. startElement reads attributes from a
 * table that attribute() fills, so each element's attributes must arrive before its start event.
 * charData keeps the latest text, which endElement stores into the open field, value list or error
 * code. After parsing, the collected value lists are attached to the layout, and any exception
 * leaves getLayoutMetaData returning null.
 */
package com.quavera.fmpdb;

import app.store.XmlHandler;
import store.XmlParser;
import app.store.XmlParseException;

import java.io.InputStream;
import java.util.Hashtable;

class FmLayoutParser implements XmlHandler {
    private ValueListCollection valueLists;
    /**
     * The value list being built between a VALUELIST start and end; each VALUE end appends its
     * text to it.
     */
    private ValueList currentValueList;
    private FMPLayoutMetaData layoutMetaData;
    /**
     * Created at each FIELD start and given its style and value list by a STYLE element before the
     * FIELD end adds it to the layout.
     */
    private FMPLayoutField currentField;
    /**
     * Attributes of the element about to start, keyed by attribute name; emptied at the end of
     * each startElement.
     */
    private Hashtable attributes;
    /**
     * Text of the most recent character chunk; reset to null at each element start, so an element
     * without text gives null.
     */
    private String currentText;
    private String databaseName;
    private String dateFormat;
    private String timeFormat;
    /**
     * Stays 0 unless an ERRORCODE element supplies a value.
     */
    private int errorCode = 0;

    public void ignorableWhitespace(char[] ch, int start, int length) throws Exception {
    }

    /**
     * Builds a new XmlParser for each call, with this object as handler. Value lists are attached
     * only when both a LAYOUT and a VALUELISTS element were seen. Any exception nulls the layout
     * before being rethrown, so a failed parse leaves no partial metadata to fetch.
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

    /**
     * Dispatches on the exact, case-sensitive tag name; unlisted tags still clear the buffered
     * attributes and the current text.
     */
    public void startElement(String tag) throws Exception {
        if (tag.equals("FIELD")) {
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
        // Clearing here keeps one element's attributes from carrying over to the next element.
        attributes.clear();
        currentText = null;
    }

    public void startDocument() throws Exception {
    }

    /**
     * FIELD and VALUELIST ends hand the finished object to its container, VALUE adds text to the
     * open list, and ERRORCODE sets the error code.
     */
    public void endElement(String tag) throws Exception {
        if (tag.equals("FIELD")) {
            layoutMetaData.addItem(currentField);
        } else if (tag.equals("VALUE")) {
            currentValueList.addValue(currentText);
        } else if (tag.equals("VALUELIST")) {
            valueLists.addValueList(currentValueList);
        } else if (tag.equals("ERRORCODE")) {
            // Null text, or text that is not a decimal integer, makes Integer.valueOf throw
            // NumberFormatException, which aborts the parse.
            errorCode = parseInt(currentText);
        }
    }


    /**
     * The attribute table must exist before the first attribute event arrives.
     */
    FmLayoutParser() {
        attributes = new Hashtable();
    }

    public int getErrorCode() {
        return errorCode;
    }

    private int parseInt(String s) {
        return Integer.valueOf(s).intValue();
    }

    public Object resolveEntity(String publicId, String systemId) throws Exception {
        return null;
    }

    public void doctypeDecl(String name, String publicId, String systemId) throws Exception {
    }

    /**
     * Each call replaces the previous text, so text split over several calls keeps only its last
     * piece.
     */
    public void charData(char[] ch, int start, int length) throws Exception {
        currentText = new String(ch, start, length);
    }

    public void endDocument() throws Exception {
    }

    /**
     * Matches exact upper-case style names, and a null or unlisted name falls back to EDIT_TEXT.
     * For example, "RADIOBUTTONS" gives RADIO_BUTTONS, while "radiobuttons" gives EDIT_TEXT.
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

    public void startExternalEntity(String systemId) throws Exception {
    }

    public void endExternalEntity(String systemId) throws Exception {
    }

    public void attribute(String name, String value, boolean isSpecified) throws Exception {
        attributes.put(name, value);
    }

    /**
     * Turns every parser error into an XmlParseException, which stops parsing and reaches the
     * catch in parse().
     */
    public void error(String message, String systemId, int line, int column) throws Exception {
        throw new XmlParseException(message, systemId, line, column);
    }

    public void processingInstruction(String target, String data) throws Exception {
    }

}
