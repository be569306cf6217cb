/*
 * Turns the chars of a CharStream into Tokens by longest match. getNextToken skips whitespace, and
 * dispatchFirstChar then handles the first char of a token. Letters that can start a keyword go
 * through a case-insensitive chain, matchStartChar to matchKeywordTail3, which reads one char per
 * step and narrows a bit set in which bit k stands for kind k. When no keyword can continue, the
 * chain hands off to runNfa, which matches identifiers, numbers, quoted literals and brace
 * literals. Every step writes its best result into the shared matchedKind and matchedPos, and
 * getNextToken then backs the stream up to the end of that match.
 */
package app.lexer;

import java.io.IOException;

public class LexerTokenManager implements ParserConstants
{
   /**
    * Bit i of word w stands for high byte 64*w+i; only bit 0 of word 0 is clear, so byte 0 is the
    * one high byte rejected.
    */
   static final long[] highByteMasks = {-2L, -1L, -1L, -1L};
   /**
    * Consulted only for high byte 0, that is chars 128 to 255, whose loIndex is 2 or 3; both those
    * words are all ones, so every such char is accepted.
    */
   static final long[] lowByteMasks = {0L, 0L, -1L, -1L};
   /**
    * Successor groups of the NFA, read by index ranges whose ends are both inclusive; e.g. entries
    * 0 to 2 give states 11, 12 and 13 after a first digit, and entries 16 to 17 give states 5 and
    * 6 after a char inside single quotes.
    */
   static final int[] expansionStates = {
         11, 12, 13, 22, 32, 25, 28, 30, 36, 49, 39, 48, 42, 46, 34, 51, 5, 6, 8, 9,
   };

   // A null entry means the token's image is taken from the input
   public static final String[] tokenImages = {
         "", null, null, null, null, null, null, null, null, null,
         null, null, null, null, null, null, null, null, null, null,
         null, "?", null, null, null, null, null, null, null, null,
         null, null, null, null, null, null, null, null, null, null,
         null, null, null, null, ";", ",", "=", "(", ")", "*",
         ".", "<>", ">", ">=", "<", "<=", "{", "}",
   };

   /**
    * Only one lexical state exists, so setLexState accepts 0 alone.
    */
   public static final String[] lexStateNames = {
         "DEFAULT",
   };
   /**
    * Bit k set means a match of kind k is returned; a match whose bit is clear is dropped and
    * getNextToken scans again. One word covers kinds 0 to 63.
    */
   static final long[] tokenKindMask = {
         288226564636671969L,
   };
   static final long[] lexStateFlags = {
         0x1eL,
   };

   /**
    * Last char read; every matcher tests it, and the error path reports it.
    */
   protected char curChar;
   private CharStream inputStream;

   /**
    * Round stamp per NFA state: addState adds a state only when its stamp differs from the current
    * round, so each state enters the next set at most once per char.
    */
   private final int[] stateRounds = new int[52];
   /**
    * Two halves of 52 slots each; runNfa reads the current set from one half while it writes the
    * next set into the other, then swaps them.
    */
   private final int[] stateSet = new int[2 * 52];

   int lexState = 0;
   int defaultLexState = 0;
   /**
    * Write index into the half of stateSet that receives the next states.
    */
   int newStateCount;
   int round;
   /**
    * Zero-based index of the last char of the best match so far, so the token is matchedPos + 1
    * chars long.
    */
   int matchedPos;
   /**
    * Kind of that match; Integer.MAX_VALUE means no match yet.
    */
   int matchedKind;

   /**
    * Fourth step of the keyword chain: in holds the kinds whose third char equals the one just
    * read, and it is narrowed against active. If no kind is left, the three chars continue as an
    * identifier. Otherwise it reads the char at position 3 and either accepts a four-char keyword
    * or narrows again for matchKeywordTail2.
    */
   private final int matchKeywordTail1(long active, long in)
   {
      long next;
      if ((next = in & active) == 0L)
         return startNfaAt(1, active);
      try
      {
         curChar = inputStream.advanceChar();
      } catch(IOException e)
      {
         // End of input after three chars: stateTransition records any identifier reading, and 3
         // chars count as read.
         stateTransition(2, next);
         return 3;
      }
      // Each pair of cases is the upper- and lower-case code of one letter, so keywords match in
      // any case.
      switch(curChar)
      {
      case 76:
      case 108:
         // A mask bit k guards kind k, e.g. 0x100L is bit 8 and guards kind 8; the match is
         // recorded, and state 3 may still extend it to a longer identifier.
         if((next & 0x100L) != 0L)
            return acceptAndMove(3, 8, 3);
         if((next & 0x40000L) != 0L)
            return acceptAndMove(3, 18, 3);
         break;
      case 65:
      case 97:
         return matchKeywordTail2(next, 16777216L);
      case 85:
      case 117:
         return matchKeywordTail2(next, 33554432L);
      case 82:
      case 114:
         return matchKeywordTail2(next, 67108864L);
      case 69:
      case 101:
         if((next & 0x10000L) != 0L)
            return acceptAndMove(3, 16, 3);
         else
            return matchKeywordTail2(next, 5247488L);
      case 77:
      case 109:
         if((next & 0x800L) != 0L)
            return acceptAndMove(3, 11, 3);
         break;
      case 67:
      case 99:
         if((next & 0x400L) != 0L)
            return acceptAndMove(3, 10, 3);
         break;
      case 79:
      case 111:
         if((next & 0x2000L) != 0L)
            return acceptAndMove(3, 13, 3);
         else
            return matchKeywordTail2(next, 32768L);
      default:
         break;
      }
      // No keyword continues with this char, so the first three chars fall back to their
      // identifier reading and runNfa tests this char at position 3.
      return startNfaAt(2, next);
   }

