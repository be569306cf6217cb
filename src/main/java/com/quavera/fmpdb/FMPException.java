/*
 * getMessage builds the exception's text from the bundle string for its code, and appendError adds
 * further errors at the tail of the chain.
 */
package com.quavera.fmpdb;

/**
 * Exception carrying an error code and an optional detail message.
 * Further errors can be chained to it.
 */
public class FMPException extends java.lang.Exception
{
  private int errorCode;
  private String detail;
  private FMPException nextError;

  public FMPException(int errorCode) {
    nextError = null;
    this.errorCode = errorCode;
  }

  public FMPException(int errorCode, String detail) {
    nextError = null;
    this.errorCode = errorCode;
    this.detail = detail;
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  /**
   * Builds "[code] text", plus " - detail" when a detail is set; code 102 with detail "Name" gives
   * "[102] ", the bundle text for 102, then " - Name".
   */
  public String getMessage() {
    StringBuffer buff = new StringBuffer();
    buff.append('[');
    buff.append(errorCode);
    buff.append("] ");
    buff.append(FMPError.toString(errorCode));
    if(detail != null) {
      buff.append(" - ");
      buff.append(detail);
    }
    return buff.toString();
  }

  public FMPException getNextError() { return nextError; }

  /**
   * Walks to the last error in the chain and links the new one there, so chained errors keep the
   * order in which they were added.
   */
  public void appendError(FMPException nextError) {
    FMPException thisError;
    for(thisError = this; thisError.nextError != null; thisError = thisError.nextError) { }
    thisError.nextError = nextError;
  }
}
