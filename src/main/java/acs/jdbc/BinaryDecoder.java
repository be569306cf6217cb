/*
 * Turns raw column bytes into Java values, always reading the most significant byte first. readInt
 * and readShort build signed integers, readFloat and readDouble rebuild IEEE bit patterns, and
 * readBigDecimal applies a fixed scale of 4. A date is a signed four-byte count of days from
 * 1970-01-01. setDateFromDays calls adjustLeapDays to strip leap days, splits what is left into
 * year, month and day, and stores them in static fields. readDate or readTimestamp then reads
 * those fields back into a Timestamp. readTimestamp also fills the clock fields through
 * setTimeFromSeconds, using a second four-byte count.
 */
package acs.jdbc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;

/**
 * Decodes big-endian column values. Date and time parts pass through static fields, so readDate
 * and readTimestamp are synchronized.
 */
class BinaryDecoder {
  /**
   * year, monthIndex and dayOfMonth are written by setDateFromDays and read straight back by
   * readDate or readTimestamp. monthIndex is 0 for January, the form the deprecated Timestamp
   * constructor takes, along with year minus 1900.
   */
  private static int year;
  private static int monthIndex;
  private static int dayOfMonth;
  /**
   * hours, minutes and seconds hold the last result of setTimeFromSeconds.
   */
  private static int hours;
  private static int minutes;
  private static int seconds;
  private static int nanos;
  /**
   * Set by adjustLeapDays for the day count being decoded; each call clears it first.
   */
  private static boolean leapYearAdjust;

