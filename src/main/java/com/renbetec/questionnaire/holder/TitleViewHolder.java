/*
 * Holder for a heading row that shows only the question's title, with no number, colour change,
 * options or answer handling.
 */
package com.renbetec.questionnaire.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.questionnaire.bean.QuestionItemBean;

public class TitleViewHolder extends BaseQuestionViewHolder {

    private TextView titleView;


    public TitleViewHolder(int layoutId, ViewGroup parent) {
        super(layoutId, parent);
    }

    @Override
    public void onBindViews() {
        titleView = itemView.findViewById(R.id.title);
    }

    @Override
    public void onSetViews() {

    }

    @Override
    public void onUpdateViews(QuestionItemBean data, int position) {
        bindQuestion(data, position);
    }

    /**
     * Unlike the choice holders, the position is not shown here.
     */
    public void bindQuestion(QuestionItemBean question, int position) {
        this.question = question;
        titleView.setText(question.getTitle());
    }
}
