// Stand-in for the colour picker's "ok" listener (obfuscated com.d.a.a.a): the chosen colour and the colours picked.
package com.d.a.a;

import android.content.DialogInterface;

public interface a {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
