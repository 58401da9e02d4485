/*
 * Holder for questions marked uncommon "101" that draws only the first two options, each with its
 * own layout. The first option has one input stored as plain input text. The second has two inputs
 * stored in a two-slot array. Option names are split on "{}" into a label and a suffix. Clicks
 * toggle the option, enable its inputs, and select or deselect the answer item.
 */
package com.renbetec.questionnaire.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.questionnaire.bean.AnswerBean;
import com.renbetec.questionnaire.bean.OptionsBean;
import com.renbetec.questionnaire.bean.QuestionItemBean;
import com.renbetec.questionnaire.watcher.MultiInputWatcher;
import com.renbetec.questionnaire.watcher.OptionInputWatcher;

import java.util.List;

public class SpecialViewHolder extends ChoiceViewHolder {

    /**
     * These hold the options and rows from the latest bind; onOptionClick compares against them by
     * reference.
     */
    private OptionsBean firstOption = null;
    private RelativeLayout firstOptionView;
    private OptionsBean secondOption = null;
    private RelativeLayout secondOptionView;

    public SpecialViewHolder(int layoutId, ViewGroup parent) {
        super(layoutId, parent);
    }

    @Override
    protected int getButtonSelector() {
        // This bindQuestion never calls getButtonSelector, so the value is not read.
        return 0;
    }

    @Override
    protected void onOptionClick(View v) {

        v.setSelected(!v.isSelected());

        OptionsBean bean = (OptionsBean) v.getTag();
        // The bean is updated directly instead of through setOptionSelected, because the second
        // row has two inputs to enable.
        bean.setSelected(v.isSelected());
        if(bean == firstOption){
            EditText inputView = firstOptionView.findViewById(R.id.optionInputText);
            inputView.setEnabled(v.isSelected());
        }else if(bean == secondOption){
            EditText inputView = secondOptionView.findViewById(R.id.optionInputText);
            EditText inputView2 = secondOptionView.findViewById(R.id.optionInputText2);
            inputView2.setEnabled(v.isSelected());
            inputView.setEnabled(v.isSelected());
        }
        if(v.isSelected()){
            // Selection always records needInput as true, since both layouts carry inputs.
            selectOption(bean.getValue(),true);
        }else{
            deselectOption(bean.getValue());
        }
    }

    @Override
    public void onUpdateViews(QuestionItemBean data, int position) {
        bindQuestion(data, position);
    }

    /**
     * Overrides the parent's row building completely; options past the second are not shown.
     */
    @Override
    public void bindQuestion(QuestionItemBean question, int position) {
        this.question = question;

        Context context = itemView.getContext();

        titleView.setText(position + ". " + question.getTitle());

        if(question.isHasFinish()){
            titleView.setTextColor(context.getResources().getColor(R.color.color_173648));
        }else {
            titleView.setTextColor(context.getResources().getColor(R.color.color_CF424E));
        }

        optionsGroup.removeAllViews();

        List<OptionsBean> options = question.getOptions();

        if(options != null){

            LayoutInflater inflater = LayoutInflater.from(context);

            AnswerBean answer = getOrCreateAnswer();

            final List<AnswerBean.OptionAnswerItem> items = answer.getOptionAnswerItems();

            int optionSize = options.size();
            // Reset on every bind so a recycled holder never keeps options from its previous
            // question.
            firstOption = null;
            secondOption = null;
            if(optionSize>0){
                firstOption = options.get(0);
            }
            if(optionSize>1){
                secondOption = options.get(1);
            }

            //res/layout/questionnaire_option_special_101_1_layout.xml
            if(firstOption != null){

                firstOptionView = (RelativeLayout) inflater.inflate(R.layout.questionnaire_option_special_101_1_layout, null);
                ImageView radioView = firstOptionView.findViewById(R.id.optionRadio);
                TextView titleView = firstOptionView.findViewById(R.id.optionText);
                EditText inputView = firstOptionView.findViewById(R.id.optionInputText);
                TextView suffixView = firstOptionView.findViewById(R.id.optionInputSuffix);
                inputView.setEnabled(firstOption.isSelected());
                // Attached before the text is restored, so the restore also passes through this
                // watcher.
                inputView.addTextChangedListener(new OptionInputWatcher(firstOption.getValue(),this));
                firstOptionView.setTag(firstOption); //tag整个系统使用的bean对象

                //拆分名称和后缀
                String name = firstOption.getName();
                // The literal "{}" separates label and suffix, e.g. "Weight{}kg" gives "Weight"
                // and "kg"; a name without it becomes the whole label with an empty suffix, and
                // "Weight{}" also leaves the suffix empty, because split drops trailing empty
                // strings.
                String[] names = name.split("\\{\\}");
                String optionName = names.length>0?names[0]:"";
                String suffix = names.length>1?names[1]:"";
                titleView.setText(optionName);
                suffixView.setText(suffix);

                optionsGroup.addView(firstOptionView);
                firstOptionView.setOnClickListener(this);

                // The first answer item whose code matches supplies the saved text.
                for(AnswerBean.OptionAnswerItem answerItem : items){
                    if(TextUtils.equals(answerItem.getOptionCode(), firstOption.getValue())){
                        inputView.setText(answerItem.getInputText());
                        break;
                    }
                }
                firstOptionView.setSelected(firstOption.isSelected());
            }
            //第二个选项
            if(secondOption != null){
                secondOptionView = (RelativeLayout)inflater.inflate(R.layout.questionnaire_option_special_101_2_layout, null);
                ImageView radioView1 = secondOptionView.findViewById(R.id.optionRadio);
                TextView titleView1 = secondOptionView.findViewById(R.id.optionText);
                EditText inputView1 = secondOptionView.findViewById(R.id.optionInputText);
                TextView suffixView1 = secondOptionView.findViewById(R.id.optionInputSuffix);
                EditText inputView2 = secondOptionView.findViewById(R.id.optionInputText2);

                // Slots 0 and 1 of a size-2 array, the same slots read back from getInputTexts()
                // when restoring below.
                inputView1.addTextChangedListener(new MultiInputWatcher(secondOption.getValue(),this,0,2));
                inputView2.addTextChangedListener(new MultiInputWatcher(secondOption.getValue(),this,1,2));

                inputView1.setEnabled(secondOption.isSelected()); //默认选中的状态,是否将inputview可编辑
                inputView2.setEnabled(secondOption.isSelected());
                secondOptionView.setTag(secondOption); //tag整个系统使用的bean对象

                //拆分名称和后缀
                String name1 = secondOption.getName();
                String[] names1 = name1.split("\\{\\}");
                String optionName1 = names1.length>0?names1[0]:"";
                String suffix1 = names1.length>1?names1[1]:"";
                titleView1.setText(optionName1);
                suffixView1.setText(suffix1);

                optionsGroup.addView(secondOptionView);
                secondOptionView.setOnClickListener(this);
                for(AnswerBean.OptionAnswerItem answerItem : items){
                    if(TextUtils.equals(answerItem.getOptionCode(), secondOption.getValue())){
                        // With no stored array both fields stay empty; a stored array must have at
                        // least two entries.
                        if(answerItem.getInputTexts() != null){
                            inputView1.setText(answerItem.getInputTexts()[0]);
                            inputView2.setText(answerItem.getInputTexts()[1]);
                        }
                        break;
                    }
                }
                secondOptionView.setSelected(secondOption.isSelected());
            }
        }
    }
}
