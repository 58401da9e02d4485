/*
 * Wraps an inflated edit_layout that holds a text field between an add and a subtract button, and
 * each click reads the field, steps its value by count and writes the result back. Every
 * constructor runs control, which inflates the layout into this view, finds the four children and
 * attaches a click listener to each button. The field's text is the real state: num is replaced
 * from it on every click, while count and length come only from setCount.
 */
package com.renbetec.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renbetec.R;
import com.renbetec.baselib.util.NumberUtils;

import java.math.BigDecimal;

/**
 * 带加减的数字单位编辑框
 */
public class AddAndSubView extends RelativeLayout{

    private View mainLayout;

    private EditText editText;
    ImageView addButton,subButton;
    private ImageView editUnit;
    /**
     * num holds the value last parsed from the field. count is the step for each click and stays
     * null until setCount is called, so setCount must come first or the BigDecimal add or
     * compareTo call throws.
     */
    BigDecimal num,count;
    /**
     * This is the digit count passed to NumberUtils.truncate whenever a result is written, and it
     * defaults to 0.
     */
    int length;

    public AddAndSubView(Context context) {
        super(context);
        num = BigDecimal.ZERO;
        control(context);
    }
    /**
     * The given num is not shown in the field, and the next click overwrites it from the field's
     * text.
     */
    public AddAndSubView(Context context,BigDecimal num) {
        super(context);
        this.num = num;
        control(context);

    }
    public void setCount(BigDecimal count,int length){
        this.count = count;
        this.length = length;
    }

    public AddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        num = BigDecimal.ZERO;
        control(context);
    }

    /**
     * Order matters here: initialise must find the buttons before setViewListener attaches
     * listeners to them, or it throws on null views.
     */
    private void control(Context context) {
        initialise(context);
        setViewsLayoutParm();
        setViewListener();
    }

    private void initialise(Context context) {
        // Inflating with this view as root and attachToRoot true adds the layout's children
        // straight into this RelativeLayout, so mainLayout is this view itself.
        mainLayout = LayoutInflater.from(context).inflate(R.layout.edit_layout, AddAndSubView.this, true);
        addButton =  mainLayout.findViewById(R.id.edit_add);
        subButton=  mainLayout.findViewById(R.id.edit_sub);
        editText = mainLayout.findViewById(R.id.edit);
        editUnit = mainLayout.findViewById(R.id.edit_unit);
    }

    private void setViewsLayoutParm() {
        LinearLayout.LayoutParams loLayoutParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT);
        loLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setEditUnit(int res){
        if(editUnit!=null) {
            editUnit.setImageResource(res);
        }
    }
    public void setEditHint(int res) {
        if(editText!=null) {
            editText.setHint(res);
        }
    }
    public void Drawable(Drawable res1,Drawable res2) {
        addButton.setImageDrawable(res1);
        subButton.setImageDrawable(res2);
    }
    public void setButtonBgResource(int res1,int res2) {
        addButton.setImageResource(res1);
        subButton.setImageResource(res2);
    }
    public void setButtonBgColor(int color1,int color2) {
        addButton.setImageResource(color1);
        subButton.setImageResource(color2);
    }

    private void setViewListener() {
        addButton.setOnClickListener(new OnButtonClickListener());
        subButton.setOnClickListener(new OnButtonClickListener());
    }


    /**
     * Both buttons share this listener, which tells them apart by view id.
     */
    class OnButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // An empty field counts as zero, and any other text is parsed by
            // NumberUtils.toBigDecimal.
            String number = getEditText().getText().toString();
            if(!TextUtils.isEmpty(number)) {
                num = NumberUtils.toBigDecimal(number);
            }else {
                num = BigDecimal.ZERO;
            }
            if (v.getId() == R.id.edit_add) {
                // Adding is refused only when the current value is negative, and then the field
                // resets to zero. For example, 2.5 with count 1 shows 3.5, truncated to length
                // digits.
                if(num.compareTo(BigDecimal.ZERO)<0) {
                    Toast.makeText(getContext(),"请输入一个大于0的数字",Toast.LENGTH_SHORT).show();
                    getEditText().setText(NumberUtils.truncate(0.0,length));
                }else {
                    BigDecimal sum = num.add(count);
                    getEditText().setText(NumberUtils.truncate(sum,length));
                }
            }else if(v.getId() == R.id.edit_sub) {
                // Subtracting more than the current value is refused and the field resets to zero.
                // So 0.5 with count 1 becomes 0, while 3 with count 1 becomes 2.
                if(num.compareTo(count)<0) {
                    Toast.makeText(getContext(),"请输入一个大于0的数字",Toast.LENGTH_SHORT).show();
                    getEditText().setText(NumberUtils.truncate(0.0,length));
                }else {
                    BigDecimal sum = num.subtract(count);
                    if (sum.compareTo(BigDecimal.ZERO)==-1) {
                        getEditText().setText(NumberUtils.truncate(0.0,length));
                    }else {
                        getEditText().setText(NumberUtils.truncate(sum,length));
                    }
                }
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
