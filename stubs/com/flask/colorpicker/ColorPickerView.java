// Stand-in for the QuadFlask colour picker's ColorPickerView: holds its wheel types.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER
    }
}
