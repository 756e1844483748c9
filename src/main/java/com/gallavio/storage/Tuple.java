/*
 * Holds one row's values by column position, next to a flag array that marks which fields were
 * assigned through the setters. Values taken from storage go through load and stay unmarked.
 * Column names and the key column's index are fixed at construction and shared by reference. Name
 * lookups scan the names and throw on an unknown name. Numeric reads also accept values held as
 * text and parse them.
 */
package com.gallavio.storage;

/**
 * One row of a {@link Table}: text fields are Strings, integer fields Longs, absent ones null.
 */
public class Tuple {

    private final String[] colNames;
    private final int keyIndex;
    private final Object[] values;
    /**
     * True only after put; load leaves it false, so isSet tells assigned fields from loaded ones.
     */
    private final boolean[] set;

    Tuple(String[] colNames, int keyIndex) {
        this.colNames = colNames;
        this.keyIndex = keyIndex;
        this.values = new Object[colNames.length];
        this.set = new boolean[colNames.length];
    }

    /**
     * The first match wins if a name repeats; an unknown name throws instead of returning -1.
     */
    static int indexOf(String[] colNames, String colName) {
        for (int i = 0; i < colNames.length; i++) {
            if (colNames[i].equals(colName)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown column: " + colName);
    }

    public Object getKey() {
        // Null until the key field is put or loaded.
        return values[keyIndex];
    }

    public int getColIndexOrThrow(String colName) {
        return indexOf(colNames, colName);
    }

    public String getStringField(int index) {
        Object value = values[index];
        return value == null ? null : value.toString();
    }

    /**
     * An absent field reads 0.
     */
    public long getLongField(int index) {
        Object value = values[index];
        if (value == null) {
            return 0;
        }
        // A Number is narrowed with longValue, so a Double 2.9 gives 2; any other value is parsed
        // as text, so "12" gives 12 and "abc" throws NumberFormatException.
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public void setField(int index, String value) {
        put(index, value);
    }

    public void setField(int index, long value) {
        put(index, value);
    }

    void put(int index, Object value) {
        values[index] = value;
        set[index] = true;
    }

    /**
     * Stores a value read from the table, without marking it as set.
     */
    void load(int index, Object value) {
        values[index] = value;
    }

    boolean isSet(int index) {
        return set[index];
    }

    Object getField(int index) {
        return values[index];
    }

    String[] getColNames() {
        return colNames;
    }

    int getKeyIndex() {
        return keyIndex;
    }
}
