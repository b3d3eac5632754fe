// Stand-in for the colour picker's colour-changed listener (obfuscated com.d.a.d).
package com.d.a;

public interface d {
    void a(int color);
}
