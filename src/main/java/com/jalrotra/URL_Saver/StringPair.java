package com.jalrotra.URL_Saver;

/**
 * An immutable pair of strings.
 */
class StringPair {
    public final String first;
    public final String second;

    StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
