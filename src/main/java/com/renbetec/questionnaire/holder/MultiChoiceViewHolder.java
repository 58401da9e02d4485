/*
 * Multi-choice holder whose click toggles a row, mirrors the new state into the option bean and
 * input, and adds or deselects the matching answer item.
 */
package com.renbetec.questionnaire.holder;

import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.questionnaire.bean.OptionsBean;

public class MultiChoiceViewHolder extends ChoiceViewHolder {

    public MultiChoiceViewHolder(int layoutId, ViewGroup parent) {
        super(layoutId, parent);
    }

    @Override
    protected void onOptionClick(View v) {
        // The view is toggled first, so every later read of isSelected sees the new state.
        v.setSelected(!v.isSelected());
        setOptionSelected(v, v.isSelected());
        OptionsBean optionsBean = (OptionsBean) v.getTag(); //获得当前的optionbean
        if(v.isSelected()){
            // Any text code other than 0 marks the answer item as needing input, e.g. codes 1 and
            // 2.
            boolean needInput = optionsBean.getText()==0?false:true;
            selectOption(optionsBean.getValue(),needInput);
        }
        else{
            deselectOption(optionsBean.getValue());
        }
    }

    @Override
    protected int getButtonSelector() {
        return R.drawable.questionnaire_multi_option_button_selector;
    }
}