   /**
    * Last step: reads the char at position 5, and any keyword still live ends there or the prefix
    * falls back to the NFA.
    */
   private final int matchKeywordTail3(long active, long in)
   {
      long next;
      if ((next = in & active) == 0L)
         return startNfaAt(3, active);
      try
      {
         curChar = inputStream.advanceChar();
      } catch(IOException e)
      {
         // End of input after five chars.
         stateTransition(4, next);
         return 5;
      }
      switch(curChar)
      {
      case 84:
      case 116:
         if((next & 0x1000L) != 0L)
            return acceptAndMove(5, 12, 3);
         if((next & 0x8000L) != 0L)
            return acceptAndMove(5, 15, 3);
         if((next & 0x400000L) != 0L)
            return acceptAndMove(5, 22, 3);
         break;
      case 69:
      case 101:
         if((next & 0x200L) != 0L)
            return acceptAndMove(5, 9, 3);
         if((next & 0x1000000L) != 0L)
            return acceptAndMove(5, 24, 3);
         break;
      case 83:
      case 115:
         if((next & 0x2000000L) != 0L)
            return acceptAndMove(5, 25, 3);
         break;
      default:
         break;
      }
      return startNfaAt(4, next);
   }

   /**
    * Tests whether a char of 128 or more may fill the "any char" states 5 and 8 of a quoted
    * literal. High byte 0 is judged by the low byte against lowByteMasks; any other high byte by
    * highByteMasks.
    */
   private static final boolean canMoveHighChar(int hi, int hiIndex, int loIndex, long mask1, long mask2)
   {
      // With the current tables every char of 128 or more passes: high byte 0 meets the all-ones
      // words 2 and 3 of lowByteMasks, and the only clear bit of highByteMasks belongs to high
      // byte 0, which this branch never tests.
      switch(hi)
      {
      case 0:
         if ((lowByteMasks[loIndex] & mask2) != 0L)
            return true;
         return false;
      default:
         if ((highByteMasks[hiIndex] & mask1) != 0L)
            return true;
         return false;
      }
   }

   /**
    * Restarts the counter just above MIN_VALUE and sets every stamp to MIN_VALUE, so no old stamp
    * can equal a later round.
    */
   private final void resetStateRounds()
   {
      round = -2147483647;
      int i = 52;
      while(i-- > 0) stateRounds[i] = Integer.MIN_VALUE;
   }

   public void setLexState(int newState)
   {
      // Any value but 0 throws, and lexState keeps its old value.
      if(newState >= 1 || newState < 0)
         throw new LexException(
               "Error: Ignoring invalid lexical state : " + newState +
               ". State unchanged.", 2);
      else
         lexState = newState;
   }

   public LexerTokenManager(CharStream stream)
   {
      inputStream = stream;
   }

   public LexerTokenManager(CharStream stream, int lexState)
   {
      this(stream);
      setLexState(lexState);
   }

   /**
    * Reuses this instance on a new stream: it clears the match position and the write index,
    * returns to the default state and restarts the round stamps.
    */
   public void reInit(CharStream stream)
   {
      matchedPos = newStateCount = 0;
      lexState = defaultLexState;
      inputStream = stream;
      resetStateRounds();
   }

   /**
    * Throws LexException for any lexState but 0, after the new stream is already set.
    */
   public void reInit(CharStream stream, int lexState)
   {
      reInit(stream);
      setLexState(lexState);
   }

