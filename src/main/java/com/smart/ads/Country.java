/*
 * Lists countries with an index, a display name and a short name. When the enum loads, it fills a
 * short-name map and an index-ordered list, and lookups go through any constant.
 */
package com.smart.ads;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Country {

    USA(0, "United States", "US"),
    Other(1, "Other", "OTHER");

    private final String FULL_NAME;
    private final String SHORT_NAME;
    private final int INDEX;
    private final static Map<String, Country> ABBR_MAP = new HashMap<>();
    private final static ArrayList<Country> INDEXED_LIST = new ArrayList<>();

    static {
        for (Country c : EnumSet.allOf(Country.class)) {
            // Keys are stored as written while findByShortName upper-cases its input, so a short
            // name must be all upper-case, like "US", to be found.
            ABBR_MAP.put(c.shortName(), c);
            INDEXED_LIST.add(c.index(), c);
        }
    }

    private Country(int index, String fullName, String shortName) {
        this.FULL_NAME = fullName;
        this.SHORT_NAME = shortName;
        this.INDEX = index;
    }

    public String fullName() {
        return this.FULL_NAME;
    }

    public String shortName() {
        return this.SHORT_NAME;
    }

    public int index() {
        return this.INDEX;
    }

    public Country findByShortName(String name) {
        return ABBR_MAP.get(name.toUpperCase());
    }

    public Country findByIndex(int index) {
        return (index >= 0 && index < INDEXED_LIST.size()) ? INDEXED_LIST.get(index) : null;
    }

    public ArrayList<Country> asList() {
        // Returns a copy, so callers cannot change the shared list.
        return new ArrayList<>(INDEXED_LIST);
    }

    @Override
    public String toString() {
        return FULL_NAME;
    }
}
