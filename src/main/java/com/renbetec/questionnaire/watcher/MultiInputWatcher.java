/*
 * Listens to one of several text boxes of a questionnaire option. After every edit it hands the
 * whole current text to BaseQuestionViewHolder.setOptionInputTextAt, together with the option
 * code, this box's index and the number of boxes fixed at construction. The before-change and
 * on-change callbacks do nothing.
 */
package com.renbetec.questionnaire.watcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.renbetec.questionnaire.holder.BaseQuestionViewHolder;

/**
 * Keeps the text of one of an option's several inputs (position of size) in the holder's answer.
 */
public class MultiInputWatcher implements TextWatcher {
    private final String optionCode;
    private final BaseQuestionViewHolder holder;
    private final int position;
    private final int size;

    public MultiInputWatcher(String optionCode, BaseQuestionViewHolder holder, int position, int size) {
        this.optionCode = optionCode;
        this.holder = holder;
        this.position = position;
        this.size = size;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires on deletions too, so clearing this box passes an empty string for its index.
        holder.setOptionInputTextAt(optionCode, s.toString(), position, size);
    }
}
