/*
 * Builds a five-row key grid in code and types into whichever EditText was passed last to
 * showKeyBoardLayout. Keys edit that field's text directly at its selection. Showing and hiding
 * change the view's visibility, and the state listener is told only when that visibility actually
 * changes.
 */
package com.renbetec.view.keyboard;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's number keyboard for price and amount fields, shown at the bottom of the screen in
 * place of the system keyboard: digits, the decimal point, delete and a key that closes it.
 * The state listener hears 1 when it opens (with the field it types into) and 2 when it closes.
 */
public class CustomBoardView extends LinearLayout {

    public interface KeyBoardStateChangeListener {
        void onStateChange(int state, EditText editText);
    }

    public static final int STATE_SHOW = 1;
    public static final int STATE_HIDE = 2;
    private static final String DELETE = "⌫";
    private static final String DONE = "✓";
    /**
     * Five rows. The last holds a single key, which takes the whole width because every key has
     * weight 1 in its row.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {".", "0", DELETE}, {DONE}};

    private EditText editText;
    private KeyBoardStateChangeListener listener;

    public CustomBoardView(Context context) {
        this(context, null);
    }

    public CustomBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF2F4F7);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            for (String key : row) {
                TextView keyView = new TextView(context);
                keyView.setText(key);
                keyView.setTextSize(20);
                keyView.setGravity(Gravity.CENTER);
                // Each key is at least 48 dp tall; at a density of 2 that is 96 px.
                keyView.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
                keyView.setOnClickListener(v -> onKey(key));
                // A width of 0 with weight 1 shares each row equally among its keys.
                line.addView(keyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setKeyBoardStateChangeListener(KeyBoardStateChangeListener listener) {
        this.listener = listener;
    }

    /** Types into editText from now on; type 3 is the decimal keyboard (the only layout). */
    public void showKeyBoardLayout(EditText editText, int type) {
        this.editText = editText;
        // Keeps the system keyboard from opening for this field. Focusing it lets the keys work at
        // its caret.
        editText.setShowSoftInputOnFocus(false);
        editText.requestFocus();
        // Calling this while the keyboard is already shown only switches the target field, and no
        // state change is reported.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (listener != null) {
                listener.onStateChange(STATE_SHOW, editText);
            }
        }
    }

    public void hideKeyboardLayout() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (listener != null) {
                // Reports the last field the keyboard typed into.
                listener.onStateChange(STATE_HIDE, editText);
            }
        }
    }

    public boolean keyboardVisible() {
        return getVisibility() == VISIBLE;
    }

    private void onKey(String key) {
        // Checked before the field test, so the close key works even if no field has been set.
        if (DONE.equals(key)) {
            hideKeyboardLayout();
            return;
        }
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        // A negative selection start, which means no selection, is treated as 0, and end is kept
        // no smaller than start.
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(start, editText.getSelectionEnd());
        if (DELETE.equals(key)) {
            // Deletes the selected range if there is one, otherwise the character before the
            // caret. Nothing happens at position 0.
            if (end > start) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            // Replaces the selection, or inserts at the caret. With "123" and the caret at 2,
            // pressing "5" gives "1253". Edits go through the field's Editable, so its text
            // watchers hear each key.
            text.replace(start, end, key);
        }
    }
}
