/*
 * Reads a TextView's text as an integer; non-numeric text throws NumberFormatException.
 */
package ui.fragments;

import android.widget.TextView;

public final class TextViewUtils {
    public static int getTextAsInt(TextView view) {
        return Integer.valueOf(view.getText().toString());
    }
}
