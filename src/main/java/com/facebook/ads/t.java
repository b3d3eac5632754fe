package com.facebook.ads;

public enum t {
    /**
     * Declaration order sets ordinal values, so reordering changes ordinal() and compareTo
     * results.
     */
    DEFAULT,
    ON,
    OFF,
}