   /**
    * Builds the token for matchedKind. The image is the fixed text from tokenImages when there is
    * one, else the text the stream holds for the token, and the begin and end positions come from
    * the stream. The stream must already be backed up to the end of the match.
    */
   private final Token makeToken()
   {
      Token token;
      String curTokenImage = null;
      token = Token.newToken(matchedKind);
      token.kind = matchedKind;
      if((curTokenImage = tokenImages[matchedKind]) == null)
         curTokenImage = inputStream.getImage();
      token.image = curTokenImage;
      token.beginLine = inputStream.getBeginLine();
      token.beginColumn = inputStream.getBeginColumn();
      token.endLine = inputStream.getEndLine();
      token.endColumn = inputStream.getEndColumn();
      return token;
   }

   /**
    * Maps a keyword prefix that stopped matching to an NFA start state, where pos is the index of
    * the prefix's last char and active holds the kinds still live. A kind in the first mask means
    * the prefix is also an identifier, so kind 39 is recorded and state 3 continues it. A kind in
    * the second mask goes to state 3 and leaves the recorded match alone. The result is -1 when
    * nothing continues.
    */
   private final int stateTransition(int pos, long active)
   {
      switch(pos)
      {
      case 0:
         // Bit 50 leads to digit state 1 and bit 56 to brace state 34, the same states the '.' and
         // '{' paths of dispatchFirstChar use.
         if ((active & 0x4000000000000L) != 0L)
            return 1;
         if ((active & 0x100000000000000L) != 0L)
            return 34;
         // Covers bits 5 to 26 except bit 21, which is kind 21, '?'.
         if ((active & 0x7dfffe0L) != 0L)
         {
            matchedKind = 39;
            return 3;
         }
         return -1;

      case 1:
         if ((active & 0x7c7bf60L) != 0L)
         {
            // A match may already be recorded at position 1, such as the one set in
            // matchStartChar's 'R' case; kind 39 is recorded only when nothing ends at position 1.
            if(matchedPos != 1)
            {
               matchedKind = 39;
               matchedPos = 1;
            }
            return 3;
         }
         if ((active & 0x184080L) != 0L)
            return 3;
         return -1;

      // From position 2 on, the second masks hold exactly the kinds that acceptAndMove records at
      // that same position, so those keyword matches stay recorded while state 3 runs on.
      case 2:
         if ((active & 0x755bf00L) != 0L)
         {
            matchedKind = 39;
            matchedPos = 2;
            return 3;
         }
         if ((active & 0x820060L) != 0L)
            return 3;
         return -1;

      case 3:
         if ((active & 0x7509200L) != 0L)
         {
            matchedKind = 39;
            matchedPos = 3;
            return 3;
         }
         if ((active & 0x52d00L) != 0L)
            return 3;
         return -1;

      case 4:
         if ((active & 0x3409200L) != 0L)
         {
            matchedKind = 39;
            matchedPos = 4;
            return 3;
         }
         if ((active & 0x4100000L) != 0L)
            return 3;
         return -1;

      default:
         return -1;
      }
   }

   /**
    * Runs the NFA from the state chosen for a prefix ending at pos, starting with the char at pos
    * + 1, which the caller has already read into curChar. A state of -1 matches nothing, so runNfa
    * returns pos + 2 and the caller's recorded match stands.
    */
   private final int startNfaAt(int pos, long active)
   {
      return runNfa(stateTransition(pos, active), pos + 1);
   }

   /**
    * Second step of keyword matching: active holds the kinds the first char allowed. It reads the
    * char at position 1 and either accepts a two-char token, narrows the kinds for
    * matchKeywordHead, or falls back to the NFA.
    */
   private final int matchStartChar(long active)
   {
      try
      {
         curChar = inputStream.advanceChar();
      } catch(IOException e)
      {
         // Only the first char was read: stateTransition records its identifier reading, and 1
         // char counts as read.
         stateTransition(0, active);
         return 1;
      }
      switch(curChar)
      {
      case 65:
      case 97:
         return matchKeywordHead(active, 33587456L);
      case 73:
      case 105:
         return matchKeywordHead(active, 65536L);
      case 85:
      case 117:
         return matchKeywordHead(active, 262144L);
      case 82:
      case 114:
         // A two-char keyword is recorded here without returning, because longer keywords that
         // share its start are still tried; a match at a later position replaces it.
         if((active & 0x80000L) != 0L)
         {
            matchedKind = 19;
            matchedPos = 1;
         }
         return matchKeywordHead(active, 1050624L);
      case 69:
      case 101:
         return matchKeywordHead(active, 12584448L);
      case 72:
      case 104:
         return matchKeywordHead(active, 67108864L);
      case 78:
      case 110:
         return matchKeywordHead(active, 12320L);
      case 80:
      case 112:
         return matchKeywordHead(active, 16777216L);
      case 83:
      case 115:
         if((active & 0x4000L) != 0L)
            return acceptAndMove(1, 14, 3);
         return matchKeywordHead(active, 64L);
      // Reached after '<' or '>': for '<' active holds bits 51 and 55, for '>' bit 53. E.g. "<="
      // accepts kind 55 over 2 chars. "<5" matches nothing here, so the NFA runs from state -1 and
      // returns 2, and getNextToken backs up one char, leaving kind 54 for '<' alone.
      case 61:
         if ((active & 0x20000000000000L) != 0L)
            return acceptToken(1, 53);
         else if ((active & 0x80000000000000L) != 0L)
            return acceptToken(1, 55);
         break;
      case 62:
         if ((active & 0x8000000000000L) != 0L)
            return acceptToken(1, 51);
         break;
      case 79:
      case 111:
         return matchKeywordHead(active, 131072L);
      case 89:
      case 121:
         if((active & 0x80L) != 0L)
            return acceptAndMove(1, 7, 3);
         break;
      default:
         break;
      }
      return startNfaAt(0, active);
   }

