/*
 * Builds a composite ring widget: a FrameLayout that inflates a bound layout holding a
 * CircleProgressBar and four TextViews, and passes its own tint, stroke, progress, text and icon
 * settings on to them. The constructor reads XML attributes through the public setters while the
 * binding is still null, so those calls only record fields. initViews then inflates the layout and
 * pushes every recorded value into the children. After construction each setter updates both its
 * field and the matching child view, and the getters return the recorded fields.
 */
package com.solrerel.voice.module.bracelet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;

import com.solrerel.voice.databinding.ViewBraceletCircularRingBinding;
import com.solrerel.voice.view.CircleProgressBar;

import unnamed.Styleable;

@StabilityInferred(parameters = 0)
public final class BraceletCircularRingView extends FrameLayout {
    public final Context context;
    public ViewBraceletCircularRingBinding binding;
    /**
     * The tint and stroke fields are public, but assigning them directly does not reach the ring;
     * only the setters keep field and CircleProgressBar in step.
     */
    public int backgroundTint;
    public int progressTint;
    public int secondaryProgressTint;
    public float strokeWidth = 20.0f;
    /**
     * Cached so initViews can apply them once the layout exists, and so the getters can report
     * them; the String and Drawable fields stay null when the attribute is absent.
     */
    private int progress;
    private int secondaryProgress;
    private int maxProgress = 100;
    private String label;
    private Drawable labelIcon;
    private String unit;
    private String value;
    private String text;

    public BraceletCircularRingView(Context context) {
        this(context, null);
    }

    public BraceletCircularRingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * applyAttributes must run before initViews, because initViews reads the fields those setters
     * fill; at that point binding is null, so no child view is touched yet.
     */
    public BraceletCircularRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyAttributes(attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each setter receives the styled value at a fixed index, with the given fallback when the
     * attribute is not set; getString and getDrawable return null for absent attributes, which
     * leaves those fields null.
     */
    public final void applyAttributes(AttributeSet attrs, int defStyle) {
        // 加载自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.BraceletCircularRingView, defStyle, 0);

        // 读取自定义属性
        setBackgroundTint(a.getColor(5, -3355444));
        setProgressTint(a.getColor(8, -16776961));
        setSecondaryProgressTint(a.getColor(10, -12303292));
        // getDimension returns a value already converted to pixels, but the fallback 20f is used
        // as raw pixels, not dp.
        setStrokeWidth(a.getDimension(11, 20f));
        setMaxProgress(a.getInt(6, 100));
        setProgress(a.getInt(7, 0));
        setSecondaryProgress(a.getInt(9, 0));
        setLabel(a.getString(0));
        setLabelIcon(a.getDrawable(1));
        setUnit(a.getString(3));
        setValue(a.getString(4));
        setText(a.getString(2));

        // 释放 TypedArray
        a.recycle();
    }

    /**
     * Inflates the layout, attaches its root as this view's child and stores the binding, so later
     * setter calls reach the children directly; the progress bar values are applied in the same
     * order applyAttributes read them.
     */
    public final void initViews() {
        // 使用 ViewBinding 初始化布局
        ViewBraceletCircularRingBinding viewBinding = ViewBraceletCircularRingBinding.inflate(LayoutInflater.from(context));
        // 将布局添加到自定义 ViewGroup 中
        addView(viewBinding.getRoot());
        // 保存 ViewBinding 实例
        binding = viewBinding;
        // 设置初始值
        viewBinding.circleProgressBar.setBackgroundTint(backgroundTint);
        viewBinding.circleProgressBar.setProgressTint(progressTint);
        viewBinding.circleProgressBar.setSecondaryProgressTint(secondaryProgressTint);
        viewBinding.circleProgressBar.setStrokeWidth(strokeWidth);
        viewBinding.circleProgressBar.setMaxProgress(maxProgress);
        viewBinding.circleProgressBar.setProgress(progress);
        viewBinding.circleProgressBar.setSecondaryProgress(secondaryProgress);
        // Null checks leave whatever text the layout defines when the matching attribute was not
        // given.
        if (label != null) {
            viewBinding.labelText.setText(label);
        }

        if (labelIcon != null) {
            // 获取 TextView
            TextView textView = viewBinding.labelText;
            Drawable scaledIcon = scaleIcon(labelIcon); // 缩放图标
            // The scaled icon goes in the top slot, above the label text, using the 20dp bounds
            // scaleIcon just set.
            textView.setCompoundDrawablesRelative(null, scaledIcon, null, null);
        }
        if (unit != null) {
            viewBinding.unitText.setText(unit);
        }
        if (value != null) {
            viewBinding.valueLabelText.setText(value);
        }
        if (text != null) {
            viewBinding.valueText.setText(text);
        }
    }

    /**
     * Converts 20dp to pixels with the current display density and truncates toward zero: at
     * density 2.75 that is 55px, at 1.5 it is 30px. It then sets the drawable's bounds to a square
     * of that size and returns the same instance, so the caller's drawable is changed.
     */
    public final Drawable scaleIcon(Drawable icon) {
        // 将 dp 转换为像素
        int sizeInPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, // 使用 dp 单位
                20f,                        // 想要的大小
                context.getResources().getDisplayMetrics()
        );
        // Compound drawable setters use the drawable's existing bounds, so the size must be set
        // before the icon is attached.
        icon.setBounds(0, 0, sizeInPx, sizeInPx); // 设置图标的宽高
        return icon;
    }

    // 背景颜色
    public final int getBackgroundTint() {
        return this.backgroundTint;
    }

