// Stand-in for the colour picker library, which no registry here serves: only what the app calls.
package org.xdty.preference.colorpicker;

/**
 * Holds the listener that ColorPickerDialog calls with the colour of the tapped swatch.
 */
public class ColorPickerSwatch {

    /**
     * In the library the enclosing class is a FrameLayout swatch view; here only this interface
     * remains.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
