/*
 * Holds the numeric error codes carried by FMPException and turns a code into readable text from
 * the FMPErrorStrings resource bundle.
 */
package com.quavera.fmpdb;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FMPError {
  /**
   * Zero means no error; getLayoutMetaData treats a parser error code of 0 as success.
   */
  public static final int SUCCESS = 0;
  /**
   * This is also the bundle key toString falls back to for any code that has no text of its own.
   */
  public static final int UNKNOWN = -1;
  public static final int USER_CANCELED = 1;  
  public static final int MEMORY = 2;
  public static final int UNAVAILABLE_COMMAND = 3;
  public static final int UNKNOWN_COMMNAND = 4;
  public static final int INVALID_COMMAND = 5;
  public static final int DATABASE_NOT_OPEN = 100;
  public static final int RECORD_MISSING = 101;
  public static final int FIELD_NOT_FOUND = 102;
  public static final int RELATION_MISSING = 103;
  public static final int SCRIPT_MISSING = 104;
  public static final int LAYOUT_NOT_FOUND = 105;
  public static final int RECORD_ACCESS_DENIED = 200;
  public static final int FIELD_WRITE_ACCESS_DENIED = 201;
  public static final int FIELD_READ_ACCESS_DENIED = 202;
  public static final int RECORD_MODIFIED = 306;
  public static final int NO_RECORDS_FOUND = 401;
  public static final int INVALID_DATE = 500;
  public static final int INVALID_TIME = 501;
  public static final int INVALID_NUMBER = 502;
  public static final int VALUE_OUT_OF_RANGE = 503;
  public static final int NOT_UNIQUE_VALUE = 504;
  public static final int NO_EXISTING_VALUE = 505;
  public static final int NOT_MEMBER_VALUE = 506;
  public static final int NOT_VALID_VALUE = 507;
  public static final int REQUIRED_FIELD_MISSING = 509;
  public static final int MISSING_JOIN_VALUE = 510;
  public static final int HOST_NOT_FOUND = 803;
  public static final int REPEATING_RELATED_FIELD = 950;
  public static final int EXCEPTION = 951;
  public static final int INVALID_USER_NAME = 971;
  public static final int INVALID_PASSWORD = 972;
  public static final int INVALID_DATABASE = 973;
  public static final int PERMISSION_DENIED = 974;
  public static final int RESTRICTED_FIELD = 975;
  public static final int SECURITY_DISABLED = 976;
  public static final int INVALID_IP_ADDRESS = 977;
  public static final int TOO_MANY_GUESTS = 978;

  /**
   * Uses the code's decimal text as the bundle key and trims the value found, so code 102 reads
   * key "102". A code with no entry gets the trimmed entry for -1, the UNKNOWN code.
   */
  public static final String toString(int code) {
    ResourceBundle bundle = ResourceBundle.getBundle("com.quavera.fmpdb.FMPErrorStrings");
    if(bundle != null) try { return bundle.getString(Integer.toString(code)).trim(); }
    catch(MissingResourceException e) { return bundle.getString(Integer.toString(-1)).trim(); }
    return "Could not load error strings";
  }

  /**
   * Protected, because the class only holds constants and static lookups.
   */
  protected FMPError() { }
}
