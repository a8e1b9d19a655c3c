/*
 * Builds a settings row from an inflated layout holding an icon, a key label, a value label, an
 * arrow image and an ISwitch, all configured from XML attributes. Each constructor runs init. init
 * inflates the layout into this LinearLayout, copies styled attributes into the public fields,
 * then applies those fields to the child views, so the fields hold the starting configuration
 * rather than live state. Once a ClickListener is registered, taps on the four child views are
 * routed through onClick to it. Switch toggles update switchOpen and are reported to a
 * SwitchValueListener. setEnable greys both labels and the switch together.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.alex.alexswitch.ISwitch;
import com.solrerel.voice.R;

import unnamed.Styleable;

public class IconKeySwitchItemView extends LinearLayout implements View.OnClickListener {
    public final Context context;
    /**
     * Raw alignment integer from attributes, later matched against Alignment ordinals by
     * setStyle(int); it defaults to Left's ordinal, 0.
     */
    public int style;

    public ImageView iconView;
    public ImageView arrowView;
    public TextView keyView;
    public TextView valueView;
    public ISwitch switchView;

    public String keyText;
    public String extraText;
    public float keyFontSize;
    public int keyColor;
    public float keyWidth;
    public String valueTextValue;
    public float valueFontSize;
    public int valueColor;
    public boolean iconVisible;
    public int iconResId;
    public boolean arrowVisible;
    public int arrowResId;
    public float arrowHeight;
    public float arrowWidth;
    /**
     * Set from the attribute at creation, then kept in step only by the switch's open and close
     * callbacks; getSwitchOpen reads the switch instead of this field.
     */
    public boolean switchOpen;

    public IconKeySwitchItemView(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public IconKeySwitchItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public IconKeySwitchItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        // Inflating with attachToRoot true adds the layout's children under this view, which must
        // happen before bindViews can find them by id.
        LayoutInflater.from(context).inflate(R.layout.view_icon_key_switch_item, this, true);
        // Attributes are read before binding because bindViews applies the fields that
        // readAttributes fills.
        readAttributes(attrs);
        bindViews();
    }

    public final void readAttributes(AttributeSet attrs) {
        // The numeric indices below are positions within the Styleable.IconKeySwitchItemView
        // array, so they must stay in step with that array's order; getDimension returns values
        // already converted to pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.IconKeySwitchItemView);
        keyText = a.getString(9);
        extraText = a.getString(6);
        keyFontSize = a.getDimension(11, getResources().getDimension(R.dimen.ikv_key_def_font_size));
        // 0 means unset, and bindViews only overrides the key view's layout width when this is
        // positive.
        keyWidth = a.getDimension(12, 0);
        keyColor = a.getColor(10, Color.parseColor("#FF333333"));
        valueTextValue = a.getString(15);
        valueFontSize = a.getDimension(17, getResources().getDimension(R.dimen.ikv_value_def_font_size));
        valueColor = a.getColor(16, Color.parseColor("#FF333333"));
        iconVisible = a.getBoolean(5, false);
        // -1 marks a missing drawable; bindViews only sets an image for a positive id, otherwise
        // the layout's own drawable stays.
        iconResId = a.getResourceId(7, -1);
        arrowVisible = a.getBoolean(4, false);
        arrowResId = a.getResourceId(1, -1);
        arrowHeight = a.getDimension(0, getResources().getDimension(R.dimen.ikv_arrow_def_height));
        arrowWidth = a.getDimension(2, getResources().getDimension(R.dimen.ikv_arrow_def_height));
        style = a.getInt(14, Alignment.Left.ordinal());
        switchOpen = a.getBoolean(8, false);
        // Recycling returns the TypedArray to the framework's pool, so it must not be read after
        // this.
        a.recycle();
    }

    public final void bindViews() {
        iconView = findViewById(R.id.ImageView_icon);
        keyView = findViewById(R.id.TextView_key);
        valueView = findViewById(R.id.TextView_value);
        arrowView = findViewById(R.id.ImageView_arrow);
        switchView = findViewById(R.id.ISwitchView);
        // Saves the switch's open colour so setSwitchEnable can restore it after greying; this
        // overwrites the field's 0xFF298DFF initializer, which ran before init.
        switchOpenColor = switchView.getOpenColor();
        keyView.setText(keyText == null ? "" : keyText);
        // Pixel unit is used because getDimension already converted the attribute to pixels; a
        // scaled unit would scale it a second time.
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyFontSize);
        keyView.setTextColor(keyColor);
        if (keyWidth > 0.0f) {
            // Writes into the existing layout params; the cast truncates, so 120.7px becomes 120.
            keyView.getLayoutParams().width = (int) keyWidth;
        }
        valueView.setText(valueTextValue == null ? "" : valueTextValue);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueFontSize);
        valueView.setTextColor(valueColor);

        // Visibility is decided by the flag alone; the resource id only chooses the image.
        iconView.setVisibility(iconVisible ? VISIBLE : GONE);
        if (iconVisible && iconResId > 0) {
            iconView.setImageResource(iconResId);
        } else if (iconVisible) {
            iconView.setVisibility(VISIBLE);
        }
        arrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
        if (arrowVisible && arrowResId > 0) {
            arrowView.setImageResource(arrowResId);
        } else if (arrowVisible) {
            arrowView.setVisibility(VISIBLE);
        }


        if (arrowHeight > 0.0f) {
            arrowView.getLayoutParams().height = (int) arrowHeight;
        }
        if (arrowWidth > 0.0f) {
            arrowView.getLayoutParams().width = (int) arrowWidth;
        }

        // Passes the raw integer, so a value matching no Alignment ordinal leaves both labels with
        // the gravity the layout gave them.
        setStyle(style);
        switchView.setIsOpen(switchOpen);
        // Move events on the switch are consumed here
        switchView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
        // Both callbacks store the new state in switchOpen before notifying. valueListener is read
        // at each toggle, so a listener registered after construction still receives events,
        // always tagged ClickTarget.switchBtn.
        switchView.setOnISwitchOnClickListener(new ISwitch.b() {
            @Override
            public void open() {
                switchOpen = true;
                if (valueListener != null) {
                    valueListener.onValueChanged(ClickTarget.switchBtn, switchOpen);
                }
            }

            @Override
            public void close() {
                switchOpen = false;
                if (valueListener != null) {
                    valueListener.onValueChanged(ClickTarget.switchBtn, switchOpen);
                }
            }
        });
    }

    public ImageView getRightIcon() {
        return arrowView;
    }

    public String getValue() {
        return valueView.getText().toString();
    }


    /**
     * Dispatches by view id. Child views reach this method only after setOnIKSItemClickListener
     * registers this view as their click listener, and every branch drops the tap while
     * clickListener is null.
     */
    @Override
    public void onClick(View v) {
        if (R.id.ImageView_icon == v.getId()) {
            if (clickListener != null) {
                clickListener.onClick(ClickTarget.leftBtnIcon);
            }
        } else if (R.id.TextView_key == v.getId()) {
            if (clickListener != null) {
                clickListener.onClick(ClickTarget.keyBtnTxt);
            }
        } else if (R.id.TextView_value == v.getId()) {
            if (clickListener != null) {
                clickListener.onClick(ClickTarget.valueBtnTxt);
            }
        } else if (R.id.ImageView_arrow == v.getId()) {
            if (clickListener != null) {
                clickListener.onClick(ClickTarget.rightBtnIcon);
            }
        }
    }


    /**
     * Disabling paints both labels light grey. Enabling restores keyColor and valueColor from the
     * attributes, so a colour set later through setValueFontColor is replaced by the attribute
     * value.
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
        keyView.setTextColor(enable ? keyColor : Color.LTGRAY);
        valueView.setTextColor(enable ? valueColor : Color.LTGRAY);
        setSwitchEnable(enable);
    }

    private void setSwitchEnable(boolean enable) {
        switchView.setEnabled(enable);
        // A disabled switch uses 0xFFF1F1F1 instead of white as its button colour, and light grey
        // instead of the saved switchOpenColor as its open colour.
        switchView.setButtonColor(enable ? Color.WHITE : 0xFFF1F1F1);
        switchView.setOpenColor(enable ? switchOpenColor : Color.LTGRAY);
    }




    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    public void setKey(int key) {
        keyView.setText(key);
    }

    public void setKey(String key) {
        keyView.setText(key);
    }

    /**
     * Besides storing the listener, this makes the four child views forward taps to onClick;
     * passing null leaves them clickable, but onClick then ignores their taps.
     */
    public void setOnIKSItemClickListener(ClickListener listener) {
        this.clickListener = listener;
        if (iconView != null)
            iconView.setOnClickListener(this);
        if (keyView != null)
            keyView.setOnClickListener(this);
        if (valueView != null)
            valueView.setOnClickListener(this);
        if (arrowView != null)
            arrowView.setOnClickListener(this);
    }

    /**
     * Only stores the listener; the switch callbacks installed in bindViews read it on each
     * toggle.
     */
    public void setOnIKVItemListener(SwitchValueListener listener) {
        this.valueListener = listener;
    }

    public void setRightIcon(int icon) {
        arrowView.setImageResource(icon);
    }

    /**
     * Compares the attribute integer with Alignment ordinals, so the enum order must match the
     * attribute's values. Any other integer leaves gravity unchanged.
     */
    public void setStyle(int style) {
        if (style == Alignment.Left.ordinal()) {
            keyView.setGravity(Gravity.START);
            valueView.setGravity(Gravity.START);
        } else if (style == Alignment.Right.ordinal()) {
            keyView.setGravity(Gravity.END);
            valueView.setGravity(Gravity.END);
        } else if (style == Alignment.Mid.ordinal()) {
            keyView.setGravity(Gravity.END);
            valueView.setGravity(Gravity.CENTER);
        } else if (style == Alignment.Left_Right.ordinal()) {
            keyView.setGravity(Gravity.START);
            valueView.setGravity(Gravity.END);
        }
    }

    /**
     * Same gravity table as setStyle(int) but keyed by the enum; null matches no branch and
     * changes nothing.
     */
    public void setStyle(Alignment alignment) {
        if (alignment == Alignment.Left) {
            keyView.setGravity(Gravity.START);
            valueView.setGravity(Gravity.START);
        } else if (alignment == Alignment.Right) {
            keyView.setGravity(Gravity.END);
            valueView.setGravity(Gravity.END);
        } else if (alignment == Alignment.Mid) {
            keyView.setGravity(Gravity.END);
            valueView.setGravity(Gravity.CENTER);
        } else if (alignment == Alignment.Left_Right) {
            keyView.setGravity(Gravity.START);
            valueView.setGravity(Gravity.END);
        }
    }

    /**
     * Reads the switch widget itself, so it also reflects setSwitchOpen calls, which do not update
     * the switchOpen field.
     */
    public boolean getSwitchOpen() {
        return switchView.getIsOpen();
    }

    public void setSwitchOpen(boolean aBoolean) {
        switchView.setIsOpen(aBoolean);
    }


    public void setValueFontColor(@ColorInt int color) {
        valueView.setTextColor(color);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public enum Alignment {
        Left,
        Right,
        Mid,
        Left_Right
    }

    public enum ClickTarget {
        leftBtnIcon,
        rightBtnIcon,
        keyBtnTxt,
        valueBtnTxt,
        switchBtn
    }

    public interface ClickListener {
        void onClick(ClickTarget target);
    }

    public interface SwitchValueListener {
        void onValueChanged(ClickTarget target, boolean value);
    }

    public ClickListener clickListener;
    public SwitchValueListener valueListener;
    /**
     * Default open colour, overwritten during construction by bindViews with the switch's own
     * colour.
     */
    public int switchOpenColor = 0xFF298DFF;

}
