package com.jalrotra.URL_Saver;

/**
 * An immutable pair of strings, built from an href and a host.
 */
class StringPair {
    public final String first;
    public final String second;

    StringPair(String href, String host) {
        first = href;
        second = host;
    }
}
