// Stand-in for QuadFlask's colour picker (com.flask.colorpicker, not served): the positive button's callback.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