  // Splits a day count relative to 1970-01-01 into year, zero-based month and day of month.
  private static void setDateFromDays(int days) {
    int baseYear;
    // A count of 0 or more becomes one-based from 1970, so 0 is day 1 of 1970. A negative count is
    // kept as it is and later measured back from the end of 1969.
    if (days >= 0) {
      days++;
      baseYear = 1970;
    }
    else {
      baseYear = 1969;
    }
    days = adjustLeapDays(days);
    int dayOfYear = days % 365;
    // On an exact negative multiple of 365, days / 365 already steps back a whole year, so the
    // base moves to 1970. For -365 the year becomes 1970 - 1 = 1969, and the zero remainder below
    // yields January 1.
    if ((dayOfYear == 0) && (days < 0)) {
      baseYear = 1970;
    }
    year = (baseYear + days / 365);

    // Leap years use month ends at 31, 60, 91 and so on. Example: 790 becomes 791, and no leap day
    // is stripped because 1972 is not below the estimated year. 791 % 365 = 61 in 1972, and 61 -
    // 60 gives March 1.
    if (isLeapYear(year)) {
      if (dayOfYear == 0) {
        if (days < 0) {
          monthIndex = 0;
          dayOfMonth = 1;
        }
        else {
          monthIndex = 11;
          dayOfMonth = 31;
          year--;
        }
        return;
      }
      if (year >= 1970) {
        if (days < 0) {
          dayOfYear += 366;
        }
        if (dayOfYear <= 31) {
          monthIndex = 0;
          if (days < 0) {
            dayOfMonth = (dayOfYear + 1);
          }
          else {
            dayOfMonth = dayOfYear;
          }
        }
        else if (dayOfYear <= 60) {
          monthIndex = 1;
          if (days < 0) {
            dayOfMonth = (dayOfYear - 30);
          }
          else {
            dayOfMonth = (dayOfYear - 31);
          }
        }
        else if (dayOfYear <= 91) {
          monthIndex = 2;
          dayOfMonth = (dayOfYear - 60);
        }
        else if (dayOfYear <= 121) {
          monthIndex = 3;
          dayOfMonth = (dayOfYear - 91);
        }
        else if (dayOfYear <= 152) {
          monthIndex = 4;
          dayOfMonth = (dayOfYear - 121);
        }
        else if (dayOfYear <= 182) {
          monthIndex = 5;
          dayOfMonth = (dayOfYear - 152);
        }
        else if (dayOfYear <= 213) {
          monthIndex = 6;
          dayOfMonth = (dayOfYear - 182);
        }
        else if (dayOfYear <= 244) {
          monthIndex = 7;
          dayOfMonth = (dayOfYear - 213);
        }
        else if (dayOfYear <= 274) {
          monthIndex = 8;
          dayOfMonth = (dayOfYear - 244);
        }
        else if (dayOfYear <= 305) {
          monthIndex = 9;
          dayOfMonth = (dayOfYear - 274);
        }
        else if (dayOfYear <= 335) {
          monthIndex = 10;
          dayOfMonth = (dayOfYear - 305);
        }
        else if (dayOfYear <= 366) {
          monthIndex = 11;
          // leapYearAdjust is set when adjustLeapDays removed the leap day of the very year being
          // decoded, which moves the December day one higher.
          if (leapYearAdjust)
            dayOfMonth = (dayOfYear - 334);
          else
            dayOfMonth = (dayOfYear - 335);
        }
        else {
          return;
        }
        return;
      }
      // Leap years before 1970 are reached here only with a negative count. After adding 366, the
      // subtractions run one lower than in the branch above, and a January day moves by one only
      // while leapYearAdjust is clear.
      if (days < 0) {
        dayOfYear += 366;
      }
      if (dayOfYear <= 31) {
        monthIndex = 0;
        if ((!leapYearAdjust) && (days < 0) && (isLeapYear(year)))
          dayOfMonth = (dayOfYear + 1);
        else {
          dayOfMonth = dayOfYear;
        }
      }
      else if (dayOfYear <= 60) {
        monthIndex = 1;
        if (days < 0)
          dayOfMonth = (dayOfYear - 30);
        else {
          dayOfMonth = (dayOfYear - 31);
        }
      }
      else if (dayOfYear <= 91) {
        monthIndex = 2;
        dayOfMonth = (dayOfYear - 59);
      }
      else if (dayOfYear <= 121) {
        monthIndex = 3;
        dayOfMonth = (dayOfYear - 90);
      }
      else if (dayOfYear <= 152) {
        monthIndex = 4;
        dayOfMonth = (dayOfYear - 120);
      }
      else if (dayOfYear <= 182) {
        monthIndex = 5;
        dayOfMonth = (dayOfYear - 151);
      }
      else if (dayOfYear <= 213) {
        monthIndex = 6;
        dayOfMonth = (dayOfYear - 181);
      }
      else if (dayOfYear <= 244) {
        monthIndex = 7;
        dayOfMonth = (dayOfYear - 212);
      }
      else if (dayOfYear <= 274) {
        monthIndex = 8;
        dayOfMonth = (dayOfYear - 243);
      }
      else if (dayOfYear <= 305) {
        monthIndex = 9;
        dayOfMonth = (dayOfYear - 273);
      }
      else if (dayOfYear <= 335) {
        monthIndex = 10;
        dayOfMonth = (dayOfYear - 304);
      }
      else if (dayOfYear <= 366) {
        monthIndex = 11;
        dayOfMonth = (dayOfYear - 334);
      }
      else {
        return;
      }
      return;
    }

    // An exact multiple of 365 is a year boundary. 364 (one-based 365) lands on December 31 of
    // 1970 after year is stepped back, while -365 lands on January 1.
    if (dayOfYear == 0) {
      if (days < 0) {
        monthIndex = 0;
        dayOfMonth = 1;
      }
      else {
        monthIndex = 11;
        dayOfMonth = 31;
        year--;
      }
      return;
    }
    // A negative remainder counts back from the end of the year. days = -1 stays -1 through
    // adjustLeapDays, giving year 1969, and -1 + 366 = 365 falls in December as 365 - 334 = 31.
    if (days < 0) {
      dayOfYear += 366;
    }
    if (dayOfYear <= 31) {
      monthIndex = 0;
      dayOfMonth = dayOfYear;
    }
    else if (dayOfYear <= 59) {
      monthIndex = 1;
      dayOfMonth = (dayOfYear - 31);
    }
    else if (dayOfYear <= 90) {
      monthIndex = 2;
      dayOfMonth = (dayOfYear - 59);
    }
    else if (dayOfYear <= 120) {
      monthIndex = 3;
      dayOfMonth = (dayOfYear - 90);
    }
    else if (dayOfYear <= 151) {
      monthIndex = 4;
      dayOfMonth = (dayOfYear - 120);
    }
    else if (dayOfYear <= 181) {
      monthIndex = 5;
      dayOfMonth = (dayOfYear - 151);
    }
    else if (dayOfYear <= 212) {
      monthIndex = 6;
      dayOfMonth = (dayOfYear - 181);
    }
    else if (dayOfYear <= 243) {
      monthIndex = 7;
      dayOfMonth = (dayOfYear - 212);
    }
    else if (dayOfYear <= 273) {
      monthIndex = 8;
      dayOfMonth = (dayOfYear - 243);
    }
    else if (dayOfYear <= 304) {
      monthIndex = 9;
      dayOfMonth = (dayOfYear - 273);
    }
    else if (dayOfYear <= 334) {
      monthIndex = 10;
      dayOfMonth = (dayOfYear - 304);
    }
    else if (dayOfYear <= 365) {
      monthIndex = 11;
      dayOfMonth = (dayOfYear - 334);
    }
  }

  private static boolean isLeapYear(int checkYear) {
    // Gregorian rule: 1972 and 2000 are leap years, 1900 is not.
    if ((((checkYear % 4) == 0) && ((checkYear % 100) != 0)) || ((checkYear % 400) == 0))
      return true;
    return false;
  }

