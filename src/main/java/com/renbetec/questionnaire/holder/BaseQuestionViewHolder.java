/*
 * Base for question holders that keeps the bound question and edits the AnswerBean stored on it.
 * Subclasses set question when they bind, and every helper then goes through getOrCreateAnswer.
 * That way answers live on the data bean and survive view recycling. The helpers add, select,
 * deselect or fill in OptionAnswerItem entries matched by option code.
 */
package com.renbetec.questionnaire.holder;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.renbetec.questionnaire.bean.AnswerBean;
import com.renbetec.questionnaire.bean.QuestionItemBean;
import com.renbetec.view.rv.BaseRcvViewHolder;

import java.util.List;

public abstract class BaseQuestionViewHolder extends BaseRcvViewHolder<QuestionItemBean> {

    /**
     * Set by each subclass at bind time; the answer helpers read it and return or create nothing
     * while it is null.
     */
    protected QuestionItemBean question;

    public BaseQuestionViewHolder(int layoutId, ViewGroup parent) {
        super(layoutId, parent);
    }

    /**
     * Creates the answer on first use, stamps it with the question code and stores it on the
     * question, so later calls and later binds of the same question share one AnswerBean.
     */
    protected AnswerBean getOrCreateAnswer(){
        AnswerBean answerBean = null;

        if(question != null){
            answerBean = question.getAnswerBean();
            if(answerBean == null){
                answerBean = new AnswerBean();
                answerBean.setQuestionCode(question.getCode());
                question.setAnswerBean(answerBean);
            }
        }

        return answerBean;
    }

    /**
     * Multi-choice select: only the matching item is marked selected and others keep their state.
     * needInput is written only when the item is first created, so an existing item keeps its
     * first flag.
     */
    public void selectOption(String optionCode, boolean needInput){
        AnswerBean arBean = getOrCreateAnswer();

        List<AnswerBean.OptionAnswerItem> items = arBean.getOptionAnswerItems();

        AnswerBean.OptionAnswerItem item = null;

        // Linear search for the first item whose code matches; TextUtils.equals also treats two
        // null codes as equal.
        for(AnswerBean.OptionAnswerItem optionAnswerItem : items){
            if(TextUtils.equals(optionAnswerItem.getOptionCode(), optionCode)){
                item = optionAnswerItem;
                break;
            }
        }

        if(item == null){
            item = new AnswerBean.OptionAnswerItem();
            item.setOptionCode(optionCode);
            item.setNeedInput(needInput);
            items.add(item);
        }

        item.setSelected(true);
    }

    /**
     * Single-choice select: the loop does not break, so every item is cleared and the target is
     * then set again. E.g. with A selected and B not, selecting B leaves A false and B true, and a
     * new code C is appended before being selected.
     */
    public void selectSingleOption(String optionCode, boolean needInput){

        AnswerBean arBean = getOrCreateAnswer();

        List<AnswerBean.OptionAnswerItem> items = arBean.getOptionAnswerItems();

        AnswerBean.OptionAnswerItem target = null;

        for(AnswerBean.OptionAnswerItem item : items){
            if(TextUtils.equals(item.getOptionCode(), optionCode)){
                target = item;
            }
            item.setSelected(false);
        }

        if(target == null){
            target = new AnswerBean.OptionAnswerItem();
            target.setOptionCode(optionCode);
            target.setNeedInput(needInput);
            items.add(target);
        }

        target.setSelected(true);
    }

    /**
     * Changes only an item that already exists, so text typed for a code that was never selected
     * is not stored.
     */
    public void setOptionInputText(String optionCode, String text){

        AnswerBean arBean = getOrCreateAnswer();

        List<AnswerBean.OptionAnswerItem> items = arBean.getOptionAnswerItems();

        for(AnswerBean.OptionAnswerItem item : items){
            if(TextUtils.equals(item.getOptionCode(), optionCode)){
                item.setInputText(text);
                break;
            }
        }

    }

    /**
     * The array is created with the given size on the first write for this code; later writes
     * reuse it whatever size is passed, so position must stay below its length. E.g. size 2 and
     * position 1 fill the second slot.
     */
    public void setOptionInputTextAt(String optionCode, String text, int position, int size){

        AnswerBean arBean = getOrCreateAnswer();

        List<AnswerBean.OptionAnswerItem> items = arBean.getOptionAnswerItems();

        for(AnswerBean.OptionAnswerItem item : items){
            if(TextUtils.equals(item.getOptionCode(), optionCode)){
                String[] texts = item.getInputTexts();

                if(texts == null){
                    texts = new String[size];
                    item.setInputTexts(texts);
                }
                texts[position] = text;
                break;
            }
        }

    }

    /**
     * Deselecting keeps the item in the list with selected false, so any input text stays on it.
     */
    public void deselectOption(String optionCode){
        AnswerBean arBean = getOrCreateAnswer();

        List<AnswerBean.OptionAnswerItem> items = arBean.getOptionAnswerItems();

        for(AnswerBean.OptionAnswerItem item : items){
            if(TextUtils.equals(item.getOptionCode(), optionCode)){
                item.setSelected(false);
                break;
            }
        }
    }

}
