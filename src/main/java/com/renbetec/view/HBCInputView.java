/*
 * A vertical compound input row that inflates a layout with a title, a clearable edit field, a
 * divider, a tips line and an arrow icon, then sets them up once from XML attributes. Each
 * constructor sets vertical orientation and calls initView. initView reads the styled attributes,
 * inflates and adds the layout, finds the child views, and applies each attribute only when it is
 * set. The other methods pass text, listeners and tips to the child views, so they depend on
 * initView having run first.
 */
package com.renbetec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;

/*
 * 公共输入框
 */

public class HBCInputView extends LinearLayout {
    //标题
    private TextView mTitle;
    //输入框
    private ClearEditText mEditText;
    //输入框下的分割线
    private View mDivider;
    //提示文字
    private TextView mTips;
    //箭头图标
    private ImageView arrowIcon;
    //提示文本
    private String mTipsText;
    //提示文本的样式（0 或 1，决定文字颜色）
    private String mTipsType;
    //输入框提示文字
    private String mHintText;
    //标题文字
    private String mTitleText;
    //输入框输入状态 0文本  1数字
    private String inputType;
    //该view的输入框是否支持编辑
    private boolean editable;
    //该view输入框可编辑文本的长度
    private int maxLength;
    //该view输入框是否显示清除图标
    private boolean mShowClearIcon = false;
    //标题右侧图标资源
    private int drawableResource;
    //输入框旁边的箭头方向
    private String arrowDirection;


    /**
     * With no attributes, initView reads nothing, so editable stays false and the field is made
     * non-focusable.
     */
    public HBCInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initView(context, null);
    }

    public HBCInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initView(context, attrs);
    }


    public HBCInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        initView(context, attrs);
    }

    public void initView(Context context, @Nullable AttributeSet attrs) {
        if (null != attrs) {
            // 按 R.styleable.HBCInputView 中的下标读取属性
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HBCInputView);
            mShowClearIcon = typedArray.getBoolean(R.styleable.HBCInputView_hbcShowClearIcon, false);
            mTipsText = typedArray.getString(R.styleable.HBCInputView_hbcTipsText);
            mTipsType = typedArray.getString(R.styleable.HBCInputView_hbcTipsType);
            mHintText = typedArray.getString(R.styleable.HBCInputView_hbcHint);
            mTitleText = typedArray.getString(R.styleable.HBCInputView_hbcTitle);
            inputType = typedArray.getString(R.styleable.HBCInputView_hbcInputType);
            arrowDirection = typedArray.getString(R.styleable.HBCInputView_hbcArrowDirection);
            // Editable defaults to true only when attributes are present, and maxLength 0 means no
            // length limit.
            editable = typedArray.getBoolean(R.styleable.HBCInputView_hbcEditable, true);
            maxLength = typedArray.getInteger(R.styleable.HBCInputView_hbcMaxLength, 0);
            drawableResource = typedArray.getResourceId(R.styleable.HBCInputView_hbcDrawable, 0);
            typedArray.recycle();
        }

        // With a null parent, the layout root's layout_ attributes are ignored, and addView gives
        // it this LinearLayout's default params.
        View rootView = LayoutInflater.from(context).inflate(R.layout.hbc_input_view, null);
        addView(rootView);

        // These lookups must follow the inflate, because every later step reads these fields.
        mTitle = (TextView) rootView.findViewById(R.id.hbc_input_view_title);
        mEditText = (ClearEditText) rootView.findViewById(R.id.hbc_input_view_input);
        mDivider = rootView.findViewById(R.id.hbc_input_view_divider);
        mTips = (TextView) rootView.findViewById(R.id.hbc_input_view_tips);
        arrowIcon = (ImageView) rootView.findViewById(R.id.hbc_input_view_arrow);

        // 0 is getResourceId's fallback, so no drawable attribute means no icon beside the title.
        if (drawableResource != 0) {
            setDrawableRight(drawableResource);
        }

        if (!TextUtils.isEmpty(mHintText)) {
            mEditText.setHint(mHintText);
        }


        if (!TextUtils.isEmpty(mTitleText)) {
            mTitle.setText(mTitleText);
        }

        // Only "1" and "0" are matched; any other value keeps the input type set in the layout.
        if (!TextUtils.isEmpty(inputType)) {
            if (inputType.equals("1")) {
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (inputType.equals("0")) {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        // An unset or empty tips text hides the line, which takes no space while GONE.
        if (!TextUtils.isEmpty(mTipsText)) {
            mTips.setVisibility(VISIBLE);
            mTips.setText(mTipsText);
        } else {
            mTips.setVisibility(GONE);
        }

        // Colour is chosen only for "0" or "1"; other values keep the layout's colour.
        if (!TextUtils.isEmpty(mTipsType)) {
            if (mTipsType.equals("0")) {
                mTips.setTextColor(context.getResources().getColor(R.color.global_huobi_color));
            } else if (mTipsType.equals("1")) {
                mTips.setTextColor(context.getResources().getColor(R.color.color_688395));
            }
        }
        // Any non-empty direction shows the icon, but only "right" or "down" replace its image.
        if (!TextUtils.isEmpty(arrowDirection)) {
            arrowIcon.setVisibility(VISIBLE);
            if (arrowDirection.equals("right")) {
                arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.account_item_arrow_right));
            } else if (arrowDirection.equals("down")) {
                arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_arrow_down));
            }
        }
        // Focus in both modes and the cursor are switched together, so a non-editable field still
        // gets clicks but never takes keyboard focus.
        if(!editable){
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
            mEditText.setCursorVisible(false);
        }else{
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.setCursorVisible(true);
        }
        // For example, maxLength 11 installs a LengthFilter that cuts input at 11 characters, and
        // setFilters replaces any filters the field already had.
        if (maxLength > 0) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Passes the clear-icon flag, which is false unless the attribute sets it.
        mEditText.isShowClearIcon(mShowClearIcon);

    }

    /**
     * The drawable is placed with its intrinsic size at the title's right, and the other three
     * compound slots are cleared.
     */
    private void setDrawableRight(int res) {
        Drawable drawableRight = ContextCompat.getDrawable(getContext(), res);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
    }

    public void setOnTextChangedListener(ClearEditText.OnTextChangedListener listener) {
        this.mEditText.setOnTextChangedListener(listener);
    }

    public TextView getTitle() {
        return this.mTitle;
    }

    public void setText(String content) {
        this.mEditText.setText(content);
    }

    public Editable getText() {
        return this.mEditText.getText();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.mEditText.setOnClickListener(l);
    }

    /**
     * Unlike initView, this always shows the tips line, even for empty text, and keeps its current
     * colour.
     */
    public void setTipsText(String text) {
        mTips.setVisibility(VISIBLE);
        mTips.setText(text);
    }

    /**
     * Gives callers the inner field for setup this view does not wrap.
     */
    public ClearEditText getEditText() {
        return mEditText;
    }
}
