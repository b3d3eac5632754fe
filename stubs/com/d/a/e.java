// Stand-in for the colour picker's colour-selected listener (obfuscated com.d.a.e).
package com.d.a;

public interface e {
    void a(int color);
}