   /**
    * Reads the char at position 4 and either accepts a five-char keyword or narrows the set for
    * matchKeywordTail3.
    */
   private final int matchKeywordTail2(long active, long in)
   {
      long next;
      if ((next = in & active) == 0L)
         return startNfaAt(2, active);
      try
      {
         curChar = inputStream.advanceChar();
      } catch(IOException e)
      {
         // End of input after four chars.
         stateTransition(3, next);
         return 4;
      }
      switch(curChar)
      {
      case 82:
      case 114:
         if((next & 0x100000L) != 0L)
            return acceptAndMove(4, 20, 3);
         return matchKeywordTail3(next, 4096L);
      case 84:
      case 116:
         return matchKeywordTail3(next, 16777728L);
      case 67:
      case 99:
         return matchKeywordTail3(next, 4194304L);
      case 69:
      case 101:
         if((next & 0x4000000L) != 0L)
            return acceptAndMove(4, 26, 3);
         else
            return matchKeywordTail3(next, 33554432L);
      case 85:
      case 117:
         return matchKeywordTail3(next, 32768L);
      default:
         break;
      }
      return startNfaAt(3, next);
   }

   /**
    * Simulates the NFA from position pos, starting in nfaState with curChar already read. Each
    * pass tests curChar against every state in the current set, collects the successors in the
    * other half of stateSet, and keeps the smallest kind accepted at this char, so the lower kind
    * wins a tie. It returns the number of chars read once a pass yields no successor or the input
    * ends.
    */
   private final int runNfa(int nfaState, int pos)
   {
      // nested is the base of the set being read and workingSP its top; new states start at slot
      // 52, in the other half.
      int nested = 0;
      newStateCount = 52;
      int workingSP = 1;
      int kind = Integer.MAX_VALUE;
      stateSet[0] = nfaState;
      while(true)
      {
         // Wrap guard for the round stamps that addState compares.
         if(++round == Integer.MAX_VALUE)
            resetStateRounds();
         if(curChar < 64)
         {
            // Below 64, bit curChar of each mask stands for the char itself.
            long checkMask = 1L << curChar;
            do
            {
               switch(stateSet[--workingSP])
               {
               // A digit starts a number through states 11, 12 and 13, a quote enters the body and
               // closing states of a quoted literal, and '.' leads to the fraction digits of state
               // 1.
               case 0: // Start here
                  if ((0x3ff000000000000L & checkMask) != 0L)
                  {
                     if(kind > 27) kind = 27;
                     addStatesFromTable(0, 2);
                  }
                  else if(curChar == '"') addTwoStates(8, 9);
                  else if(curChar == '\'') addTwoStates(5, 6);
                  else if(curChar == '.') addState(1);
                  break;

               case 1: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                  {
                     if(kind > 27) kind = 27;
                     addState(1);
                  }
                  break;

               // Below 64 an identifier continues with a digit or '$' (bit 36); letters are
               // handled in the next branch.
               case 3: // Identifier parts
                  if((0x3ff001000000000L & checkMask) != 0L)
                  {
                     if(kind > 39) kind = 39;
                     stateSet[newStateCount++] = 3;
                  }
                  break;

               case 4: // 1st Single-quote
                  if(curChar == '\'')
                     addTwoStates(5, 6);
                  break;

               case 5: // Any char except '\''
                  if((~0x8000000000L & checkMask) != 0L)
                     addTwoStates(5, 6);
                  break;

               // E.g. for 'ab' the opening quote adds states 5 and 6, each of a and b adds them
               // again, and the closing quote meets state 6, accepting kind 42 over 4 chars; two
               // quotes alone give an empty literal of 2 chars.
               case 6: // 2nd Single-quote
                  if(curChar == '\'' && kind > 42)
                     kind = 42;
                  break;

               case 7: // 1st Double-quote
                  if(curChar == '"')
                     addTwoStates(8, 9);
                  break;

               case 8: // Any char except '"' and line breaks
                  if((~0x400002400L & checkMask) != 0L)
                     addTwoStates(8, 9);
                  break;

               // Same scheme as the single-quoted literal, accepting kind 43.
               case 9: // 2nd Double-quote
                  if(curChar == '"' && kind > 43)
                     kind = 43;
                  break;

               case 10: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                  {
                     if(kind > 27) kind = 27;
                     addStatesFromTable(0, 2);
                  }
                  break;

               case 11: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                  {
                     if(kind > 27) kind = 27;
                     addState(11);
                  }
                  break;

               // For "12.5", states 12 and 13 follow each digit, 13 moves to 14 on '.', and 14
               // accepts kind 27 at the '5', giving 4 chars. For "12." the '.' accepts nothing, so
               // the match ends at the '2' and getNextToken backs up the rest.
               case 12: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                  {
                     if(kind > 27) kind = 27;
                     addTwoStates(12, 13);
                  }
                  break;

               case 13: // '.'
                  if(curChar == '.')
                     addState(14);
                  break;

               case 14: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                  {
                     if(kind > 27) kind = 27;
                     addState(14);
                  }
                  break;

               // Follows 'd' or 'D' in state 34: a space, four digits in states 17 to 20, then a
               // '-'.
               case 16: // space
                  if(curChar == ' ')
                     stateSet[newStateCount++] = 17;
                  break;

               case 17: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                     stateSet[newStateCount++] = 18;
                  break;

               case 18: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                     stateSet[newStateCount++] = 19;
                  break;

               case 19: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                     stateSet[newStateCount++] = 20;
                  break;

               case 20: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                     stateSet[newStateCount++] = 21;
                  break;

               // Branches to states 22 and 32: '0' then 1 to 9, or '1' then 0 to 2, so this
               // two-digit group runs from 01 to 12.
               case 21: // '-'
                  if(curChar == '-')
                     pushStatesFromTable(3, 4);
                  break;

               case 22: // '0'
                  if(curChar == '0')
                     stateSet[newStateCount++] = 23;
                  break;

               case 23: // [1-9]
                  if((0x3fe000000000000L & checkMask) != 0L)
                     addState(24);
                  break;

               // Branches to states 25, 28 and 30: '0' then 1 to 9, '1' or '2' then any digit, or
               // '3' then 0 or 1, so this group runs from 01 to 31; each path ends in state 27,
               // which needs '}'.
               case 24: // '-'
                  if (curChar == '-')
                     pushStatesFromTable(5, 7);
                  break;

               case 25: // '0'
                  if(curChar == '0')
                     stateSet[newStateCount++] = 26;
                  break;

               case 26: // [1-9]
                  if((0x3fe000000000000L & checkMask) != 0L)
                     addState(27);
                  break;

               case 28: // [12]
                  if((0x6000000000000L & checkMask) != 0L)
                     stateSet[newStateCount++] = 29;
                  break;

               case 29: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                     addState(27);
                  break;

               case 30: // '3'
                  if(curChar == '3')
                     stateSet[newStateCount++] = 31;
                  break;

               case 31: // [01]
                  if((0x3000000000000L & checkMask) != 0L)
                     addState(27);
                  break;

               case 32: // '1'
                  if(curChar == '1')
                     stateSet[newStateCount++] = 33;
                  break;

               case 33: // [012]
                  if((0x7000000000000L & checkMask) != 0L)
                     addState(24);
                  break;

               // Follows 't' or 'T' and a space: the first group is 00 to 19 through state 36, or
               // 20 to 24 through state 49.
               case 35: // space
                  if(curChar == ' ')
                     pushStatesFromTable(8, 9);
                  break;

               case 36: // [01]
                  if((0x3000000000000L & checkMask) != 0L)
                     stateSet[newStateCount++] = 37;
                  break;

               case 37: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                     addState(38);
                  break;

               // Each ':' branches to '0'-'5' then a digit, or '6' then '0', so each later group
               // runs from 00 to 60.
               case 38: // ':'
                  if(curChar == ':')
                     pushStatesFromTable(10, 11);
                  break;

               case 39: // [012345]
                  if((0x3f000000000000L & checkMask) != 0L)
                     stateSet[newStateCount++] = 40;
                  break;

               case 40: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                      addState(41);
                  break;

               case 41: // ':'
                  if(curChar == ':')
                     pushStatesFromTable(12, 13);
                  break;

               case 42: // [012345]
                  if((0x3f000000000000L & checkMask) != 0L)
                     stateSet[newStateCount++] = 43;
                  break;

               case 43: // [0-9]
                  if((0x3ff000000000000L & checkMask) != 0L)
                     addState(44);
                  break;

               case 45: // '0'
                  if(curChar == '0')
                     addState(44);
                  break;

               case 46: // '6'
                  if(curChar == '6')
                     stateSet[newStateCount++] = 45;
                  break;

               case 47: // '0'
                  if(curChar == '0')
                     addState(41);
                  break;

               case 48: // '6'
                  if(curChar == '6')
                     stateSet[newStateCount++] = 47;
                  break;

               case 49: // 2
                  if(curChar == '2')
                     stateSet[newStateCount++] = 50;
                  break;

               case 50: // [01234]
                  if((0x1f000000000000L & checkMask) != 0L)
                     addState(38);
                  break;

               }
            } while(workingSP != nested);
         }
         else if(curChar < 128)
         {
            // From 64 to 127 the mask bit is curChar - 64; the letter masks set bits 1 to 26 and
            // 33 to 58, the codes of A to Z and a to z.
            long checkMask = 1L << (curChar & 077);
            do
            {
               switch(stateSet[--workingSP])
               {
               case 0:
                  if((0x7fffffe07fffffeL & checkMask) != 0L)
                  {
                     if(kind > 39) kind = 39;
                     addState(3);
                  }
                  else if(curChar == '{')
                     pushStatesFromTable(14, 15);
                  break;

               case 2:
                  if((0x7fffffe07fffffeL & checkMask) != 0L)
                  {
                     if(kind > 39) kind = 39;
                     addState(3);
                  }
                  break;

               // State 3 also takes '_' (bit 31), which states 0 and 2 don't, so '_' may appear
               // only after the first letter.
               case 3:
                  if((0x7fffffe87fffffeL & checkMask) != 0L)
                  {
                     if(kind > 39) kind = 39;
                     addState(3);
                  }
                  break;

               case 5: // Any char
                  pushStatesFromTable(16, 17);
                  break;

               case 8: // Any char
                  pushStatesFromTable(18, 19);
                  break;

               case 15:
                  if(curChar == '{')
                     pushStatesFromTable(14, 15);
                  break;

               // A complete "{d ...}" shape gives one kind-31 token. Any break in that shape
               // leaves only the '{' of kind 56 that dispatchFirstChar recorded, and the extra
               // chars are backed up.
               case 27: // }
                  if(curChar == '}' && kind > 31)
                     kind = 31;
                  break;

               // Reached right after '{': 'T' or 't' (bits 20 and 52) leads through state 35 to
               // the colon-separated groups, and 'D' or 'd' (bits 4 and 36) leads through state 16
               // to the dash-separated groups.
               case 34:
                  if ((0x10000000100000L & checkMask) != 0L)
                     stateSet[newStateCount++] = 35;
                  else if((0x1000000010L & checkMask) != 0L)
                     stateSet[newStateCount++] = 16;
                  break;

               // Closes the literal begun with 't' or 'T', as kind 35.
               case 44: // }
                  if(curChar == '}' && kind > 35)
                     kind = 35;
                  break;

               case 51:
                  if((0x10000000100000L & checkMask) != 0L)
                     stateSet[newStateCount++] = 35;
                  break;
               }
            } while(workingSP != nested);
         }
         else
         {
            // A char of 128 or more is split into its high byte, with that byte's word and bit in
            // highByteMasks, and its low byte's word and bit in lowByteMasks; only the
            // quoted-literal body states accept such chars.
            int hiByte = curChar >> 8;
            int hiIndex = hiByte >> 6;
            long mask1 = 1L << (hiByte & 077);
            int loIndex = (curChar & 0xff) >> 6;
            long mask2 = 1L << (curChar & 077);
            do
            {
               switch(stateSet[--workingSP])
               {
               case 5: // Any char
                  if(canMoveHighChar(hiByte, hiIndex, loIndex, mask1, mask2))
                     pushStatesFromTable(16, 17);
                  break;

               case 8: // Any char
                  if(canMoveHighChar(hiByte, hiIndex, loIndex, mask1, mask2))
                     pushStatesFromTable(18, 19);
                  break;
               }
            } while(workingSP != nested);
         }
         // The smallest kind accepted at this char becomes the match at pos; pos only grows, so
         // each later match replaces an earlier one and the longest wins.
         if (kind != Integer.MAX_VALUE)
         {
            matchedKind = kind;
            matchedPos = pos;
            kind = Integer.MAX_VALUE;
         }
         ++pos;
         // Swaps the halves: the states just written become the set to read and the write index
         // moves to the other half. When the new set is empty, its top equals its base and the run
         // ends with pos chars read.
         if((workingSP = newStateCount) == (nested = 52 - (newStateCount = nested)))
            return pos;
         try
         {
            curChar = inputStream.advanceChar();
         } catch(IOException ioe)
         {
            // End of input, and every char read so far is already counted in pos.
            return pos;
         }
      }
   }

