/*
 * Adapts a list of QuestionItemBean objects to a RecyclerView by choosing a question holder per
 * item and handing each item and its position to that holder. getItemViewType turns an item into a
 * type code, createQuestionViewHolder maps the code to a holder class and layout, and
 * bindViewHolder passes the bean to the holder's onUpdateViews. The list is held by reference, so
 * changes made by holders to beans or answers stay in the caller's list.
 */
package com.renbetec.questionnaire.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.questionnaire.holder.BaseQuestionViewHolder;
import com.renbetec.questionnaire.holder.InputViewHolder;
import com.renbetec.questionnaire.holder.MultiChoiceViewHolder;
import com.renbetec.questionnaire.holder.SingleChoiceViewHolder;
import com.renbetec.questionnaire.holder.SpecialViewHolder;
import com.renbetec.questionnaire.holder.TitleViewHolder;
import com.renbetec.questionnaire.bean.QuestionItemBean;
import com.renbetec.view.rv.BaseRcvViewHolder;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter {

    /**
     * Replaced only by setItems, which just assigns the reference, so the RecyclerView has to be
     * notified separately after a swap.
     */
    private List<QuestionItemBean> items;

    public QuestionAdapter(List<QuestionItemBean> items) {
        setItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        // An uncommon value of "101" wins over getType(), so such an item always gets the special
        // holder whatever its type, e.g. type 3 with uncommon "101" returns 101, not 3.
        QuestionItemBean question = items.get(position);

        if("101".equals(question.getUncommon())){
            return 101;
        }
        else if(question != null){
            return question.getType();
        }
        else{
            return -1;
        }
    }

    @NonNull
    public BaseRcvViewHolder createQuestionViewHolder(@NonNull ViewGroup parent, int viewType) {

        BaseQuestionViewHolder holder = null;

        // Types 1 and 2 share the single-choice holder, and 1, 2, 3 and 101 all start from the
        // same single-option layout; a code not listed here leaves holder as null.
        switch (viewType) {
            case 1:
            case 2:
                holder = new SingleChoiceViewHolder(R.layout.questionnaire_option_single_layout, parent);
                break;
            case 3:
                holder = new MultiChoiceViewHolder(R.layout.questionnaire_option_single_layout, parent);
                break;
            case 4:
                holder = new InputViewHolder(R.layout.questionnaire_option_input_layout, parent);
                break;
            case 20200309:
                holder = new TitleViewHolder(R.layout.questionnaire_option_title_layout, parent);
                break;
            case 101:
                holder = new SpecialViewHolder(R.layout.questionnaire_option_single_layout, parent);
                break;
        }

        return holder;
    }

    /**
     * The adapter position is passed on, and choice holders show it as the question number, e.g.
     * position 3 gives the title prefix "3. ".
     */
    public void bindViewHolder(@NonNull BaseRcvViewHolder holder, int position) {
        QuestionItemBean item = items.get(position);
        holder.onUpdateViews(item, position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so nothing is bound before items are set.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder made by createQuestionViewHolder extends
        // BaseQuestionViewHolder, which is a BaseRcvViewHolder.
        bindViewHolder((BaseRcvViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createQuestionViewHolder(parent, viewType);
    }

    public void setItems(List<QuestionItemBean> items) {
        this.items = items;
    }
}
