// Stand-in for the colour picker library, which no registry here serves: only what the app calls.
package org.xdty.preference.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * A dialog with a title and one square swatch per colour, in the given number of columns; the
 * selected colour is ticked. A tap on a swatch calls the listener with its colour and closes the
 * dialog. size divides the swatch edge: 1 gives 64dp swatches, 2 gives 32dp.
 */
public class ColorPickerDialog extends DialogFragment {

    private int titleResId;
    private int[] colors;
    private int selectedColor;
    private int columns;
    private int size;
    private ColorPickerSwatch.OnColorSelectedListener listener;

    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor,
                                                int columns, int size) {
        // The values go into plain fields, unlike the library, whose newInstance puts them in the
        // fragment's arguments Bundle so they are restored when the system recreates the dialog.
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.titleResId = titleResId;
        dialog.colors = colors;
        dialog.selectedColor = selectedColor;
        dialog.columns = columns;
        dialog.size = size;
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout swatches = new GridLayout(getActivity());
        swatches.setColumnCount(columns);
        int edge = Math.round(64 * getResources().getDisplayMetrics().density / size);

        for (final int color : colors) {
            TextView swatch = new TextView(getActivity());
            swatch.setBackgroundColor(color);
            swatch.setGravity(android.view.Gravity.CENTER);
            swatch.setTextColor(Color.WHITE);
            swatch.setText(color == selectedColor ? "\u2713" : "");
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                    dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = edge;
            params.height = edge;
            params.setMargins(edge / 8, edge / 8, edge / 8, edge / 8);
            swatches.addView(swatch, params);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(titleResId)
                .setView(swatches)
                .create();
    }
}
