package com.renbetec.finance.util;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Helper class for TextView operations
 */
public class TextViewHelper {

    /**
     * Set text only if it has changed
     */
    public static void setTextIfChanged(TextView textView, String newText) {
        // Never moves the cursor.
        setTextWithOptionalCursor(textView, newText, false);
    }

    /**
     * Set text with optional cursor positioning for EditText
     */
    public static void setTextWithOptionalCursor(TextView textView, String newText, boolean setCursorToEnd) {
        // A null view is ignored.
        if (textView == null) {
            return;
        }

        CharSequence currentText = textView.getText();
        boolean shouldUpdate = false;

        // Update if current text is empty and new text is not
        if (TextUtils.isEmpty(currentText) && !TextUtils.isEmpty(newText)) {
            shouldUpdate = true;
        }
        // Update if text has changed
        if (currentText != null && (!currentText.toString().equals(newText))) {
            shouldUpdate = true;
        }

        // setText runs only when one of the two checks above found a difference.
        if (shouldUpdate) {
            textView.setText(newText);
            
            // Set cursor to end if it's an EditText and requested
            if (setCursorToEnd && textView instanceof EditText) {
                EditText editText = (EditText) textView;
                // The length is taken from the view after setText, so the cursor lands at the end
                // of the text the view actually holds.
                editText.setSelection(textView.getText().toString().length());
            }
        }
    }
}
