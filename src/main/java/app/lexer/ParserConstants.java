/*
 * Names the integer token kinds shared by the SQL lexer and parser, plus a table giving each
 * kind's printable image.
 */
package app.lexer;

public interface ParserConstants {
   int EOF = 0;
   int AND = 5;
   int ASC = 6;
   int BY = 7;
   int CALL = 8;
   int DELETE = 9;
   int DESC = 10;
   int FROM = 11;
   int INSERT = 12;
   int INTO = 13;
   int IS = 14;
   int LAYOUT = 15;
   int LIKE = 16;
   int NOT = 17;
   int NULL = 18;
   int OR = 19;
   int ORDER = 20;
   int QUESTION = 21;
   int SELECT = 22;
   int SET = 23;
   int UPDATE = 24;
   int VALUES = 25;
   int WHERE = 26;
   int NUMBER = 27;
   int FLOAT = 28;
   int INTEGER = 29;
   int DIGIT = 30;
   int DATE = 31;
   int YEAR = 32;
   int MONTH = 33;
   int DAY = 34;
   int TIME = 35;
   int HOURS = 36;
   int MINUTES = 37;
   int SECONDS = 38;
   int IDENTIFIER = 39;
   int LETTER = 40;
   int SPECIAL_CHARS = 41;
   int CHAR_LITERAL = 42;
   int QUOTED_IDENTIFIER = 43;
   int DEFAULT = 0;
   /**
    * Indexed by token kind: entry 0 is EOF, 1 to 4 are space, tab, carriage return and newline,
    * and 44 to 57 are punctuation and comparison symbols with no named constant, such as ; at 44
    * and } at 57.
    */
   String[] TOKEN_IMAGE = new String[]{"<EOF>", "\" \"", "\"\\t\"", "\"\\r\"", "\"\\n\"", "\"AND\"", "\"ASC\"", "\"BY\"", "\"CALL\"", "\"DELETE\"", "\"DESC\"", "\"FROM\"", "\"INSERT\"", "\"INTO\"", "\"IS\"", "\"LAYOUT\"", "\"LIKE\"", "\"NOT\"", "\"NULL\"", "\"OR\"", "\"ORDER\"", "\"?\"", "\"SELECT\"", "\"SET\"", "\"UPDATE\"", "\"VALUES\"", "\"WHERE\"", "<S_NUMBER>", "<FLOAT>", "<INTEGER>", "<DIGIT>", "<S_DATE>", "<YEAR>", "<MONTH>", "<DAY>", "<S_TIME>", "<HOURS>", "<MINUTES>", "<SECONDS>", "<S_IDENTIFIER>", "<LETTER>", "<SPECIAL_CHARS>", "<S_CHAR_LITERAL>", "<S_QUOTED_IDENTIFIER>", "\";\"", "\",\"", "\"=\"", "\"(\"", "\")\"", "\"*\"", "\".\"", "\"<>\"", "\">\"", "\">=\"", "\"<\"", "\"<=\"", "\"{\"", "\"}\""};
}
