/*
 * Converts text field values into Java numbers, dates, times, streams and images. Every numeric
 * parser except parseByte first passes the text through normalizeNumber, which cuts it down to a
 * plain signed decimal string or to "1" or "0" for yes/no words. The result then goes to the
 * standard valueOf methods or the BigDecimal and BigInteger constructors. Their
 * NumberFormatException is rethrown as FMPException with INVALID_NUMBER, while date and time parse
 * failures become INVALID_DATE or INVALID_TIME. The class holds no state; every member apart from
 * the protected constructor is static.
 */
package com.quavera.fmpdb;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TypeConverter {
    protected TypeConverter() {
        // nothing to initialize
    }

    /**
     * Keeps the digits in order, one decimal point and a leading sign, and drops every other
     * character, so "(1,234.50)" gives "-1234.50" and "1e5" gives "15".
     */
    private static final String normalizeNumber(String input)
            throws FMPException {
        int len;
        char cur;
        StringBuffer buf = new StringBuffer();
        boolean hadDigit = false;
        boolean hadDecimal = false;
        boolean hadSign = false;
        boolean hadSpace = false;
        String trim = input.trim();

        input = trim;

        len = input.length();
        for (int i = 0; i < len; i++) {
            cur = input.charAt(i);
            if (cur >= '0' && cur <= '9') {
                hadDigit = true;
                buf.append(cur);
            } else if (cur == '-' || cur == '(') {
                if (!hadDigit && !hadSign) {
                    hadSign = true;
                }
            } else if (cur == '.') {
                // Only the first point is kept, so "1.2.3" gives "1.23"; after a digit, a point
                // that follows whitespace is dropped, so "12 .5" gives "125".
                if (!hadDecimal) {
                    if (!hadDigit) {
                        buf.append(cur);
                        hadDecimal = true;
                    } else if (!hadSpace) {
                        buf.append(cur);
                        hadDecimal = true;
                    }
                }
            } else if (cur == ' ' || cur == '\t') {
                // Whitespace is never copied; it only affects how a later decimal point is
                // handled.
                hadSpace = true;
            }
        }

        if (hadDigit) {
            if (hadDigit && hadSign) {
                buf.insert(0, '-');
            }
        } else {
            // no digits: accept yes/true and no/false words; other text, empty text too, is 502
            cur = input.length() > 0 ? input.charAt(0) : ' ';
            // Only the first character is checked, so "Yes" gives "1" and "nope" gives "0".
            switch (cur) {
                case 't':
                case 'y':
                case 'T':
                case 'Y':
                    return "1";
                case 'f':
                case 'n':
                case 'F':
                case 'N':
                    return "0";
                default:
                    throw new FMPException(FMPError.INVALID_NUMBER, input);
            }
        }

        return buf.toString();
    }

    public static final boolean parseBoolean(String input) throws FMPException {
        // compareTo ignores scale, so "0.00" and "no" give false, while "0.4" and "yes" give true.
        return (parseDecimal(input, 254).compareTo(new BigDecimal(0.0d)) == 0) ? false
                : true;
    }

    public static final byte parseByte(String input) throws FMPException {
        byte rc;

        try {
            // The text is not normalized, so spaces, signs in parentheses or a decimal point make
            // it fail with INVALID_NUMBER.
            rc = Byte.valueOf(input).byteValue();
        } catch (NumberFormatException ex) {
            throw new FMPException(FMPError.INVALID_NUMBER, ex.getMessage());
        }

        return rc;
    }

    public static final short parseShort(String input) throws FMPException {
        short rc;

        try {
            // A fraction survives normalizing, so "1.5" is rejected rather than truncated, as are
            // values outside the short range.
            rc = Short.valueOf(normalizeNumber(input)).shortValue();
        } catch (NumberFormatException ex) {
            throw new FMPException(FMPError.INVALID_NUMBER, ex.getMessage());
        }

        return rc;
    }

    public static final int parseInt(String input) throws FMPException {
        int rc;

        try {
            // For example, " -1,000 " normalizes to "-1000" and parses to -1000.
            rc = Integer.valueOf(normalizeNumber(input)).intValue();
        } catch (NumberFormatException ex) {
            throw new FMPException(FMPError.INVALID_NUMBER, ex.getMessage());
        }

        return rc;
    }

    public static final long parseLong(String input) throws FMPException {
        long rc;

        try {
            rc = Long.valueOf(normalizeNumber(input)).longValue();
        } catch (NumberFormatException ex) {
            throw new FMPException(FMPError.INVALID_NUMBER, ex.getMessage());
        }

        return rc;
    }

    public static final BigDecimal parseDecimal(String input, int scale)
            throws FMPException {
        BigDecimal rc;

        // normalizeNumber can return forms such as ".5" or "5.", and BigDecimal accepts both.
        try {
            // More fraction digits than scale are rounded half up. For example, "1.25" at scale 1
            // gives 1.3.
            rc = new BigDecimal(normalizeNumber(input)).setScale(scale, RoundingMode.HALF_UP);
        } catch (NumberFormatException ex) {
            throw new FMPException(FMPError.INVALID_NUMBER, ex.getMessage());
        }

        return rc;
    }

    public static final BigInteger parseBigInteger(String input)
            throws FMPException {
        BigInteger rc;

        try {
            // BigInteger takes no decimal point, so "12.0" fails with INVALID_NUMBER.
            rc = new BigInteger(normalizeNumber(input));
        } catch (NumberFormatException ex) {
            throw new FMPException(FMPError.INVALID_NUMBER, ex.getMessage());
        }

        return rc;
    }

    public static final float parseFloat(String input) throws FMPException {
        float rc = 0.0f;

        try {
            // For example, "$1,234.5" normalizes to "1234.5" and gives 1234.5f.
            rc = Float.valueOf(normalizeNumber(input)).floatValue();
        } catch (NumberFormatException ex) {
            throw new FMPException(FMPError.INVALID_NUMBER, ex.getMessage());
        }

        return rc;
    }

    public static final double parseDouble(String input) throws FMPException {
        double rc;

        try {
            rc = Double.valueOf(normalizeNumber(input)).doubleValue();
        } catch (NumberFormatException ex) {
            throw new FMPException(FMPError.INVALID_NUMBER, ex.getMessage());
        }

        return rc;
    }

    public static final InputStream toUnicodeStream(String input)
            throws FMPException {
        InputStream rc;
        byte bytes[];

        try {
            // UTF-16 big-endian with no byte order mark, so "AB" becomes 4 bytes.
            bytes = input.getBytes("UnicodeBigUnmarked");
            rc = new ByteArrayInputStream(bytes);
        } catch (UnsupportedEncodingException ex) {
            throw new FMPException(FMPError.UNAVAILABLE_COMMAND, ex
                    .getMessage());
        }

        return rc;
    }

    public static final InputStream toAsciiStream(String input)
            throws FMPException {
        InputStream rc;
        byte bytes[];

        try {
            // Characters outside ASCII are not rejected; getBytes swaps in the charset's
            // replacement byte.
            bytes = input.getBytes("ASCII");
            rc = new ByteArrayInputStream(bytes);
        } catch (UnsupportedEncodingException ex) {
            throw new FMPException(FMPError.UNAVAILABLE_COMMAND, ex
                    .getMessage());
        }

        return rc;
    }

    public static final InputStream toStream(String input)
            throws FMPException {
        // The default stream uses the same UTF-16 form as toUnicodeStream.
        return toUnicodeStream(input);
    }

    public static final byte[] toBytes(String input) {
        byte b[] = null;
        if (input != null) {
            // Uses the platform default charset; null input gives null instead of an empty array.
            b = input.getBytes();
        }
        return b;
    }

    public static final Time parseTime(String input, String pattern)
            throws FMPException {
        Time rc;
        try {
            // A new formatter is made on each call, so no formatter is shared between threads;
            // parse(String) may stop before the end of the text without failing.
            SimpleDateFormat form = new SimpleDateFormat(pattern);
            java.util.Date dt = form.parse(input);
            rc = new Time(dt.getTime());
        } catch (ParseException ex) {
            throw new FMPException(FMPError.INVALID_TIME, ex.getMessage());
        }
        return rc;
    }

    public static final Date parseDate(String input, String pattern)
            throws FMPException {
        Date rc;
        try {
            // The full parsed instant is kept, including any time of day the pattern reads.
            SimpleDateFormat form = new SimpleDateFormat(pattern);
            long millis = form.parse(input).getTime();
            rc = new Date(millis);
        } catch (ParseException ex) {
            throw new FMPException(FMPError.INVALID_DATE, ex.getMessage());
        }
        return rc;
    }

    // Utility functions for reading in Image field data

    public static final Image readImage(InputStream strm) throws FMPException {
        Image im = null;
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            // The whole stream is read into memory in chunks of 2048 bytes before any decoding
            // starts.
            byte buffer[] = new byte[2048];
            int size;

            in = new BufferedInputStream(strm);
            out = new ByteArrayOutputStream();
            while ((size = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, size);
            }
            byte bytes[] = out.toByteArray();
            Toolkit t = Toolkit.getDefaultToolkit();
            // Toolkit.createImage decodes the collected bytes as a whole image file.
            im = t.createImage(bytes);
        } catch (IOException cex) {
            throw new FMPException(FMPError.UNAVAILABLE_COMMAND, cex
                    .getMessage());
        } finally {
            try {
                if (in != null) {
                    // Closing the BufferedInputStream also closes the stream the caller passed in.
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException cex) {
                // ignore since processing already complete
            }
        }

        return im;
    }
}
