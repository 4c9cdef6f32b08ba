/*
 * Lists device manufacturers with an index, a display name and a lower-case short name. At load
 * time it builds a map keyed by upper-cased short name and a list ordered by index. Both lookups
 * are instance methods reached through any constant.
 */
package com.smart.ads;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Manufacturer {

    Acer(0, "Acer", "acer"),
    Amazon(1, "Amazon", "amazon"),
    BN(2, "Barnes and Noble", "bn"),
    HTC(3, "HTC", "htc"),
    LG(4, "LG", "lg"),
    Motorola(5, "Motorola", "motorola"),
    Samsung(6, "Samsung", "samsung"),
    SonyEricsson(7, "Sony Ericsson", "ericsson"),
    Other(8, "Other", "other");
    private final String FULL_NAME;
    private final String SHORT_NAME;
    private final int INDEX;
    private final static Map<String, Manufacturer> ABBR_MAP = new HashMap<>();
    private final static ArrayList<Manufacturer> INDEXED_LIST = new ArrayList<>();

    static {
        for (Manufacturer c : EnumSet.allOf(Manufacturer.class)) {
            // keys are upper-cased so lookups ignore case
            ABBR_MAP.put(c.shortName().toUpperCase(), c);
            // Each index must equal the list's current size, so the values 0 to 8 have to follow
            // declaration order or loading fails.
            INDEXED_LIST.add(c.index(), c);
        }
    }

    private Manufacturer(int index, String fullName, String shortName) {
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

    public Manufacturer findByShortName(String name) {
        // "Samsung" and "samsung" both match because each becomes "SAMSUNG", and a null name
        // throws.
        return ABBR_MAP.get(name.toUpperCase());
    }

    public Manufacturer findByIndex(int index) {
        return (index >= 0 && index < INDEXED_LIST.size()) ? INDEXED_LIST.get(index) : null;
    }

    public ArrayList<Manufacturer> asList() {
        return new ArrayList<>(INDEXED_LIST);
    }

    @Override
    public String toString() {
        // Printing a constant gives its display name, e.g. "Sony Ericsson", not the constant name.
        return FULL_NAME;
    }
}
