/*
 * Converts between the field-type constants and java.sql.Types codes in both directions through
 * static methods. The mapping is not symmetric, since several SQL codes collapse into one field
 * type. For example, INTEGER maps to NUMBER, but NUMBER maps back to DOUBLE.
 */
package com.quavera.fmpdb;

import java.sql.Types;

/**
 * A class implementing methods to perform mapping between java.sql.Types
 * and the database's field types.
 */

public class FieldTypeMapper {
    /**
     * Package-private constructor; every method of the class is static.
     */
    FieldTypeMapper() {
    }

    /**
     * Matches through isSameType, so only the type code counts; a null type throws
     * NullPointerException.
     */
    public static final int toSqlType(FieldType type) {
        if (type.isSameType(FieldType.TEXT)) {
            return Types.LONGVARCHAR;
        }

        if (type.isSameType(FieldType.NUMBER)) {
            return Types.DOUBLE;
        }

        if (type.isSameType(FieldType.DATE)) {
            return Types.DATE;
        }

        if (type.isSameType(FieldType.TIME)) {
            return Types.TIME;
        }

        // Catch all for the container field type and any other field type.
        return Types.LONGVARBINARY;
    }

    /**
     * Any SQL code not listed, such as CHAR or TIMESTAMP, yields UNKNOWN.
     */
    public static final FieldType fromSqlType(int sqlType) {
        switch (sqlType) {
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
            return FieldType.CONTAINER;
        case Types.BIGINT:
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.REAL:
        case Types.SMALLINT:
        case Types.TINYINT:
            return FieldType.NUMBER;
        case Types.LONGVARCHAR:
        case Types.VARCHAR:

            return FieldType.TEXT;
        case Types.TIME:
            return FieldType.TIME;
        case Types.DATE:
            return FieldType.DATE;
        default:
            return FieldType.UNKNOWN;

        }
    }
}
