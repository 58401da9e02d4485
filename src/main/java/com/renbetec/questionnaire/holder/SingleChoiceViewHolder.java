/*
 * Single-choice holder where a click selects one row, records it with selectSingleOption, and
 * clears every other row in both the view and its option bean.
 */
package com.renbetec.questionnaire.holder;

import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.questionnaire.bean.OptionsBean;

public class SingleChoiceViewHolder extends ChoiceViewHolder {

    public SingleChoiceViewHolder(int layoutId, ViewGroup parent) {
        super(layoutId, parent);
    }

    @Override
    protected void onOptionClick(View v) {

        // Tapping the selected row again does nothing, so a choice can only be changed, never
        // cleared.
        if(v.isSelected()){  //选中的为同一个选项，所以跳过
            return;
        }

        v.setSelected(true);
        setOptionSelected(v, true);

        //如果当前选项选中，取消其它选项的选中
        OptionsBean optionsBean = (OptionsBean) v.getTag();
        // The answer is updated before the other rows are cleared, and the loop skips the clicked
        // row by identity.
        selectSingleOption(optionsBean.getValue(),optionsBean.getText()==0?false:true);
        int childCount = optionsGroup.getChildCount(); //获得选项的个数
        for(int i = 0; i< childCount; i++){
            View child = optionsGroup.getChildAt(i);

            if(child != v){   //释放掉其他的点击
                child.setSelected(false);
                setOptionSelected(child, false);
            }

        }
    }

    @Override
    protected int getButtonSelector() {
        return R.drawable.questionnaire_single_option_button_selector;
    }
}
