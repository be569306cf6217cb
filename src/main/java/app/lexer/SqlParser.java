/*
 * Recursive-descent parser that reads one statement from a LexerTokenManager and fills a statement
 * object plus shared where, order-by and layout fields. buildStatement clears that state and calls
 * parseStatement, which dispatches on the first token kind to the insert, select, update, delete
 * or call routine. buildStatement then attaches the shared parts to whichever statement was
 * created. The routines peek the next kind through jj_ntk and move forward through consume, which
 * links fetched tokens into a chain so a peeked token is reused rather than read twice. After a
 * name or value rule returns, callers read its text from token.image.
 */
package app.lexer;

public class SqlParser implements ParserConstants {

    private InsertStatement insertQuery;
    private SelectStatement selectQuery;
    private UpdateStatement updateQuery;
    private DeleteStatement deleteQuery;
    private CallStatement callQuery;
    /**
     * Shared by select, update and delete; parseWhere creates it and parseConditions fills it.
     */
    private WhereClause wc;
    private OrderByClause orderBy;
    private String layout;
    /**
     * Direction stays ASC when no direction token follows the name, so token 6 and a bare name give
     * the same result; token 10 gives DESC.
     */
    public final void parseOrderByItem() throws ParseException {
        int direction = OrderByItem.ASC;
        parseQualifiedName();
        // Read before any direction token is consumed, since consume moves token past the name.
        String name = this.token.image;
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 6:
        case 10:
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 6:
                consume(6);
                direction = OrderByItem.ASC;
                break;
            case 10:
                consume(10);
                direction = OrderByItem.DESC;
                break;
            default:
                consume(-1);
                throw new ParseException();
            }
            break;
        default:
            ;
        }
        orderBy.addItem(new OrderByItem(name, direction));
    }

    public final void parseTableName() throws ParseException {
        // Callers read the table name from token.image right after this returns.
        parseIdentifier();
    }

    /**
     * Checks the statement fields in a fixed order and returns the first non-null one; they are
     * cleared first, so a parser reused through reInit builds nothing from an earlier parse.
     */
    public SqlStatement buildStatement() throws ParseException
    {
        SqlStatement s = null;
        insertQuery = null; selectQuery = null; updateQuery = null; deleteQuery = null; callQuery = null;
        wc = null; orderBy = null; layout = null;
        parseStatement();
        if (this.selectQuery != null ) {
            selectQuery.setLayout(layout);
            selectQuery.setWhere(wc);
            selectQuery.setOrderBy(orderBy);
            s = selectQuery;
        } else
        if (this.insertQuery != null ) {
            insertQuery.setLayout(layout);
            s = insertQuery;
        } else
        if (this.updateQuery != null ) {
            updateQuery.setLayout(layout);
            updateQuery.setWhere(wc);
            s = updateQuery;
        } else
        if (this.deleteQuery != null ) {
            deleteQuery.setWhere(wc);
            s = deleteQuery;
        } else
        if (this.callQuery != null)
            s = callQuery;
        return s;
    }

  final private Token consume(int kind) throws ParseException {
    Token oldToken;
    // Reuses a token already linked by jj_ntk or getToken and only fetches from the token source
    // when the chain ends, so a peeked token is never lost.
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = tokenSource.getNextToken();
    // The cached next kind belonged to the old position and must be recomputed.
    jj_ntk = -1;
    if (token.kind == kind) {
      return token;
    }
    // Restoring the old token leaves the mismatching token at token.next, which
    // generateParseException reports.
    token = oldToken;
    throw generateParseException();
  }

  final public Token getToken(int index) {
    // Walks ahead without moving token, fetching and linking tokens as needed; index 0 returns the
    // current token, 1 the next one.
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = tokenSource.getNextToken();
    }
    return t;
  }

  final public void parseUpdate() throws ParseException {
        
        // Expects kind 24, a table name, an optional layout when the next kind is 15, kind 23,
        // then one or more set clauses separated by kind 45, and an optional where clause starting
        // at kind 26.
        consume(24);
        updateQuery = new UpdateStatement();
        parseTableName();
updateQuery.setTable(this.token.image); 
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 15:
            parseLayout();
            break;
        default:
            ;
        }
        consume(23);
        parseSetClause();
        label_1:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 45:
                ;
                break;
            default:
                break label_1;
            }
            consume(45);
            parseSetClause();
        }
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 26:
            parseWhere();
            break;
        default:
            ;
        }
    }

  public SqlParser(CharStream stream) {
    tokenSource = new LexerTokenManager(stream);
    // A fresh Token with no next forces the first peek or consume to pull from the token source;
    // jj_ntk of -1 marks the next kind as not yet known.
    token = new Token();
    jj_ntk = -1;
  }

  /**
   * Statement fields, wc, orderBy and layout are cleared by buildStatement, not here.
   */
  public void reInit(CharStream stream) {
    // Keeps the same token manager object and only resets its input; the new sentinel token
    // discards any lookahead linked from the old one.
    tokenSource.reInit(stream);
    token = new Token();
    jj_ntk = -1;
  }

  public SqlParser(LexerTokenManager tm) {
    tokenSource = tm;
    token = new Token();
    jj_ntk = -1;
  }

  public void reInit(LexerTokenManager tm) {
    tokenSource = tm;
    token = new Token();
    jj_ntk = -1;
  }

  public final void onParseStart() {
  }

  /**
   * Accepts one identifier, or two joined by kind 50; afterwards token.image is only the last
   * identifier, so for two identifiers joined by kind 50 callers store just the second one's text.
   */
  public final void parseQualifiedName() throws ParseException {
      parseIdentifier();
      switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
      case 50:
          consume(50);
          parseIdentifier();
          break;
      default:
          ;
      }
  }

  public final void onParseEnd() {
  }

  final public void parseLayout() throws ParseException {
  consume(15);
        parseIdentifier();
        // layout is shared across statement kinds; buildStatement clears it before each parse.
        this.layout= this.token.image;
  }

  final public void parseWhere() throws ParseException {
  consume(26);
      // A new clause is made for each where, so conditions accumulate only within one statement;
      // parseConditions needs it to exist before it adds.
      wc = new WhereClause();
      parseConditions();
  }

  final public void parseLiteral() throws ParseException {
            // Accepts only kinds 21 and 42; the caller reads the matched text from token.image.
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 21:
                consume(21);
                break;
            case 42:
                consume(42);
                break;
            default:
                consume(-1);
                throw new ParseException();
            }
  }

  final public void parseStatement() throws ParseException {
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 12:
            parseInsert();
            break;
        case 22:
            parseSelect();
            break;
        case 24:
            parseUpdate();
            break;
        case 9:
            parseDelete();
            break;
        case 56:
            parseCall();
            break;
        default:
            consume(-1);
            throw new ParseException();
        }
        // Kind 44 may optionally close the statement; after it consume(0) requires end of input,
        // so any trailing token raises a parse error.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 44:
            consume(44);
            break;
        default:
            ;
        }
        // end of input
        consume(0);
    }

  final public void parseSetClause() throws ParseException {
            // Each clause appends one column and then one value to updateQuery, so the i-th column
            // and the i-th value come from the same clause; kind 18 appends null instead of an
            // image.
            parseQualifiedName();
            updateQuery.addColumn(this.token.image);
            consume(46);
            // These kinds are exactly the ones parseValue accepts; a new value kind has to be
            // added here, in parseInsertValue and in parseValue together.
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 21:
            case 27:
            case 31:
            case 35:
            case 42:
                parseValue();
                updateQuery.addValue(this.token.image);
                break;
            case 18:
                consume(18);
                updateQuery.addValue(null);
                break;
            default:
                consume(-1);
                throw new ParseException();
            }
    }

  final public void parseInsert() throws ParseException {
        // Expects kinds 12 and 13, a table, an optional layout, then a column list between kinds
        // 47 and 48, kind 25, and a value list between 47 and 48, with each list separated by kind
        // 45.
        consume(12);
        consume(13);
        insertQuery = new InsertStatement();
        parseTableName();
    insertQuery.setTable(this.token.image);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 15:
            parseLayout();
            break;
        default:
            ;
        }
        consume(47);
        parseQualifiedName();
        insertQuery.addColumn(this.token.image);
        label_2:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 45:
                ;
                break;
            default:
                break label_2;
            }
            consume(45);
            parseQualifiedName();
            insertQuery.addColumn(this.token.image);
        }
        consume(48);
        consume(25);
        consume(47);
        parseInsertValue();
        label_3:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 45:
                ;
                break;
            default:
                break label_3;
            }
            consume(45);
            parseInsertValue();
        }
        consume(48);
    }

  final public void parseDelete() throws ParseException {
        // Delete reads no layout, and buildStatement sets none on it.
        consume(9);
        consume(11);
        deleteQuery = new DeleteStatement();
        parseTableName();
        deleteQuery.setTable(this.token.image);
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 26:
            parseWhere();
            break;
        default:
            ;
        }
    }

  final public void parseValue() throws ParseException {
        // Kinds 21 and 42 go through parseLiteral, while 27, 31 and 35 are consumed directly;
        // either way token.image holds the value text afterwards.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 21:
        case 42:
            parseLiteral();
            break;
        case 27:
            consume(27);
            break;
        case 31:
            consume(31);
            break;
        case 35:
            consume(35);
            break;
        default:
            consume(-1);
            throw new ParseException();
        }
    }

  /**
   * Adds one Condition to wc per call and recurses while kind 19 or 5 follows. For a condition,
   * kind 19 and another condition, the first call adds its Condition and sets OR, and the
   * recursive call adds the second.
   */
  final public void parseConditions() throws ParseException {
        String lValue = null;
    String op     = null;
    String rValue = null;
        // skip opening parentheses
        label_0:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 47:
                ;
                break;
            default:
                break label_0;
            }
            consume(47);
        }
        // The left side is either a kind-27 token or a qualified name starting with kind 39 or 43;
        // lValue takes the last token's text.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 27:
            consume(27);
            lValue = this.token.image;
            break;
        case 39:
        case 43:
            parseQualifiedName();
            lValue = this.token.image;
            break;
        default:
            consume(-1);
            throw new ParseException();
        }
        // Comparison kinds keep the operator's own image as op. Kinds 14 and 16 store fixed words
        // instead, and the 14 branch also requires kind 18 and leaves rValue null.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 46:
            parseOperator();
    op = this.token.image;
            parseValue();
            rValue = this.token.image;
            break;
        case 14:
            consume(14);
    op = "is";
            consume(18);
    rValue = null;
            break;
        case 16:
            consume(16);
    op = "like";
            parseLiteral();
    rValue = this.token.image;
            break;
        default:
            consume(-1);
            throw new ParseException();
        }
    // Parentheses are skipped on both sides in any number and leave no grouping in the Condition
    // or in wc.
    Condition c = new Condition(lValue, op, rValue);
    wc.addCondition(c);
        // skip closing parentheses
        label_4:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 48:
                ;
                break;
            default:
                break label_4;
            }
            consume(48);
        }
        // wc keeps a single connective, so each AND or OR overwrites the previous one and the last
        // one read applies to the whole clause; a chain with AND and then OR ends as OR.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 5:
        case 19:
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 19:
                consume(19);
                wc.setConnective(WhereClause.OR);
                break;
            case 5:
                consume(5);
                wc.setConnective(WhereClause.AND);
                break;
            default:
                consume(-1);
                throw new ParseException();
            }
            parseConditions();
            break;
        default:
            ;
        }
    }

  final public void parseCall() throws ParseException {
        // Expects kinds 56 and 8, a procedure identifier, then at least one identifier parameter
        // between kinds 47 and 48 separated by kind 45, and a closing kind 57.
        consume(56);
        consume(8);
        callQuery = new CallStatement();
        parseIdentifier();
        callQuery.setProcedure(this.token.image);
        consume(47);
        parseIdentifier();
        callQuery.addParameter(this.token.image);
        label_5:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 45:
                ;
                break;
            default:
                break label_5;
            }
            consume(45);
            parseIdentifier();
            callQuery.addParameter(this.token.image);
        }
        consume(48);
        consume(57);
    }

  final public void parseOperator() throws ParseException {
            // Accepts any of six comparison kinds; the caller copies token.image as the operator
            // text.
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 46:
                consume(46);
                break;
            case 51:
                consume(51);
                break;
            case 52:
                consume(52);
                break;
            case 53:
                consume(53);
                break;
            case 54:
                consume(54);
                break;
            case 55:
                consume(55);
                break;
            default:
                consume(-1);
                throw new ParseException();
            }
  }

  final public void parseIdentifier() throws ParseException {
        // Identifiers come in two token kinds, 39 and 43, and the other branches that peek for a
        // name test these same two kinds.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 39:
            consume(39);
            break;
        case 43:
            consume(43);
            break;
        default:
            consume(-1);
            throw new ParseException();
        }
    }

  final public void parseOrderBy() throws ParseException {
        // Creates a fresh clause per statement before parseOrderByItem appends to it, since the
        // items are added straight into orderBy.
        consume(20);
        consume(7);
        orderBy = new OrderByClause();
        parseOrderByItem();
        label_6:
        while (true) {
            switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 45:
                ;
                break;
            default:
                break label_6;
            }
            consume(45);
            parseOrderByItem();
        }
    }

  /**
   * Reads token.next, which consume leaves as the offending token after restoring its position;
   * end of input prints TOKEN_IMAGE[0] instead of the image.
   */
  final public ParseException generateParseException() {
    Token errorToken;
    int line;
    int column;
    String curToken;
    errorToken = token.next;
    line = errorToken.beginLine;
    column = errorToken.beginColumn;
    curToken = (errorToken.kind == 0) ? TOKEN_IMAGE[0] : errorToken.image;
    return new ParseException("Parse error at line " + line + ", column " + column + ".  Encountered: " + curToken);
  }

  final public void parseInsertValue() throws ParseException {
        // Mirrors the value part of parseSetClause but appends to insertQuery; kind 18 appends
        // null.
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 21:
        case 27:
        case 31:
        case 35:
        case 42:
            parseValue();
            insertQuery.addValue(this.token.image);
            break;
        case 18:
            consume(18);
            insertQuery.addValue(null);
            break;
        default:
            consume(-1);
            throw new ParseException();
        }
    }

  final public void parseSelect() throws ParseException {
      // Expects kind 22, select items separated by kind 45, kind 11 and a table, then optional
      // layout, where and order-by parts. These must come in that order because each one is peeked
      // only once.
      consume(22);
      selectQuery = new SelectStatement();
      parseSelectItem();
      label_7:
      while (true) {
          switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
          case 45:
              ;
              break;
          default:
              break label_7;
          }
          consume(45);
          parseSelectItem();
      }
      consume(11);
      parseTableName();
      selectQuery.setFrom(this.token.image);
      switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
      case 15:
          parseLayout();
          break;
      default:
          ;
      }
      switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
      case 26:
          parseWhere();
          break;
      default:
          ;
      }
      switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
      case 20:
          parseOrderBy();
          break;
      default:
          ;
      }
  }

  final public Token advance() {
    // Moves the same way as consume but without a kind check, so it never throws.
    if (token.next != null) token = token.next;
    else token = token.next = tokenSource.getNextToken();
    jj_ntk = -1;
    return token;
  }

  private final int  jj_ntk()
  {
    // Links a fetched token into token.next so the following consume reuses it, and caches its
    // kind in jj_ntk until consume or advance resets it to -1.
    if ((jj_nt=token.next) == null)
        return (jj_ntk = (token.next=tokenSource.getNextToken()).kind);
    else
        return (jj_ntk = jj_nt.kind);
  }

  /**
   * The last consumed token; its next chain holds any tokens already read ahead.
   */
  public Token token;

  public LexerTokenManager tokenSource;
  private int  jj_ntk;
  public Token jj_nt;

  final public void parseSelectItem() throws ParseException {
        switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 49:
            consume(49);
            break;
        case 39:
        case 43:
            parseQualifiedName();
            break;
        default:
            consume(-1);
            throw new ParseException();
        }
        // Both branches leave the item's text in token.image, so a kind-49 item is added as its
        // own image just like a column name.
        selectQuery.addColumn(this.token.image);
    }
}
