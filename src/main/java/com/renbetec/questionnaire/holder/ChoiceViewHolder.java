/*
 * Shared holder for choice questions that builds one row per option and keeps row state, option
 * beans and the answer in step. bindQuestion colours and numbers the title, rebuilds the rows, and
 * restores selection from each OptionsBean and input text from the matching answer item. A click
 * on a row goes to onOptionClick, which subclasses implement with the answer helpers and
 * setOptionSelected. Each row's tag carries its OptionsBean.
 */
package com.renbetec.questionnaire.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.questionnaire.bean.AnswerBean;
import com.renbetec.questionnaire.bean.OptionsBean;
import com.renbetec.questionnaire.bean.QuestionItemBean;
import com.renbetec.questionnaire.watcher.OptionInputWatcher;

import java.util.List;

public abstract class ChoiceViewHolder extends BaseQuestionViewHolder implements View.OnClickListener {

    protected TextView titleView;
    protected LinearLayout optionsGroup;

    public ChoiceViewHolder(int layoutId, ViewGroup parent) {
        super(layoutId, parent);
    }

    @Override
    public void onBindViews() {
        // Both views are found once per holder and reused on every bind.
        titleView = itemView.findViewById(R.id.questionTitle);
        optionsGroup = itemView.findViewById(R.id.optionsGroup);
    }

    @Override
    public void onSetViews() {

    }

    @Override
    public void onUpdateViews(QuestionItemBean data, int position) {
        bindQuestion(data, position);
    }

    public void bindQuestion(QuestionItemBean question, int position) {
        this.question = question;

        Context context = itemView.getContext();

        // Finished questions get one title colour and unfinished ones another.
        if(question.isHasFinish()){
            titleView.setTextColor(context.getResources().getColor(R.color.color_173648));
        }else {
            titleView.setTextColor(context.getResources().getColor(R.color.color_CF424E));
        }


        titleView.setText(position + ". " + question.getTitle());

        // Rows are rebuilt on every bind, so a recycled holder never shows the options of its
        // previous question.
        optionsGroup.removeAllViews();

        List<OptionsBean> options = question.getOptions();

        if(options != null){

            LayoutInflater inflater = LayoutInflater.from(context);

            // Called even when nothing has been answered, so binding attaches an empty AnswerBean
            // to the question.
            AnswerBean answer = getOrCreateAnswer();

            for(OptionsBean option : options){
                View view = inflater.inflate(R.layout.questionaire_single_option_button_layout, null);
                ImageView radioView = view.findViewById(R.id.optionRadio);
                TextView titleView = view.findViewById(R.id.optionText);
                EditText inputView = findInputText(view);

                // Text codes 1 and 2 both show an input and attach a watcher keyed by the option
                // value; any other code hides it.
                if (option.getText()==1){//后面input
                    inputView.setVisibility(View.VISIBLE);
                    // The watcher is added before the stored text is restored further down, so
                    // that setText call also passes through it.
                    inputView.addTextChangedListener(new OptionInputWatcher(option.getValue(),this));
                }else if (option.getText()==2){//可能输入后面还有一样的文本
                    inputView.setVisibility(View.VISIBLE);
                    inputView.addTextChangedListener(new OptionInputWatcher(option.getValue(),this));
                }else {//不需要inputview
                    inputView.setVisibility(View.GONE);
                }

                radioView.setImageResource(getButtonSelector());
                // The tag is how onOptionClick and setOptionSelected find the option bean of a
                // clicked row.
                view.setTag(option);
                titleView.setText(option.getName());
                view.setOnClickListener(this);

                optionsGroup.addView(view);

                // The input can be edited only while its option is selected.
                inputView.setEnabled(option.isSelected()); //默认选中的状态,是否将inputview可编辑

                if(answer != null){
                    // Row selection comes from the OptionsBean flag, not from the answer items.
                    view.setSelected(option.isSelected());

                    List<AnswerBean.OptionAnswerItem> items = answer.getOptionAnswerItems();
                    //当前view的tag选项Option的状态,设置radio状态
                    if (inputView.getVisibility() == View.VISIBLE){
                        // Without a break, the last answer item with a matching code supplies the
                        // text.
                        for(AnswerBean.OptionAnswerItem optionAnswerItem : items){
                            if(TextUtils.equals(optionAnswerItem.getOptionCode(), option.getValue())){

                                inputView.setText(optionAnswerItem.getInputText());
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        onOptionClick(v);
    }

    /**
     * 获取操作输入部分的View
     */
    private EditText findInputText(View parentView) {
        EditText editText;
            editText = parentView.findViewById(R.id.optionInputText);

        return editText;
    }

    /**
     * Subclasses decide single or multi selection behaviour here.
     */
    protected abstract void onOptionClick(View v);

    protected abstract int getButtonSelector();

    /**
     * Writes the flag to the tagged bean so the next bind shows the same state, and enables the
     * row's input only when it is visible.
     */
    protected void setOptionSelected(View v, boolean selected){
        OptionsBean option = (OptionsBean) v.getTag();

        if(option != null){
            option.setSelected(selected);
        }

        EditText editText = findInputText(v);
        if(editText.getVisibility() == View.VISIBLE){
            editText.setEnabled(selected);
        }
    }
}
