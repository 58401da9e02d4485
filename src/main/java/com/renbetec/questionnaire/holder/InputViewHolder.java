/*
 * Holder for a free-text question that shows the title, an optional caption, and one input whose
 * text is kept as the answer's input text. Binding restores any saved text and only then starts
 * listening, and each later edit is written to the question's AnswerBean through
 * getOrCreateAnswer.
 */
package com.renbetec.questionnaire.holder;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.questionnaire.bean.AnswerBean;
import com.renbetec.questionnaire.bean.OptionsBean;
import com.renbetec.questionnaire.bean.QuestionItemBean;

import java.util.List;

public class InputViewHolder extends BaseQuestionViewHolder implements TextWatcher {

    private TextView titleView;
    private TextView optionTitleView;
    private EditText inputView;


    public InputViewHolder(int layoutId, ViewGroup parent) {
        super(layoutId, parent);
    }

    @Override
    public void onBindViews() {
        titleView = itemView.findViewById(R.id.questionTitle);
        optionTitleView = itemView.findViewById(R.id.optionTitle);
        inputView = itemView.findViewById(R.id.optionInputText);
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

        titleView.setText(question.getTitle());
        inputView.setVisibility(View.VISIBLE);
        // The listener is removed before setText so restoring text does not write back through
        // afterTextChanged or create an answer for an untouched question; adding it again
        // afterwards also keeps it from being attached more than once.
        inputView.removeTextChangedListener(this);
        // A question with no answer shows an empty field.
        inputView.setText(question.getAnswerBean() == null ? "" : question.getAnswerBean().getInputText());
        inputView.addTextChangedListener(this);

        if(question.isHasFinish()){
            titleView.setTextColor(context.getResources().getColor(R.color.color_173648));
        }else {
            titleView.setTextColor(context.getResources().getColor(R.color.color_CF424E));
        }


        // Only the first option matters: its non-empty name becomes the caption, and with no
        // options or an empty name the caption is hidden.
        List<OptionsBean> optionsBeans = question.getOptions();
        //只有一个数据,作为title
        if(optionsBeans == null || optionsBeans.size() == 0){
            optionTitleView.setVisibility(View.GONE);
        }else if(TextUtils.isEmpty(optionsBeans.get(0).getName())){
            optionTitleView.setVisibility(View.GONE);
        }
        else{
            optionTitleView.setVisibility(View.VISIBLE);
            optionTitleView.setText(optionsBeans.get(0).getName());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit stores the whole current text, and the first keystroke creates the answer.
        AnswerBean answerBean = getOrCreateAnswer();
        answerBean.setInputText(s.toString());
    }
}
