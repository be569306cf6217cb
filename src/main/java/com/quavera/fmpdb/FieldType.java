/*
 * Defines the field types (text, number, date, time, container and unknown) as shared instances,
 * each wrapping an integer code. From that code it derives a display name, a size hint, a storage
 * length and a display length. fromName maps a name back to one of the shared instances, and
 * isSameType compares two types by code alone.
 */
package com.quavera.fmpdb;

public class FieldType {
    /**
     * Fixed at construction; every method below switches on it or compares it.
     */
    private int typeCode;

    private static final int TEXT_CODE = 0;
    private static final int NUMBER_CODE = 1;
    private static final int DATE_CODE = 2;
    private static final int TIME_CODE = 3;
    private static final int CONTAINER_CODE = 4;
    private static final int UNKNOWN_CODE = -1;

    private static final String TEXT_NAME = "TEXT";
    private static final String NUMBER_NAME = "NUMBER";
    private static final String DATE_NAME = "DATE";
    private static final String TIME_NAME = "TIME";
    private static final String CONTAINER_NAME = "CONTAINER";
    private static final String UNKNOWN_NAME = "UNKNOWN";

    // Declare the static FieldType objects...
    public static final FieldType TEXT = new FieldType(TEXT_CODE);
    public static final FieldType NUMBER = new FieldType(NUMBER_CODE);
    public static final FieldType DATE = new FieldType(DATE_CODE);
    public static final FieldType TIME = new FieldType(TIME_CODE);
    public static final FieldType CONTAINER = new FieldType(CONTAINER_CODE);
    public static final FieldType UNKNOWN = new FieldType(UNKNOWN_CODE);

    /**
     * Any code outside the five known ones falls to the default and yields "UNKNOWN". That covers
     * -1 for UNKNOWN and any other code passed to the package-private constructor.
     */
    public final String toString() {
        String name = null;
        switch (typeCode) {
        case TEXT_CODE:
            name = TEXT_NAME;
            break;
        case NUMBER_CODE:
            name = NUMBER_NAME;
            break;
        case DATE_CODE:
            name = DATE_NAME;
            break;
        case TIME_CODE:
            name = TIME_NAME;
            break;
        case CONTAINER_CODE:
            name = CONTAINER_NAME;
            break;
        default:
            name = UNKNOWN_NAME;
        }
        return name;
    }

    /**
     * Package-private, so code outside this package can use only the six shared constants; the
     * code passed in is not checked against the known values.
     */
    FieldType(int code) {
        typeCode = code;
    }

    /**
     * Returns 254 for NUMBER and 0 for every other type.
     */
    public final int getSizeHint() {
        return (typeCode == NUMBER_CODE ? 254 : 0);
    }

    /**
     * Compares codes only, so two distinct objects built with the same code count as the same
     * type; a null argument throws NullPointerException.
     */
    public final boolean isSameType(FieldType fmType) {
        return typeCode == fmType.typeCode;
    }

    /**
     * Matching ignores case, so "text" and "Text" both give TEXT. Any unmatched string gives
     * UNKNOWN, and a null name throws NullPointerException.
     */
    public final static FieldType fromName(String typeName) {
        if (typeName.equalsIgnoreCase(TEXT_NAME)) {
            return TEXT;
        } else if (typeName.equalsIgnoreCase(NUMBER_NAME)) {
            return NUMBER;
        } else if (typeName.equalsIgnoreCase(DATE_NAME)) {
            return DATE;
        } else if (typeName.equalsIgnoreCase(TIME_NAME)) {
            return TIME;
        } else if (typeName.equalsIgnoreCase(CONTAINER_NAME)) {
            return CONTAINER;
        } else {
            return UNKNOWN;
        }
    }

    /**
     * TEXT gets 64000; NUMBER, DATE and TIME share 255; CONTAINER falls to the default of 0, as
     * UNKNOWN does.
     */
    public final int getStorageLength() {
        int length = 0;
        switch (typeCode) {
        case TEXT_CODE:
            length = 64000;
            break;
        case NUMBER_CODE:
        case DATE_CODE:
        case TIME_CODE:
            length = 255;
            break;
        default:
            length = 0;
        }
        return length;
    }

    /**
     * Unlike getStorageLength, NUMBER gets 15 here and CONTAINER gets Integer.MAX_VALUE, while
     * UNKNOWN stays 0.
     */
    public final int getMaxDisplayLength() {
        int length = 0;
        switch (typeCode) {
        case TEXT_CODE:
            length = 64000;
            break;
        case NUMBER_CODE:
            length = 15;
            break;
        case DATE_CODE:
        case TIME_CODE:
            length = 255;
            break;
        case CONTAINER_CODE:
            length = Integer.MAX_VALUE;
            break;
        default:
            length = 0;
        }
        return length;
    }
}