   /**
    * Records a token that needs no more chars, ending at posIdx, and reports posIdx + 1 chars
    * read.
    */
   private final int acceptToken(int posIdx, int kind)
   {
      matchedKind = kind;
      matchedPos = posIdx;
      return posIdx + 1;
   }

   /**
    * Adds the entries of expansionStates from index through limit, both inclusive, skipping
    * duplicates through addState.
    */
   private final void addStatesFromTable(int index, int limit)
   {
      do
      {
         addState(expansionStates[index]);
      }
      while(index++ != limit);
   }

   private final void addStatePair(int index)
   {
      addState(expansionStates[index]);
      addState(expansionStates[index+1]);
   }

   /**
    * Same inclusive range as addStatesFromTable, but it writes straight into stateSet without the
    * round check.
    */
   private final void pushStatesFromTable(int index, int limit)
   {
      do
      {
         stateSet[newStateCount++] = expansionStates[index];
      }
      while(index++ != limit);
   }

   private final void addTwoStates(int state1, int state2)
   {
      addState(state1);
      addState(state2);
   }

   /**
    * Returns the next token whose kind is set in tokenKindMask, skipping whitespace and dropped
    * matches; end of input gives a kind-0 token. A char that no pattern accepts throws
    * LexException.
    */
   public final Token getNextToken()
   {
      int charsRead = 0;
      EOFLoop:
      for (;;)
      {
         try
         {
            // A failure here, before any char of a token, means end of input.
            curChar = inputStream.beginToken();
         } catch(IOException e)
         {
            matchedKind = 0;
            return makeToken();
         }
         try
         {
            inputStream.backup(0);
            // Starts a new token at each tab, line feed, carriage return or space (bits 9, 10, 13
            // and 32); the curChar <= ' ' test comes first because a Java long shift uses only the
            // low six bits, so a larger char would test the wrong bit.
            while (curChar <= ' ' && ((0x100002600L & (1L << curChar)) != 0L))
               curChar = inputStream.beginToken();
         } catch (IOException e1)
         {
            // Input ended inside whitespace; the next beginToken fails and returns the kind-0 token.
            continue;
         }
         matchedKind = Integer.MAX_VALUE;
         matchedPos = 0;
         // The count of chars read, which can exceed the match when lookahead failed.
         charsRead = dispatchFirstChar();
         if (matchedKind == Integer.MAX_VALUE)
         {
            // error handler
            break;
         }
         // Returns the unmatched lookahead: e.g. 4 chars read with matchedPos 1, a 2-char match,
         // backs up 2.
         if (matchedPos + 1 < charsRead)
            inputStream.backup(charsRead - matchedPos - 1);
         // matchedKind >> 6 selects the word and its low six bits select the bit.
         if ((tokenKindMask[matchedKind >> 6]
               & (1L << (matchedKind & 077))) != 0L)
            return makeToken();
         else
            continue EOFLoop;
      }

      // Error path: the position reported is just past the last char read.
      int errorLine = inputStream.getEndLine();
      int errorColumn = inputStream.getEndColumn();
      String errorAfter = null;
      boolean eofSeen = false;
      try
      {
         // Probes for end of input by reading one char and pushing it back.
         inputStream.advanceChar();
         inputStream.backup(1);
      } catch (IOException e1)
      {
         eofSeen = true;
         errorAfter = charsRead <= 1 ? "" : inputStream.getImage();
         // At end of input the position moves past curChar, onto the next line when curChar is a
         // line break.
         if (curChar == '\n' || curChar == '\r')
         {
            errorLine++;
            errorColumn = 0;
         }
         else
            errorColumn++;
      }
      if (!eofSeen)
      {
         // With input left, curChar is pushed back as well before the image is taken for
         // errorAfter.
         inputStream.backup(1);
         errorAfter = charsRead <= 1 ? "" : inputStream.getImage();
      }
      throw new LexException(eofSeen, lexState, errorLine, errorColumn,
            errorAfter, curChar, 0);
   }

