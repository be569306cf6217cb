/*
 * Turns parsed call, select and insert statements into query strings of &-joined form fields. Each
 * URL builder starts with -db= and adds layout, field, criteria, sort or value fields. It ends
 * with an action field that has an empty value: -dbopen, -dbclose, -find or -new. Names and values
 * are URL-encoded, mostly through encodeUrlValue. buildFindUrl appends the output of buildCriteria
 * for its WHERE clause.
 */
package com.quavera.fmpdb;

import app.lexer.CallStatement;
import app.lexer.Condition;
import app.lexer.Identifier;
import app.lexer.InsertStatement;
import app.lexer.OrderByClause;
import app.lexer.OrderByItem;
import app.lexer.SelectStatement;
import app.lexer.WhereClause;

import app.codec.UrlEncoder;

import java.io.UnsupportedEncodingException;

/**
 * This class builds XML query strings from parsed statements.
 * A query string consists of several URL form fields. The field contents must be URL-encoded before concatenating
 * the results into a URL.
 */
public class FmQueryBuilder {

    /**
     * Parameter 1 is always the database name, and the procedure name is compared ignoring case.
     * For dbopen, an optional second parameter becomes -password, and dbclose takes nothing more.
     * Any other procedure name is sent as -script, with an optional second parameter as -lay, in
     * the order -db, -format, -lay, -script, -find.
     */
    public static String buildDbCommandUrl(CallStatement cs) throws FMPException {
        StringBuffer urlBuffer = new StringBuffer();
        String procName = cs.getProcedure().getKey();
        urlBuffer.append("-db=");
        String dbName = Identifier.normalize(cs.getParameter(1));
        urlBuffer.append(encodeUrlValue(dbName));
        urlBuffer.append("&-format=-fmp_xml");
        if (procName.equalsIgnoreCase("dbopen")) {
            // Parameters are counted from 1, so a count above 1 means a second parameter exists.
            if (cs.getParameterCount() > 1) {
                String password = Identifier.normalize(cs.getParameter(2));
                urlBuffer.append("&-password=");
                urlBuffer.append(encodeUrlValue(password));
            }
            urlBuffer.append("&-dbopen=");
        } else {
            if (procName.equalsIgnoreCase("dbclose")) {
                urlBuffer.append("&-dbclose=");
            } else {
                if (cs.getParameterCount() > 1) {
                    String layout = Identifier.normalize(cs.getParameter(2));
                    urlBuffer.append("&-lay=");
                    urlBuffer.append(encodeUrlValue(layout));
                }
                urlBuffer.append("&-script=");
                urlBuffer.append(encodeUrlValue(procName));
                urlBuffer.append("&-find=");
            }
        }
        return urlBuffer.toString();
    }

    /**
     * Field order is -db, an optional -lay, one -field per selected column, the criteria, pairs of
     * -sortfield and -sortorder, and then -format and -find.
     */
    public static String buildFindUrl(SelectStatement node) throws FMPException {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("-db=");
        String dbName = node.getFrom().getKey();
        urlBuffer.append(encodeUrlValue(dbName));
        if (node.getLayout() != null) {
            String layout = node.getLayout().getKey();
            urlBuffer.append("&-lay=");
            urlBuffer.append(encodeUrlValue(layout));
        }
        int columnCount = node.getColumnCount();
        boolean allColumns = false;
        // Record id and mod id columns never become -field entries; the result parser fills them
        // from each row's RECORDID and MODID attributes. An all-columns entry only sets allColumns
        // and adds no -field.
        for (int i = 1; i <= columnCount; i++) {
            String columnName = node.getColumn(i).getKey();
            if (!columnName.equalsIgnoreCase(Identifier.RECORDID.getName()) && !columnName.equalsIgnoreCase(Identifier.MODID.getName()) && !columnName.equalsIgnoreCase(Identifier.ALL_COLUMNS.getName())) {
                urlBuffer.append("&-field=");
                urlBuffer.append(encodeUrlValue(columnName));
            } else if (columnName.equalsIgnoreCase(Identifier.ALL_COLUMNS.getName())) {
                allColumns = true;
            }
        }
        // With only the record id or mod id selected, no fields are asked for rather than all.
        if (!allColumns && urlBuffer.indexOf("&-field=") < 0) {
            urlBuffer.append("&-field={nofields}");
        }
        // append criteria
        WhereClause where = node.getWhere();
        if (where != null) {
            urlBuffer.append(buildCriteria(where));
        }
        // append sort order
        OrderByClause sortFields = node.getOrderBy();
        if (sortFields != null) {
            for (int i = 1; i <= sortFields.itemCount(); i++) {
                OrderByItem item = sortFields.getItem(i);
                urlBuffer.append("&-sortfield=");
                urlBuffer.append(FmpRequest.urlEncode(item.getColumn().getKey()));
                // ASC sorts ascending; any other direction sorts descending.
                if (item.getDirection() == OrderByItem.ASC) {
                    urlBuffer.append("&-sortorder=ascend");
                } else {
                    urlBuffer.append("&-sortorder=descend");
                }
            }
        }
        // finish the URL
        urlBuffer.append("&-format=-fmp_xml&-find=");
        return urlBuffer.toString();
    }

