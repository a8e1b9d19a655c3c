/*
 * Builds a settings row from an inflated layout with a leading icon, a point image, a key label, a
 * value label, a value icon and an arrow, all configured from XML attributes. As in
 * IconKeySwitchItemView, each constructor inflates the layout, copies styled attributes into
 * public fields, and then applies them to the children in bindViews. The key label's maximum width
 * depends on whether value text was given when the view was created. Icon sizes default to a
 * dimension resource. Later setters change the child views directly and leave the attribute fields
 * untouched, while setEnable restores the key and value colours from those fields.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrerel.voice.R;

import unnamed.ScreenUtils;
import unnamed.Styleable;

public class IconKeyValueItemView extends LinearLayout implements View.OnClickListener {
    public final Context context;
    /**
     * Raw alignment integer from attributes, matched against Alignment ordinals by setStyle(int);
     * it defaults to 0, Left's ordinal.
     */
    public int style;

    public ImageView iconView;
    public ImageView pointView;
    public TextView keyView;
    public TextView valueView;
    public ImageView arrowView;
    public ImageView valueIconView;

    public String keyText;
    public float keyFontSize;
    public float keyWidth;
    public int keyColor;
    public String valueText;
    public float valueFontSize;
    public int valueColor;
    public boolean iconVisible;
    public int iconResId;
    public float iconSize;
    public boolean valueIconVisible;
    public int valueIconResId;
    public float valueIconSize;
    public boolean pointVisible;
    public int pointResId;
    public boolean arrowVisible;
    public int arrowResId;
    public float arrowHeight;
    public float arrowWidth;

    public IconKeyValueItemView(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public IconKeyValueItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public IconKeyValueItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        // Inflating with attachToRoot true adds the children under this view before bindViews
        // looks them up by id.
        LayoutInflater.from(context).inflate(R.layout.view_icon_key_value_item, this, true);
        readAttributes(attrs);
        bindViews();
    }

    public final void readAttributes(AttributeSet attrs) {
        // The numeric indices below are positions within the Styleable.IconKeyValueItemView array
        // and must follow that array's order; the indices differ from the switch variant's array.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.IconKeyValueItemView);
        keyText = a.getString(12);
        keyFontSize = a.getDimension(14, getResources().getDimension(R.dimen.ikv_key_def_font_size));
        // 0 means unset; only a positive width overrides the key view's layout width.
        keyWidth = a.getDimension(15, 0);
        keyColor = a.getColor(13, Color.parseColor("#FF333333"));
        valueText = a.getString(17);
        valueFontSize = a.getDimension(19, getResources().getDimension(R.dimen.ikv_value_def_font_size));
        valueColor = a.getColor(18, Color.parseColor("#FF333333"));
        iconVisible = a.getBoolean(5, false);
        // -1 marks a missing drawable; bindViews sets an image only for a positive id.
        iconResId = a.getResourceId(10, -1);
        // Defaults to the padding_25 dimension, so the icon is given a square size even without
        // the attribute; an explicit 0 keeps the layout's size.
        iconSize = a.getDimension(11, getResources().getDimension(R.dimen.padding_25));
        valueIconVisible = a.getBoolean(7, false);
        valueIconResId = a.getResourceId(20, -1);
        valueIconSize = a.getDimension(21, getResources().getDimension(R.dimen.padding_25));
        pointVisible = a.getBoolean(6, false);
        pointResId = a.getResourceId(9, -1);
        arrowVisible = a.getBoolean(4, false);
        arrowResId = a.getResourceId(1, -1);
        arrowHeight = a.getDimension(0, getResources().getDimension(R.dimen.ikv_arrow_def_height));
        arrowWidth = a.getDimension(2, getResources().getDimension(R.dimen.ikv_arrow_def_height));
        style = a.getInt(22, Alignment.Left.ordinal());
        a.recycle();
    }

    public final void bindViews() {
        iconView = findViewById(R.id.ImageView_icon);
        pointView = findViewById(R.id.ImageView_point);
        keyView = findViewById(R.id.TextView_key);
        valueView = findViewById(R.id.TextView_value);
        valueIconView = findViewById(R.id.ImageView_valueIcon);
        arrowView = findViewById(R.id.ImageView_arrow);

        // TextUtils.isEmpty treats null and empty alike, so a missing attribute shows an empty
        // label.
        keyView.setText(TextUtils.isEmpty(keyText) ? "" : keyText);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyFontSize);
        keyView.setTextColor(keyColor);
        if (keyWidth > 0f) {
            keyView.getLayoutParams().width = (int) keyWidth;
        }
        // The key label may take more of the screen when no value text sits beside it. On a
        // 1080px-wide screen, 1080 × 0.8 gives a cap of 864px without a value, and 1080 × 0.6
        // gives 648px with one. The cap is set once here.
        if (TextUtils.isEmpty(valueText)) {
            keyView.setMaxWidth((int) (ScreenUtils.getScreenWidth(context) * 0.8));
        } else {
            keyView.setMaxWidth((int) (ScreenUtils.getScreenWidth(context) * 0.6));
        }
        valueView.setText(TextUtils.isEmpty(valueText) ? "" : valueText);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueFontSize);
        valueView.setTextColor(valueColor);

        // Visibility follows the flag alone; the resource id only chooses the image.
        iconView.setVisibility(iconVisible ? VISIBLE : GONE);
        if (iconVisible && iconResId > 0) {
            iconView.setImageResource(iconResId);
        } else if (iconVisible) {
            iconView.setVisibility(VISIBLE);
        }
        // Both sides take the same size, making the icon square; the cast drops fractional pixels.
        if (iconSize > 0f) {
            iconView.getLayoutParams().width = (int) iconSize;
            iconView.getLayoutParams().height = (int) iconSize;
        }
        valueIconView.setVisibility(valueIconVisible ? VISIBLE : GONE);
        if (valueIconVisible && valueIconResId > 0) {
            valueIconView.setImageResource(valueIconResId);
        } else if (valueIconVisible) {
            valueIconView.setVisibility(VISIBLE);
        }
        if (valueIconSize > 0f) {
            valueIconView.getLayoutParams().width = (int) valueIconSize;
            valueIconView.getLayoutParams().height = (int) valueIconSize;
        }
        pointView.setVisibility(pointVisible ? VISIBLE : GONE);
        if (pointVisible && pointResId > 0) {
            pointView.setImageResource(pointResId);
        } else if (pointVisible) {
            pointView.setVisibility(VISIBLE);
        }
        arrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
        if (arrowVisible && arrowResId > 0) {
            arrowView.setImageResource(arrowResId);
        } else if (arrowVisible) {
            arrowView.setVisibility(VISIBLE);
        }


        if (arrowHeight > 0f) {
            arrowView.getLayoutParams().height = (int) arrowHeight;
        }
        if (arrowWidth > 0f) {
            arrowView.getLayoutParams().width = (int) arrowWidth;
        }
        // Passes the raw integer, so a value matching no Alignment ordinal leaves the layout's
        // gravity in place.
        setStyle(style);
    }

    /**
     * If the point was hidden at creation, pointResId was never applied, so showing it here
     * displays whatever image the layout gave it.
     */
    public void setPointVisible(boolean visible) {
        pointView.setVisibility(visible ? VISIBLE : GONE);
    }

    public ImageView getRightIcon() {
        return arrowView;
    }

    public String getValue() {
        return valueView.getText().toString();
    }


    @Override
    public void onClick(View v) {
        if (R.id.ImageView_icon == v.getId()) {

        } else if (R.id.TextView_key == v.getId()) {

        } else if (R.id.TextView_value == v.getId()) {

        } else if (R.id.ImageView_arrow == v.getId()) {

        }
    }


    /**
     * Disabling greys both labels. Enabling restores keyColor and valueColor as read from
     * attributes, replacing any colour set on the labels since.
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
        keyView.setTextColor(enable ? keyColor : Color.LTGRAY);
        valueView.setTextColor(enable ? valueColor : Color.LTGRAY);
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
     * Same gravity table as setStyle(int) but keyed by the enum; null changes nothing.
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
     * Changes only the text; the key label's maximum width chosen in bindViews stays as it was.
     */
    public void setValue(String value) {
        valueView.setText(value);
    }


    public void setValueIcon(int icon) {
        valueIconView.setImageResource(icon);
    }

    /**
     * Wrapping the colour in ColorStateList.valueOf applies the same tint in every view state.
     */
    public void setValueIconTint(int color) {
        valueIconView.setImageTintList(ColorStateList.valueOf(color));
    }

    public enum Alignment {
        Left,
        Right,
        Mid,
        Left_Right
    }

    public interface ValueItemListener {

    }

    public void setOnIKVItemListener(ValueItemListener listener) {
    }

}