   /**
    * Appends a state to the set being built unless it was already added in this round, so a state
    * reached by several paths is tested once per char.
    */
   private final void addState(int index)
   {
      if (stateRounds[index] != round)
      {
         stateSet[newStateCount++] = index;
         stateRounds[index] = round;
      }
   }

   /**
    * Records kind as a match of pos + 1 chars, then keeps reading in NFA state nfaState for a
    * longer match.
    */
   private final int acceptAndMove(int pos, int kind, int nfaState)
   {
      matchedKind = kind;
      matchedPos = pos;
      try
      {
         curChar = inputStream.advanceChar();
      } catch(IOException e) { return pos + 1; }
      // E.g. a keyword followed by a letter: state 3 accepts kind 39 at a later position and
      // replaces the keyword; followed by a space, state 3 accepts nothing and the keyword stands.
      return runNfa(nfaState, pos + 1);
   }

   /**
    * Handles the first char of a token, which is already in curChar, and returns the number of
    * chars read. Single-char tokens are accepted at once, and a letter that can start a keyword
    * passes the set of those kinds to matchStartChar. Any other char goes to the NFA from state 0,
    * where a letter becomes an identifier.
    */
   private final int dispatchFirstChar()
   {
      switch (curChar)
      {
      // '.' alone is kind 50, but digits after it form a kind-27 number through state 1, e.g. ".5"
      // as 2 chars.
      case '.':
         return acceptAndMove(0, 50, 1);
      case '<':
         // The one-char kind is recorded first, so a failed two-char attempt still leaves a token.
         matchedKind = 54;
         return matchStartChar(38280596832649216L);
      case '>':
         matchedKind = 52;
         return matchStartChar(9007199254740992L);
      case '?':
         return acceptToken(0, 21);
      case 'A':
         return matchStartChar(96L);
      case 'a':
         return matchStartChar(96L);
      case 'B':
         return matchStartChar(128L);
      case 'b':
         return matchStartChar(128L);
      case 'C':
         return matchStartChar(256L);
      case 'c':
         return matchStartChar(256L);
      case 'd':
         return matchStartChar(1536L);
      case 'D':
         return matchStartChar(1536L);
      case 'f':
         return matchStartChar(2048L);
      case 'F':
         return matchStartChar(2048L);
      case 'I':
         return matchStartChar(28672L);
      case 'i':
         return matchStartChar(28672L);
      case 'L':
         return matchStartChar(98304L);
      case 'l':
         return matchStartChar(98304L);
      case 'N':
         return matchStartChar(393216L);
      case 'n':
         return matchStartChar(393216L);
      case 'O':
         return matchStartChar(1572864L);
      case 'o':
         return matchStartChar(1572864L);
      case 'S':
         return matchStartChar(12582912L);
      case 's':
         return matchStartChar(12582912L);
      case 'U':
         return matchStartChar(16777216L);
      case 'u':
         return matchStartChar(16777216L);
      case 'V':
         return matchStartChar(33554432L);
      case 'v':
         return matchStartChar(33554432L);
      case 'W':
         return matchStartChar(67108864L);
      case 'w':
         return matchStartChar(67108864L);
      case '(':
         return acceptToken(0, 47);
      case ')':
         return acceptToken(0, 48);
      case '*':
         return acceptToken(0, 49);
      case ',':
         return acceptToken(0, 45);
      case ';':
         return acceptToken(0, 44);
      case '=':
         return acceptToken(0, 46);
      case '{':
         // '{' alone is kind 56; state 34 then tries the longer brace literals.
         return acceptAndMove(0, 56, 34);
      case '}':
         return acceptToken(0, 57);
      default:
         return runNfa(0, 0);
      }
   }

