/*
 * Lists mobile carriers, each with a fixed index, a display name and a short name. When the enum
 * loads, it builds two static lookup tables: a map keyed by upper-cased short name and a list
 * ordered by index. The lookup methods are instance methods, so they are called through any
 * constant, e.g. Carrier.Other.findByShortName("att").
 */
package com.smart.ads;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Carrier {

    ATT(0, "AT&T", "ATT"),
    Sprint(1, "Sprint", "Sprint"),
    Tmobil(2, "T-Mobile", "Tmobil"),
    Verizon(3, "Verizon", "Verizon"),
    Nextel(4, "Nextel", "Nextel"),
    Boost(5, "Boost Mobile", "Boost"),
    Cricket(6, "Cricket", "Cricket"),
    UsCellular(7, "Us Cellular", "UsCellular"),
    MetroPCS(8, "Metro PCS", "MetroPCS"),
    Tracfone(9, "Tracfone", "Tracfone"),
    Other(10, "Other", "Other");

    private final String FULL_NAME;
    private final String SHORT_NAME;
    private final int INDEX;
    private final static Map<String, Carrier> ABBR_MAP = new HashMap<>();
    private final static ArrayList<Carrier> INDEXED_LIST = new ArrayList<>();

    static {
        for (Carrier c : EnumSet.allOf(Carrier.class)) {
            // keys are upper-cased so lookups ignore case
            ABBR_MAP.put(c.shortName().toUpperCase(), c);
            // Indices must run 0, 1, 2 and on in declaration order, because adding at a position
            // beyond the list's size throws and stops the enum from loading.
            INDEXED_LIST.add(c.index(), c);
        }
    }

    private Carrier(int index, String fullName, String shortName) {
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

    public Carrier findByShortName(String name) {
        // A null name throws, and a name with no match returns null.
        return ABBR_MAP.get(name.toUpperCase());
    }

    public Carrier findByIndex(int index) {
        // An out-of-range index such as 11 returns null instead of throwing.
        return (index >= 0 && index < INDEXED_LIST.size()) ? INDEXED_LIST.get(index) : null;
    }

    public ArrayList<Carrier> asList() {
        return new ArrayList<>(INDEXED_LIST);
    }

    @Override
    public String toString() {
        return FULL_NAME;
    }
}
