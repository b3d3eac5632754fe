// Stand-in for the colour picker's view (obfuscated com.d.a.c_2): holds its wheel types.
package com.d.a;

public class c_2 {

    public enum a {
        FLOWER
    }
}
