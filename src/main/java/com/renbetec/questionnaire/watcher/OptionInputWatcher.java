/*
 * Listens to the single text box of a questionnaire option and, after every edit, passes the
 * option code and the box's full current text to BaseQuestionViewHolder.setOptionInputText.
 */
package com.renbetec.questionnaire.watcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.renbetec.questionnaire.holder.BaseQuestionViewHolder;

/**
 * Keeps the text typed for one option in the holder's answer.
 */
public class OptionInputWatcher implements TextWatcher {
    private final String optionCode;
    private final BaseQuestionViewHolder holder;

    public OptionInputWatcher(String optionCode, BaseQuestionViewHolder holder) {
        this.optionCode = optionCode;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires on deletions too, so clearing the box passes an empty string.
        holder.setOptionInputText(optionCode, s.toString());
    }
}