    // 标题
    public final String getLabel() {
        return this.label;
    }

    public final Drawable getLabelIcon() {
        return this.labelIcon;
    }

    public final int getMaxProgress() {
        return this.maxProgress;
    }

    public final int getProgress() {
        return this.progress;
    }

    // 进度颜色
    public final int getProgressTint() {
        return this.progressTint;
    }

    public final int getSecondaryProgress() {
        return this.secondaryProgress;
    }

    public final int getSecondaryProgressTint() {
        return this.secondaryProgressTint;
    }

    public final float getStrokeWidth() {
        return this.strokeWidth;
    }

    // 内容
    public final String getText() {
        return this.text;
    }

    // 单位
    public final String getUnit() {
        return this.unit;
    }

    public final String getValue() {
        return this.value;
    }

    // 背景颜色
    public final void setBackgroundTint(int color) {
        // Until initViews has run, binding is null and only the field is stored; initViews later
        // reads that field.
        ViewBraceletCircularRingBinding binding = this.binding;
        if (binding != null) {
            CircleProgressBar circleProgressBar = binding.circleProgressBar;
            if (circleProgressBar != null) {
                circleProgressBar.setBackgroundTint(color);
            }
        }
        this.backgroundTint = color;
    }

    // 标题
    public final void setLabel(String value) {
        // A null value skips the view update but still nulls the field, so the TextView keeps its
        // previous text while getLabel returns null.
        if (value != null) {
            ViewBraceletCircularRingBinding binding = this.binding;
            TextView textView = binding != null ? binding.labelText : null;
            if (textView != null) {
                textView.setText(value);
            }
        }
        this.label = value;
    }

    public final void setLabelIcon(Drawable icon) {
        if (icon != null) {
            ViewBraceletCircularRingBinding binding = this.binding;
            TextView textView = binding != null ? binding.labelText : null;
            if (textView != null) {
                Drawable scaledIcon = scaleIcon(icon); // 缩放图标
                // Uses the absolute left/top/right/bottom setter, unlike the relative one in
                // initViews; both put the icon in the top slot.
                textView.setCompoundDrawables(null, scaledIcon, null, null);
            }
        }
        this.labelIcon = icon;
    }

    /**
     * The value goes to the ring unchanged; no range check against progress is done here.
     */
    public final void setMaxProgress(int value) {
        ViewBraceletCircularRingBinding binding = this.binding;
        if (binding != null) {
            CircleProgressBar circleProgressBar = binding.circleProgressBar;
            if (circleProgressBar != null) {
                circleProgressBar.setMaxProgress(value);
            }
        }
        this.maxProgress = value;
    }

    public final void setProgress(int value) {
        ViewBraceletCircularRingBinding binding = this.binding;
        if (binding != null) {
            CircleProgressBar circleProgressBar = binding.circleProgressBar;
            if (circleProgressBar != null) {
                circleProgressBar.setProgress(value);
            }
        }
        this.progress = value;
    }

    // 进度颜色
    public final void setProgressTint(int value) {
        ViewBraceletCircularRingBinding binding = this.binding;
        if (binding != null) {
            CircleProgressBar circleProgressBar = binding.circleProgressBar;
            if (circleProgressBar != null) {
                circleProgressBar.setProgressTint(value);
            }
        }
        this.progressTint = value;
    }

    public final void setSecondaryProgress(int value) {
        ViewBraceletCircularRingBinding binding = this.binding;
        if (binding != null) {
            CircleProgressBar circleProgressBar = binding.circleProgressBar;
            if (circleProgressBar != null) {
                circleProgressBar.setSecondaryProgress(value);
            }
        }
        this.secondaryProgress = value;
    }

    public final void setSecondaryProgressTint(int value) {
        ViewBraceletCircularRingBinding binding = this.binding;
        if (binding != null) {
            CircleProgressBar circleProgressBar = binding.circleProgressBar;
            if (circleProgressBar != null) {
                circleProgressBar.setSecondaryProgressTint(value);
            }
        }
        this.secondaryProgressTint = value;
    }

    public final void setStrokeWidth(float value) {
        ViewBraceletCircularRingBinding binding = this.binding;
        if (binding != null) {
            CircleProgressBar circleProgressBar = binding.circleProgressBar;
            if (circleProgressBar != null) {
                circleProgressBar.setStrokeWidth(value);
            }
        }
        this.strokeWidth = value;
    }

    // 内容
    public final void setText(String value) {
        // Text is shown in valueText, while setValue writes valueLabelText; a null argument leaves
        // the shown text as is.
        if (value != null) {
            ViewBraceletCircularRingBinding binding = this.binding;
            TextView textView = binding != null ? binding.valueText : null;
            if (textView != null) {
                textView.setText(value);
            }
        }
        this.text = value;
    }

    // 单位
    public final void setUnit(String value) {
        // Same null rule as setLabel: null is recorded but the unitText keeps its current content.
        if (value != null) {
            ViewBraceletCircularRingBinding binding = this.binding;
            TextView textView = binding != null ? binding.unitText : null;
            if (textView != null) {
                textView.setText(value);
            }
        }
        this.unit = value;
    }

    /**
     * Writes to valueLabelText; the visible text and the cached field can differ after a null
     * call.
     */
    public final void setValue(String value) {
        if (value != null) {
            ViewBraceletCircularRingBinding binding = this.binding;
            TextView textView = binding != null ? binding.valueLabelText : null;
            if (textView != null) {
                textView.setText(value);
            }
        }
        this.value = value;
    }

}
