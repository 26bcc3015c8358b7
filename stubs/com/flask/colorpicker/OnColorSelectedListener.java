// Stand-in for QuadFlask's colour picker (com.flask.colorpicker, not served): the picked-colour callback.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