   /**
    * Third step: narrows active to the kinds whose second char matched, reads the char at position
    * 2, and either accepts a three-char keyword or passes a narrowed set to matchKeywordTail1.
    */
   private final int matchKeywordHead(long active, long in)
   {
      long next;
      if ((next = in & active) == 0L)
         return startNfaAt(0, active);
      try
      {
         curChar = inputStream.advanceChar();
      } catch(IOException e)
      {
         // End of input after two chars.
         stateTransition(1, next);
         return 2;
      }
      switch(curChar)
      {
      case 75:
      case 107:
         return matchKeywordTail1(next, 65536L);
      case 79:
      case 111:
         return matchKeywordTail1(next, 2048L);
      case 83:
      case 115:
         return matchKeywordTail1(next, 5120L);
      case 68:
      case 100:
         if((next & 0x20L) != 0L)
            return acceptAndMove(2, 5, 3);
         else
            return matchKeywordTail1(next, 17825792L);
      case 76:
      case 108:
         return matchKeywordTail1(next, 38011648L);
      case 67:
      case 99:
         if((next & 0x40L) != 0L)
            return acceptAndMove(2, 6, 3);
         break;
      case 84:
      case 116:
         if((next & 0x20000L) != 0L)
            return acceptAndMove(2, 17, 3);
         if((next & 0x800000L) != 0L)
            return acceptAndMove(2, 23, 3);
         return matchKeywordTail1(next, 8192L);
      case 69:
      case 101:
         return matchKeywordTail1(next, 67108864L);
      case 89:
      case 121:
         return matchKeywordTail1(next, 32768L);
      default:
         break;
      }
      // As in the other steps, the prefix falls back to the NFA as an identifier, which begins by
      // testing this char.
      return startNfaAt(1, next);
   }
}
