/*
 * Pairs a display name with a value and orders items by name alone, using String.compareTo, so
 * sorting is case-sensitive: "Zoo" sorts before "apple" because 'Z' is 90 and 'a' is 97.
 */
package com.seldalin.vreammusicstreamforyoutube.models;

public class NamedItem implements Comparable {

    String value;
    String name;

    public NamedItem(String name, String value) {
        this.value = value;
        this.name = name;
    }

    public int compareByName(NamedItem item) {
        return this.getName().compareTo(item.getName());
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable accepts any object, and anything that is not a NamedItem throws
        // ClassCastException here.
        NamedItem compare = (NamedItem) o;
        return this.compareByName(compare);
    }
}
