/*
 * A fixed set of the 50 US states, each with a full name, a two-letter code and an index from 0 to
 * 49. A static block, which runs once after the constants exist, fills a code-to-state map and an
 * index-ordered list, and the lookup methods read those two structures. toString returns the full
 * name.
 */
package com.smart.ads;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum State {
    Alabama(0, "Alabama", "AL"), Alaska(1, "Alaska", "AK"),
    Arizona(2, "Arizona", "AZ"), Arkansas(3, "Arkansas", "AR"),
    California(4, "California", "CA"), Colorado(5, "Colorado", "CO"),
    Connecticut(6, "Connecticut", "CT"), Delaware(7, "Delaware", "DE"),
    Florida(8, "Florida", "FL"), Georgia(9, "Georgia", "GA"),
    Hawaii(10, "Hawaii", "HI"), Idaho(11, "Idaho", "ID"),
    Illinois(12, "Illinois", "IL"), Indiana(13, "Indiana", "IN"),
    Iowa(14, "Iowa", "IA"), Kansas(15, "Kansas", "KS"),
    Kentucky(16, "Kentucky", "KY"), Louisiana(17, "Louisiana", "LA"),
    Maine(18, "Maine", "ME"), Maryland(19, "Maryland", "MD"),
    Massachusetts(20, "Massachusetts", "MA"), Michigan(21, "Michigan", "MI"),
    Minnesota(22, "Minnesota", "MN"), Mississippi(23, "Mississippi", "MS"),
    Missouri(24, "Missouri", "MO"), Montana(25, "Montana", "MT"),
    Nebraska(26, "Nebraska", "NE"), Nevada(27, "Nevada", "NV"),
    NewHampshire(28, "New Hampshire", "NH"), NewJersey(29, "New Jersey", "NJ"),
    NewMexico(30, "New Mexico", "NM"), NewYork(31, "New York", "NY"),
    NorthCarolina(32, "North Carolina", "NC"), NorthDakota(33, "North Dakota", "ND"),
    Ohio(34, "Ohio", "OH"), Oklahoma(35, "Oklahoma", "OK"),
    Oregon(36, "Oregon", "OR"), Pennsylvania(37, "Pennsylvania", "PA"),
    RhodeIsland(38, "Rhode Island", "RI"), SouthCarolina(39, "South Carolina", "SC"),
    SouthDakota(40, "South Dakota", "SD"), Tennessee(41, "Tennessee", "TN"),
    Texas(42, "Texas", "TX"), Utah(43, "Utah", "UT"),
    Vermont(44, "Vermont", "VT"), Virginia(45, "Virginia", "VA"),
    Washington(46, "Washington", "WA"), WestVirginia(47, "West Virginia", "WV"),
    Wisconsin(48, "Wisconsin", "WI"), Wyoming(49, "Wyoming", "WY");

    private final String FULL_NAME;
    private final String SHORT_NAME;
    private final int INDEX;

    private State(int index, String fullName, String shortName) {
        FULL_NAME = fullName;
        SHORT_NAME = shortName;
        INDEX = index;
    }

    private static final Map<String, State> ABBR_MAP = new HashMap<String, State>();
    private static final ArrayList<State> INDEXED_LIST = new ArrayList<State>();
    static {
        for (State c : EnumSet.allOf(State.class)) {
            ABBR_MAP.put(c.shortName(), c);
            // add(index, c) works only because EnumSet iterates in declaration order and the
            // indexes run 0..49 in that same order; an out-of-order index would throw during class
            // initialisation.
            INDEXED_LIST.add(c.index(), c);
        }
    }

    public String fullName() {
        return FULL_NAME;
    }

    public String shortName() {
        return SHORT_NAME;
    }

    public int index() {
        return INDEX;
    }

    public State findByShortName(String shortName) {
        // Uppercasing with Locale.US means "ny" finds NewYork whatever the device locale is. An
        // unknown code returns null, and a null argument throws.
        return ABBR_MAP.get(shortName.toUpperCase(Locale.US));
    }

    public State findByIndex(int index) {
        // An out-of-range index such as -1 or 50 returns null instead of throwing.
        if (index < 0 || index >= INDEXED_LIST.size())
            return null;

        return INDEXED_LIST.get(index);
    }

    public ArrayList<State> asList() {
        // Returns a copy, so callers cannot change the shared list.
        return new ArrayList<State>(INDEXED_LIST);
    }

    @Override
    public String toString() {
        return FULL_NAME;
    }
}