    /**
     * Protected constructor; every member of the class is static.
     */
    protected FmQueryBuilder() {
    }

    /**
     * URL-encodes one form field value. An UnsupportedEncodingException is turned into FMPException
     * code 951.
     */
    public static String encodeUrlValue(String value) throws FMPException {
        try {
            return UrlEncoder.encode(value);
        } catch (UnsupportedEncodingException e) {
            throw new FMPException(FMPError.EXCEPTION);
        }
    }

    /**
     * The result starts with &, so it can be appended straight after other fields. For example, a
     * condition name = 'abc' under AND gives &-lop=AND&-op=bw&name= followed by the encoded form
     * of ==abc.
     */
    public static String buildCriteria(WhereClause where) throws FMPException {
        StringBuffer urlBuffer = new StringBuffer();
        // A RECORDID condition selects the record directly by -recid (and -modid);
        // the other conditions are then not used.
        Condition recordIdCondition = where.findCondition(Identifier.RECORDID);
        // A MODID condition is looked up here only when a RECORDID condition exists; on its own it
        // goes through the general loop below like any other field.
        if (recordIdCondition != null) {
            urlBuffer.append("&-recid=");
            urlBuffer.append(encodeUrlValue(recordIdCondition.getValue().getUnquotedValue()));
            Condition modIdCondition = where.findCondition(Identifier.MODID);
            if (modIdCondition != null) {
                urlBuffer.append("&-modid=");
                urlBuffer.append(encodeUrlValue(modIdCondition.getValue().getUnquotedValue()));
            }
        } else {
            // Connective AND joins the conditions with AND; any other value joins them with OR.
            if (where.getConnective() == WhereClause.AND) {
                urlBuffer.append("&-lop=AND");
            } else {
                urlBuffer.append("&-lop=OR");
            }
            // Conditions are numbered from 1.
            int cnt = where.conditionCount();
            for (int i = 1; i <= cnt; i++) {
                Condition condition = where.getCondition(i);
                String searchText = condition.getValue().getUnquotedValue();
                urlBuffer.append("&-op=");
                // Each condition adds an -op field and then a name=value pair. Operator EQ is an
                // exact match, written as "bw" with "==" placed before the value, so "abc" is sent
                // as "==abc". Operators IS and IS_NOT ignore the condition value and search for "="
                // and "*". An operator outside EQ to IS_NOT leaves -op with no value.
                switch (condition.getOperator()) {
                    case Condition.EQ:
                        urlBuffer.append("bw");
                        searchText = new StringBuffer().append("==").append(searchText).toString();
                        break;
                    case Condition.NE:
                        urlBuffer.append("neq");
                        break;
                    case Condition.LIKE:
                        urlBuffer.append("cn");
                        break;
                    case Condition.GT:
                        urlBuffer.append("gt");
                        break;
                    case Condition.GE:
                        urlBuffer.append("gte");
                        break;
                    case Condition.LT:
                        urlBuffer.append("lt");
                        break;
                    case Condition.LE:
                        urlBuffer.append("lte");
                        break;
                    case Condition.IS:
                        urlBuffer.append("bw");
                        searchText = "=";
                        break;
                    case Condition.IS_NOT:
                        urlBuffer.append("bw");
                        searchText = "*";
                        break;
                }
                urlBuffer.append('&');
                // The field name is the condition's column key, URL-encoded like the value.
                urlBuffer.append(encodeUrlValue(condition.getName().getKey()));
                urlBuffer.append('=');
                urlBuffer.append(encodeUrlValue(searchText));
            }
        }
        return urlBuffer.toString();
    }

    /**
     * Each column and value pair becomes name=value in statement order, followed by -format and
     * the -new action.
     */
    public static String buildNewRecordUrl(InsertStatement node) throws FMPException {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("-db=");
        String dbName = node.getTable().getKey();
        urlBuffer.append(encodeUrlValue(dbName));
        if (node.getLayout() != null) {
            String layout = node.getLayout().getKey();
            urlBuffer.append("&-lay=");
            urlBuffer.append(encodeUrlValue(layout));
        }
        int columnCount = node.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            String columnName = node.getColumn(i).getKey();
            // A column name containing :: gets .0 appended unless it already ends with it, so
            // Contacts::Phone becomes Contacts::Phone.0.
            if (columnName.indexOf("::") != -1 && !columnName.endsWith(".0")) {
                columnName = new StringBuffer().append(columnName).append(".0").toString();
            }
            String columnValue = node.getValue(i).getUnquotedValue();
            urlBuffer.append('&');
            urlBuffer.append(encodeUrlValue(columnName));
            urlBuffer.append('=');
            // A null unquoted value sends the field with nothing after =.
            if (columnValue != null) {
                urlBuffer.append(encodeUrlValue(columnValue));
            }
        }
        urlBuffer.append("&-format=-fmp_xml&-new=");
        return urlBuffer.toString();
    }

}
