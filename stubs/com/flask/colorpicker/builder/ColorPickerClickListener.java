// Stand-in for the QuadFlask colour picker's ColorPickerClickListener ("ok"): the chosen colour and the colours picked.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
