/*
 * Holds package-private integer constants whose values match the numbers in their names, running
 * from CODE_30 down to CODE_1, with 13, 14, 28 and 29 not defined. They are static final ints, so
 * other classes in acs.jdbc use them by class name without creating an instance.
 */
package acs.jdbc;

class ProtocolCodes
{
  static final int CODE_30 = 30;
  static final int CODE_27 = 27;
  static final int CODE_26 = 26;
  static final int CODE_25 = 25;
  static final int CODE_24 = 24;
  static final int CODE_23 = 23;
  static final int CODE_22 = 22;
  static final int CODE_21 = 21;
  static final int CODE_20 = 20;
  static final int CODE_19 = 19;
  static final int CODE_18 = 18;
  static final int CODE_17 = 17;
  static final int CODE_16 = 16;
  static final int CODE_15 = 15;
  static final int CODE_12 = 12;
  static final int CODE_11 = 11;
  static final int CODE_10 = 10;
  static final int CODE_9 = 9;
  static final int CODE_8 = 8;
  static final int CODE_7 = 7;
  static final int CODE_6 = 6;
  static final int CODE_5 = 5;
  static final int CODE_4 = 4;
  static final int CODE_3 = 3;
  static final int CODE_2 = 2;
  static final int CODE_1 = 1;
}
