package unnamed;

import com.solrerel.voice.R;

/**
 * Attribute arrays of the shared views, by view: each entry's position is the index the view
 * reads it at (obtainStyledAttributes(attrs, Styleable.X) then getX(index, ...)). The attributes
 * are declared in res/values/attrs_coreC.xml.
 */
public final class Styleable {

    private Styleable() {
    }

    public static final int[] NavView = {
            R.attr.nav_background,
            R.attr.nav_leftText,
            R.attr.nav_leftTextColor,
            R.attr.nav_showLeftIcon,
            R.attr.nav_showRightIcon,
            R.attr.nav_showRightIcon2,
            R.attr.nav_leftIconPadding,
            R.attr.nav_leftIcon,
            R.attr.nav_rightIconPadding,
            R.attr.nav_rightIcon2Padding,
            R.attr.nav_rightIcon,
            R.attr.nav_rightIcon2,
            R.attr.nav_rightText,
            R.attr.nav_rightTextSize,
            R.attr.nav_showStatusBar,
            R.attr.nav_title,
            R.attr.nav_titleColor,
            R.attr.nav_titleSize
    };

    public static final int[] IconKeyValueItemView = {
            R.attr.ikv_arrowHeight,
            R.attr.ikv_arrowIcon,
            R.attr.ikv_arrowWidth,
            R.attr.ikv_arrowPadding,
            R.attr.ikv_arrowVisible,
            R.attr.ikv_iconVisible,
            R.attr.ikv_pointVisible,
            R.attr.ikv_valueIconVisible,
            R.attr.ikv_extraText,
            R.attr.ikv_pointIcon,
            R.attr.ikv_icon,
            R.attr.ikv_iconSize,
            R.attr.ikv_keyText,
            R.attr.ikv_keyColor,
            R.attr.ikv_keyFontSize,
            R.attr.ikv_keyWidth,
            R.attr.ikv_switchOpen,
            R.attr.ikv_valueText,
            R.attr.ikv_valueColor,
            R.attr.ikv_valueFontSize,
            R.attr.ikv_valueIcon,
            R.attr.ikv_valueIconSize,
            R.attr.ikv_style
    };

    public static final int[] IconKeySwitchItemView = {
            R.attr.iks_arrowHeight,
            R.attr.iks_arrowIcon,
            R.attr.iks_arrowWidth,
            R.attr.iks_arrowPadding,
            R.attr.iks_arrowVisible,
            R.attr.iks_iconVisible,
            R.attr.iks_extraText,
            R.attr.iks_icon,
            R.attr.iks_switchOpen,
            R.attr.iks_keyText,
            R.attr.iks_keyColor,
            R.attr.iks_keyFontSize,
            R.attr.iks_keyWidth,
            R.attr.iks_pointVisible,
            R.attr.iks_style,
            R.attr.iks_valueText,
            R.attr.iks_valueColor,
            R.attr.iks_valueFontSize
    };

    public static final int[] CircleProgressBar = {
            R.attr.cpb_backgroundTint,
            R.attr.cpb_max,
            R.attr.cpb_progress,
            R.attr.cpb_progressTint,
            R.attr.cpb_secondaryProgress,
            R.attr.cpb_secondaryProgressTint,
            R.attr.cpb_strokeWidth
    };

    public static final int[] CodeEditText = {
            R.attr.cet_inputType,
            R.attr.cet_codeBackground,
            R.attr.cet_maxLength,
            R.attr.cet_spacing,
            R.attr.cet_itemHeight,
            R.attr.cet_itemWidth,
            R.attr.cet_textColor,
            R.attr.cet_textSize
    };

    public static final int[] BraceletCircularRingView = {
            R.attr.bcr_text,
            R.attr.bcr_icon,
            R.attr.bcr_unit,
            R.attr.bcr_title,
            R.attr.bcr_subTitle,
            R.attr.bcr_textColor,
            R.attr.bcr_max,
            R.attr.bcr_progress,
            R.attr.bcr_ringColor,
            R.attr.bcr_startAngle,
            R.attr.bcr_ringBackgroundColor,
            R.attr.bcr_ringWidth
    };

    public static final int[] SetChargeTimeView = {
            R.attr.sct_circleColor,
            R.attr.sct_circleRadius,
            R.attr.sct_textColor,
            R.attr.sct_shadowWidth,
            R.attr.sct_segmentCount
    };

    public static final int[] RecordButton = {
            R.attr.rb_icon,
            R.attr.rb_color,
            R.attr.rb_pressedColor,
            R.attr.rb_ringColor,
            R.attr.rb_ringWidth
    };

    public static final int[] RadioRuleView = {
            R.attr.rrv_lineColor,
            R.attr.rrv_count,
            R.attr.rrv_textColor,
            R.attr.rrv_textSize,
            R.attr.rrv_min,
            R.attr.rrv_lineWidth,
            R.attr.rrv_max,
            R.attr.rrv_value,
            R.attr.rrv_indicatorColor
    };

}
