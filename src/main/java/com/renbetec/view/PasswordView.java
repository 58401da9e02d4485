/*
 * Draws the field's digits itself, one per box, instead of the usual EditText text. A text watcher
 * forwards every edit to the listener, and also reports the full code once the length reaches six.
 */
package com.renbetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Six-box code input: each typed digit shows in its own box. The listener hears every change and,
 * once all six digits are in, the complete code.
 */
public class PasswordView extends AppCompatEditText {

    public interface PasswordListener {
        void passwordChange(String s);

        void passwordComplete(String s);
    }

    private static final int LENGTH = 6;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PasswordListener listener;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the text at LENGTH, so the box loop in onDraw never has more
        // digits than boxes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(0xFFB0B8C5);
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before a listener is set are not reported at all, not even later.
                if (listener == null) {
                    return;
                }
                listener.passwordChange(s.toString());
                // Fires on every edit that leaves exactly six digits, so editing within a full
                // code reports completion again.
                if (s.length() == LENGTH) {
                    listener.passwordComplete(s.toString());
                }
            }
        });
    }

    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return getText() == null ? "" : getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into six equal boxes, each inset by 4 px. With a width of 600, box 2
        // spans 204 to 296.
        float box = getWidth() / (float) LENGTH;
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        String code = getPassword();
        for (int i = 0; i < LENGTH; i++) {
            canvas.drawRect(i * box + 4, 4, (i + 1) * box - 4, getHeight() - 4, boxPaint);
            if (i < code.length()) {
                // The baseline is shifted by half of (descent + ascent), which centres the glyphs
                // vertically. With an ascent of -30 and a descent of 8, the baseline lands 11 px
                // below the middle.
                canvas.drawText(code.substring(i, i + 1), i * box + box / 2,
                        getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }
}
