/*
 * Keeps HTTP headers in one flat list that alternates name and value, so pair i has its name at 2i
 * and its value at 2i+1. The Builder appends pairs, and build copies the list, so adds made after
 * build leave the built headers unchanged.
 */
package com.ju.lib.datacommunication.network.http.core;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of header name/value pairs; a name may repeat.
 */
public final class HiHttpHeaders {
    private final List<String> mNamesAndValues;

    private HiHttpHeaders(Builder builder) {
        mNamesAndValues = new ArrayList<>(builder.mNamesAndValues);
    }

    public int size() {
        return mNamesAndValues.size() / 2;
    }

    public String getName(int index) {
        return mNamesAndValues.get(index * 2);
    }

    public String getValue(int index) {
        return mNamesAndValues.get(index * 2 + 1);
    }

    /**
     * The last value given for name (case-insensitive), or null.
     */
    public String get(String name) {
        // Scans backward so the last duplicate wins. With "Accept: a" and then "accept: b",
        // get("ACCEPT") returns b.
        for (int i = size() - 1; i >= 0; i--) {
            if (getName(i).equalsIgnoreCase(name)) {
                return getValue(i);
            }
        }
        return null;
    }

    public static final class Builder {
        private final List<String> mNamesAndValues = new ArrayList<>();

        public Builder add(String name, String value) {
            // Refusing nulls keeps the list even-sized and keeps get's equalsIgnoreCase from
            // meeting a null name.
            if (name == null || value == null) {
                throw new IllegalArgumentException("header " + name + ": " + value);
            }
            mNamesAndValues.add(name);
            mNamesAndValues.add(value);
            return this;
        }

        public HiHttpHeaders build() {
            return new HiHttpHeaders(this);
        }
    }
}
