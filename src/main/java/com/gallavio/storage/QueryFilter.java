package com.gallavio.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions on column values, joined in the order they are added. Values are bound as SQL
 * parameters.
 */
public class QueryFilter {

    /** column = value */
    public static final int EQUALS = 0;
    /** column LIKE value; the caller writes the % wildcards */
    public static final int LIKE = 6;
    /** column IS value, where value is "NULL" or "NOT NULL" */
    public static final int IS = 8;

    private final String[] colNames;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    QueryFilter(String[] colNames) {
        this.colNames = colNames;
    }

    /**
     * @param and true to join with AND to the previous conditions, false to join with OR
     */
    public void addValueFilter(int col, boolean and, int operator, Object value) {
        String column = SQLTable.quote(colNames[col]);
        String condition;
        if (operator == EQUALS) {
            condition = column + " = ?";
            args.add(String.valueOf(value));
        } else if (operator == LIKE) {
            condition = column + " LIKE ?";
            args.add(String.valueOf(value));
        } else if (operator == IS && ("NULL".equals(value) || "NOT NULL".equals(value))) {
            condition = column + " IS " + value;
        } else {
            throw new IllegalArgumentException("Unsupported filter: operator " + operator + ", value " + value);
        }
        if (selection.length() > 0) {
            selection.insert(0, '(').append(and ? ") AND " : ") OR ");
        }
        selection.append(condition);
    }

    String getSelection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    String[] getSelectionArgs() {
        return args.toArray(new String[0]);
    }
}