  // Takes one day off the count for every leap year passed, so the rest divides into 365-day years.
  private static int adjustLeapDays(int days) {
    leapYearAdjust = false;
    int baseYear;
    if (days >= 0) {
      baseYear = 1970;
    }
    else {
      baseYear = 1969;
    }
    // Rough target year. Each stripped leap day can pull it back, so it is recomputed inside the
    // loop, and the loop stops at leap years below the final estimate.
    int yearEstimate = baseYear + days / 365;
    int iLeapCount = 0;

    if (days >= 0) {
      // For 1097 (one-based 1973-01-01) the estimate is 1973. Only 1972 is a leap year, so the
      // count drops to 1096, leaving 1096 % 365 = 1 in year 1970 + 3.
      for (int i = 1970; i < yearEstimate; i++) {
        if (isLeapYear(i)) {
          iLeapCount++;
          --days;
          yearEstimate = baseYear + days / 365;
          // True when the leap year just counted is the year that the shortened count now falls
          // in.
          if (i == yearEstimate)
            leapYearAdjust = true;
        }
      }
      return days;
    }
    // Negative counts walk back from 1970 and add one day for every leap year above the estimate,
    // mirroring the loop above.
    for (int i = 1970; i > yearEstimate; i--) {
      if (isLeapYear(i)) {
        iLeapCount++;
        days++;
        yearEstimate = baseYear + days / 365;
        if (i == yearEstimate) {
          leapYearAdjust = true;
        }
      }
    }

    return days;
  }

  public static BigDecimal readBigDecimal(byte[] value) {
    // Copies exactly eight bytes, so a shorter array throws and bytes past the eighth are ignored.
    // They form a signed big-endian unscaled value with four decimal places, so 12345 reads as
    // 1.2345.
    byte[] iBuffer = new byte[8];
    for (int i = 0; i < 8; i++) {
      iBuffer[i] = value[i];
    }
    BigInteger iBigInteger = new BigInteger(iBuffer);
    return new BigDecimal(iBigInteger, 4);
  }

  public static int readShort(byte[] shortBytes) {
    byte[] tempBytes = new byte[2];
    int size = 2;
    tempBytes = shortBytes;
    int i = 0;
    int rv = 0;

    // Builds the unsigned 16-bit value, then subtracts 65536 when the top bit is set: FF FE gives
    // 65534 and then -2. Only the first two bytes are read.
    for (i = 0; i < size; i++) {
      rv = rv << 8;
      int b = tempBytes[i] & 0xff;
      rv = rv + b;
    }

    if ((tempBytes[0] & 0x80) != 0) {
      rv = -(65536 - rv);
    }

    return rv;
  }

  public static synchronized Timestamp readDate(byte[] value) {
    byte[] iBytes = new byte[4];
    for (int i = 0; i < 4; i++) {
      iBytes[i] = value[i];
    }
    // The day count fills the date, and the clock fields of the Timestamp stay zero.
    int days = readInt(iBytes);
    setDateFromDays(days);
    return new Timestamp(year - 1900, monthIndex, dayOfMonth, 0, 0, 0, 0);
  }

  private static void setTimeFromSeconds(int totalSeconds)
  {
    // Splits seconds since midnight: 3725 gives 1 hour, 2 minutes and 5 seconds.
    hours = (totalSeconds / 3600);
    int rest = totalSeconds % 3600;
    minutes = (rest / 60);

    seconds = (rest % 60);
  }

  public static synchronized Timestamp readTimestamp(byte[] value)
  {
    // Bytes 0 to 3 hold the day count and bytes 4 to 7 the seconds of that day. Both setters must
    // finish before the Timestamp below reads the shared fields.
    byte[] dateBytes = new byte[4];
    byte[] timeBytes = new byte[4];
    for (int i = 0; i < 4; i++) {
      dateBytes[i] = value[i];
    }
    for (int i = 0; i < 4; i++) {
      timeBytes[i] = value[(4 + i)];
    }
    int days = readInt(dateBytes);
    int secondsOfDay = readInt(timeBytes);
    setTimeFromSeconds(secondsOfDay);
    setDateFromDays(days);
    return new Timestamp(year - 1900, monthIndex, dayOfMonth, hours, minutes, seconds, nanos);
  }

  public static int readInt(byte[] intBytes) {
    byte[] tempBytes = new byte[4];
    int size = 4;
    tempBytes = intBytes;
    int i = 0;
    int rv = 0;

    // Shifting an int left drops the overflow, so four bytes land as a two's-complement value with
    // no separate sign step: 00 00 01 00 gives 256 and FF FF FF FF gives -1.
    for (i = 0; i < size; i++) {
      rv = rv << 8;
      int b = tempBytes[i] & 0xff;
      rv = rv + b;
    }

    return rv;
  }

  public static float readFloat(byte[] floatBytes) {
    // Byte 3 gets weight 256^0 and byte 0 gets 256^3, so the array is big-endian. A top byte of
    // 0x80 or more wraps the int product into the sign bit, which is the bit pattern
    // Float.intBitsToFloat needs.
    int floatBits = 0; int f = 0; for (int k = 3; k >= 0; k--) {
      int intBits = floatBytes[k] & 0xFF;
      floatBits += intBits * (int)Math.pow(256.0D, f++);
    }
    return Float.intBitsToFloat(floatBits);
  }

  public static double readDouble(byte[] doubleBytes) {
    // Same scheme over eight bytes with long arithmetic. 256^7 is exactly representable as a
    // double, so the cast to long keeps the exact weight.
    long doubleBits = 0L; long f = 0L; for (int k = 7; k >= 0; k--) {
      long longBits = doubleBytes[k] & 0xFF;
      doubleBits += longBits * (long)Math.pow(256.0D, f++);
    }
    return Double.longBitsToDouble(doubleBits);
  }
}
