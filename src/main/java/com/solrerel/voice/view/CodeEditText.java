/*
 * Builds a code entry field from two stacked layers: an invisible full-size EditText underneath
 * that does the real input, and a row of maxLength boxes on top that only display it. A tap on the
 * row shows the keyboard for the hidden EditText. Each edit then runs afterTextChanged, which puts
 * one character in each box and selects the boxes up to the next empty one. Once the text is full
 * it hides the keyboard and passes the code to the listener. Attributes are read once in the
 * constructor, and the box count is fixed when initViews runs.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrerel.voice.R;

import unnamed.DensityUtils;
import unnamed.Styleable;

public class CodeEditText extends FrameLayout implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener {

    public int maxLength; // 最大输入位数
    public int codeBackground; // 框框背景
    public int spacing; // 框框间隔
    public int itemWidth; // 框框宽度
    public int itemHeight; // 框框高度
    public int textColor; // 文字颜色
    public int textSize; // 文字大小
    public int inputType; // 输入类型
    public boolean inputEnabled = true; // 是否可以响应输入事件
    public final Context context;
    public EditText inputEditText; // 输入的EditText
    public TextView[] codeViews; // 每一个输入的TextView
    public OnInputCompleteListener inputCompleteListener;

    public CodeEditText(@NonNull Context context) {
        this(context, null);
    }

    public CodeEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // 读取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CodeEditText, defStyleAttr, 0);
        // Attribute indices into Styleable.CodeEditText: 0 input type, 1 box background, 2 max
        // length (default 6), 3 spacing (10 dp), 4 box height and 5 box width (50 dp each), 6 text
        // colour (black), 7 text size (20 sp). The sizes come back in pixels.
        maxLength = typedArray.getInt(2, 6);
        codeBackground = typedArray.getResourceId(1, R.drawable.code_edit_text_bg);
        spacing = typedArray.getDimensionPixelSize(3, DensityUtils.dp2px(context, 10.0F));
        itemWidth = typedArray.getDimensionPixelSize(5, DensityUtils.dp2px(context, 50.0F));
        itemHeight = typedArray.getDimensionPixelSize(4, DensityUtils.dp2px(context, 50.0F));
        textSize = typedArray.getDimensionPixelSize(7, DensityUtils.sp2px(context, 20.0F));
        textColor = typedArray.getColor(6, Color.BLACK);
        inputType = typedArray.getInt(0, 0);
        typedArray.recycle();

        initViews();
    }

    /**
     * 获取用户实现的输入框文本
     */
    public String getText() {
        return inputEditText.getText().toString();
    }

    /**
     * 初始化
     */
    public final void initViews() {
        // With maxLength 0 or less no child views are built, so inputEditText and codeViews stay
        // null. getText, setInputType, setMaxLength and setText use inputEditText without a check,
        // so they need a positive maxLength.
        if (maxLength <= 0) {
            return;
        }
        // 最底部放一个和CodeEditText一样大小的EditText，用户响应EditText各种事件，背景和文字透明，用户看不见
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        inputEditText = new EditText(context);
        // A transparent background and transparent text, plus a hidden cursor, leave the EditText
        // invisible while it still holds focus, text and the keyboard connection.
        inputEditText.setBackgroundColor(Color.TRANSPARENT);
        inputEditText.setTextColor(Color.TRANSPARENT);
        inputEditText.setCursorVisible(false);
        // The length filter keeps the text at most maxLength long, so afterTextChanged never sees
        // more characters than there are boxes.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        inputEditText.setInputType(inputType);
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnFocusChangeListener(this);
        // Index 0 puts the EditText lowest in the stack. The box row added at index 1 is drawn
        // above it, and because the row is clickable and full size, it takes the taps.
        addView(inputEditText, 0, params);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOnClickListener(this);
        codeViews = new TextView[maxLength];
        for (int i = 0; i < maxLength; i++) {
            TextView textView = new TextView(context);
            textView.setBackgroundResource(codeBackground);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(textColor);
            // textSize is already in pixels, so it is set on the paint directly instead of through
            // TextView.setTextSize, which would read the value as sp.
            textView.getPaint().setTextSize(textSize);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            // Only the boxes after the first get a start margin, so n boxes have n - 1 gaps; six
            // 50 dp boxes with 10 dp spacing take 350 dp.
            if (i > 0) {
                itemParams.setMarginStart(spacing);
            }
            textView.setLayoutParams(itemParams);
            linearLayout.addView(textView);
            codeViews[i] = textView;
        }
        addView(linearLayout, 1, params);
    }

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard(EditText editText) {
        // Clearing focus first fires onFocusChange with false, which clears every box's selected
        // state before the keyboard goes away.
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyboard(EditText editText) {
        // Focusability is forced on before requestFocus. Gaining focus runs onFocusChange and so
        // updateSelection, and then the soft keyboard is requested.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // inputEnabled is checked only here, so it gates the tap and leaves the EditText itself
        // unchanged.
        if (inputEnabled) {
            showKeyboard(inputEditText);
        }
    }

    /**
     * 输入监听回调
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 输入文本改变时调用
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is read back from inputEditText instead of s; both hold the same content at
        // this point.
        String inputContent = inputEditText.getText().toString();
        int length = inputContent.length();
        // For maxLength 6 and the text "123", boxes 0 to 2 show 1, 2 and 3, and boxes 3 to 5 are
        // cleared, so deleted characters vanish from their boxes.
        for (int i = 0; i < maxLength; i++) {
            if (i < length) {
                codeViews[i].setText(String.valueOf(inputContent.charAt(i)));
            } else {
                codeViews[i].setText("");
            }
        }
        updateSelection(); // 更新选中状态
        // This runs on every change that leaves the text full, including a setText with a
        // full-length code. Hiding the keyboard also drops focus and selection before the listener
        // gets the complete string.
        if (length >= maxLength) {
            hideKeyboard(inputEditText);
            if (inputCompleteListener != null) {
                inputCompleteListener.onInputComplete(inputContent);
            }
        }
    }

    /**
     * 焦点变化回调
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            updateSelection();
        } else {
            clearSelection();
        }
    }

    /**
     * 更新选中状态
     */
    public final void updateSelection() {
        if (codeViews != null) {
            // The count is one past the text length so the next empty box is selected too: with
            // "123", boxes 0 to 3 are selected, and with full text every box is.
            int length = inputEditText.getText().toString().length() + 1;
            for (int i = 0; i < codeViews.length; i++) {
                codeViews[i].setSelected(i < length);
            }
        }
    }

    /**
     * 清除选中状态
     */
    public final void clearSelection() {
        if (codeViews != null) {
            for (TextView textView : codeViews) {
                textView.setSelected(false);
            }
        }
    }

    /**
     * 提供的方法
     * 设置最大输入位数
     * 设置输入框样式
     * 设置输入框间隔
     * 设置输入框输入类型
     * 设置文字颜色
     * 设置文字大小
     */

    public void setMaxLength(int maxLength) {
        // The number of boxes is fixed when the view is built. afterTextChanged indexes codeViews
        // up to maxLength, so the value is capped at codeViews.length.
        this.maxLength = Math.min(maxLength, codeViews.length);
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
    }

    public void setCodeBackground(@DrawableRes int codeBackground) {
        this.codeBackground = codeBackground;
        if (codeViews != null) {
            for (TextView textView : codeViews) {
                textView.setBackgroundResource(codeBackground);
            }
        }
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        if (codeViews != null) {
            for (int i = 0; i < codeViews.length; i++) {
                // Each box gets fresh LayoutParams built from the current width and height, and
                // the first box keeps no start margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                if (i > 0) {
                    params.setMarginStart(spacing);
                }
                codeViews[i].setLayoutParams(params);
            }
        }
    }

    public void setInputType(int inputType) {
        // Only the hidden EditText's input type changes; the boxes show whatever characters it
        // holds.
        this.inputType = inputType;
        inputEditText.setInputType(inputType);
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        if (codeViews != null) {
            for (TextView textView : codeViews) {
                textView.setTextColor(textColor);
            }
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        if (codeViews != null) {
            for (TextView textView : codeViews) {
                textView.getPaint().setTextSize(textSize);
            }
        }
    }

    /**
     * 1.设置输入监听
     * 2.设置是否可以响应输入点击事件
     * 3.设置宽度，高度
     */

    public void setInputEnable(boolean enable) {
        this.inputEnabled = enable;
    }

    public void setStrokeWidth(int strokeWidth) {
        // Stores the value as itemWidth, the box width, and rebuilds every box's LayoutParams with
        // it, the same way setSpacing does.
        this.itemWidth = strokeWidth;
        if (codeViews != null) {
            for (int i = 0; i < codeViews.length; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(strokeWidth, itemHeight);
                if (i > 0) {
                    params.setMarginStart(spacing);
                }
                codeViews[i].setLayoutParams(params);
            }
        }
    }

    public void setStrokeHeight(int strokeHeight) {
        this.itemHeight = strokeHeight;
        if (codeViews != null) {
            for (int i = 0; i < codeViews.length; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, strokeHeight);
                if (i > 0) {
                    params.setMarginStart(spacing);
                }
                codeViews[i].setLayoutParams(params);
            }
        }
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public void setText(String text) {
        inputEditText.setText(text);
        // Setting the text runs afterTextChanged, so a full code fires the completion listener.
        // The cursor is then placed at the end of the text as kept after the length filter.
        inputEditText.setSelection(getText().length());
    }

    /**
     * 输入完成监听回调
     */
    public interface OnInputCompleteListener {
        void onInputComplete(String result);
    }
}
