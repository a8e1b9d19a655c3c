/*
 * Builds a screen frame that inflates a layout holding a status-bar spacer, a navigation-bar
 * spacer, an optional toolbar (title, three icon buttons and a text button) and a content
 * container. The constructor reads styled attributes into fields first and only then inflates, so
 * the view-touching setters do nothing during attribute reading and initViews applies the stored
 * values afterwards. In immersive mode both spacers are hidden and the window stops fitting system
 * windows. Otherwise spacer visibility follows both the configured flags and the live system-bar
 * visibility from window insets. onMeasure and onLayout stretch the inflated frame over the whole
 * view and place a second child over the content container's bounds.
 */
package com.solrerel.voice.view

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.solrerel.voice.R
import com.solrerel.voice.databinding.LayoutScaffoldBinding
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.DimenUtils

/**
 * Extends FrameLayout but replaces its measuring and layout, handling only child 0 and child 1.
 */
class Scaffold : FrameLayout, View.OnClickListener {

    /**
     * Null until initViews inflates the layout; the public setters use safe calls so they are
     * silent no-ops while readAttributes runs, and the later methods use !! because they run only
     * after inflation.
     */
    private var binding: LayoutScaffoldBinding? = null

    private var systemBarsEnabled: Boolean = true
    /**
     * Assigned while binding is still null, so only later assignments recolor the spacer; the
     * constructor value is instead passed to AppUtils.applySystemBars.
     */
    var systemStatusBarColor: Int = 0
        set(value) {
            field = value
            binding?.vStatusBarSpace?.setBackgroundColor(value)
        }
    var systemNavigationBarColor: Int = 0
        set(value) {
            field = value
            binding?.vNavigationBarSpace?.setBackgroundColor(value)
        }

    /**
     * Also read inside the insets listener, so a later change is combined with bar visibility on
     * the next insets dispatch.
     */
    var showStatusBarSpace: Boolean = true
        set(value) {
            field = value
            binding?.vStatusBarSpace?.visibility = if (value) VISIBLE else GONE
        }
    private var defaultBarColor: Int = 0
    private var statusBarLightMode: Boolean = false

    private var navigationBarSpaceVisible: Boolean = false
    private var navigationBarColor: Int = 0
    private var navigationBarLightMode: Boolean = true

    private var toolbarEnabled: Boolean = false
    var toolbarBackground: Int = 0
        set(value) {
            field = value
            binding?.toolbarContainer?.setBackgroundResource(value)
        }
    /**
     * Pixel value; the setter copies it into the toolbar container's existing layout params and
     * reassigns them so the new height is picked up.
     */
    var toolbarHeight: Int = 0
        set(value) {
            field = value
            val layoutParams = binding?.toolbarContainer?.layoutParams
            layoutParams?.height = field
            binding?.toolbarContainer?.layoutParams = layoutParams
        }

    var toolbarTitle: String? = null
        set(value) {
            field = value
            binding?.toolbarTitle?.text = value
        }
    private var toolbarTitleSize: Float = 0f
    private var toolbarTitleColor: Int = 0

    private var leftIconEnabled: Boolean = false
    private var leftIconRes: Int = 0
    private var leftIconPadding: Int = 0
    private var leftIconTint: Int = 0

    private var middleIconEnabled: Boolean = false
    private var middleIconRes: Int = 0
    private var middleIconPadding: Int = 0
    private var middleIconTint: Int = 0

    private var rightIconEnabled: Boolean = false
    private var rightIconRes: Int = 0
    private var rightIconPadding: Int = 0
    private var rightIconTint: Int = 0

    private var textEnabled: Boolean = false
    private var text: String? = null
    private var textSize: Float = 0f
    private var textColor: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context, attrs, 0
    )

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : this(context, attrs, defStyleAttr, 0)

    /**
     * readAttributes must run before initViews, because initViews reads every field and applies it
     * to the inflated views.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        readAttributes(context, attrs, defStyleAttr, defStyleRes)
        initViews()
    }

    /**
     * Each numeric argument is an index into R.styleable.Scaffold and the second argument is the
     * default used when the attribute is absent; apply returns the TypedArray, which is recycled
     * once every field is filled.
     */
    private fun readAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) = context.obtainStyledAttributes(
        attrs,
        R.styleable.Scaffold,
        defStyleAttr,
        defStyleRes
    ).apply {
        systemBarsEnabled = getBoolean(
            0, true
        )
        systemStatusBarColor = getColor(
            9, 0
        )
        systemNavigationBarColor = getColor(
            8, 0
        )

        showStatusBarSpace = getBoolean(
            5, true
        )
        // Falls back to AppUtils.defaultBarColor; this value, not systemStatusBarColor, is the
        // status spacer's first background color in initViews.
        defaultBarColor = getColor(
            7, AppUtils.defaultBarColor(context)
        )
        statusBarLightMode = getBoolean(
            2, false
        )

        navigationBarSpaceVisible = getBoolean(
            4, false
        )
        navigationBarColor = getColor(
            3, 0
        )
        navigationBarLightMode = getBoolean(
            1, true
        )

        toolbarEnabled = getBoolean(
            6, false
        )
        toolbarBackground = getResourceId(
            10, R.drawable.tool_bar_bg
        )
        // Defaults to R.dimen.top_nav_height in pixels.
        toolbarHeight = getDimensionPixelSize(
            11,
            context.resources.getDimensionPixelSize(R.dimen.top_nav_height)
        )

        // Null when the attribute is absent; initViews then keeps whatever text the inflated title
        // already has.
        toolbarTitle = getString(
            28
        )
        // getDimension yields pixels, so the 18sp default is converted with spToPx to match.
        toolbarTitleSize = getDimension(
            30, DimenUtils.spToPx(context, 18f)
        )
        toolbarTitleColor = getColor(
            29, Color.WHITE
        )

        leftIconEnabled = getBoolean(
            24, false
        )
        leftIconRes = getResourceId(
            13, 0
        )
        // Defaults to 12dp in pixels and is later used for all four sides of the left button's
        // padding.
        leftIconPadding = getDimensionPixelSize(
            12, DimenUtils.dpToPx(context, 12f)
        )
        leftIconTint = getColor(
            14, 0
        )

        middleIconEnabled = getBoolean(
            25, false
        )
        middleIconRes = getResourceId(
            19, 0
        )
        middleIconPadding = getDimensionPixelSize(
            18, DimenUtils.dpToPx(context, 12f)
        )
        middleIconTint = getColor(
            20, 0
        )

        rightIconEnabled = getBoolean(
            26, false
        )
        rightIconRes = getResourceId(
            16, 0
        )
        rightIconPadding = getDimensionPixelSize(
            15, DimenUtils.dpToPx(context, 12f)
        )
        rightIconTint = getColor(
            17, 0
        )

        textEnabled = getBoolean(
            27, false
        )
        text = getString(
            21
        )
        textSize = getDimension(
            23, DimenUtils.spToPx(context, 14f)
        )
        textColor = getColor(
            22, Color.WHITE
        )
    }.recycle()

    private fun initViews() {
        // attachToParent is true, so the inflated root becomes child 0, which onMeasure and
        // onLayout depend on.
        binding = LayoutScaffoldBinding.inflate(LayoutInflater.from(context), this, true)

        if (AppUtils.isImmersive()) {
            // 沉浸式
            binding!!.vStatusBarSpace.visibility = View.GONE
            binding!!.vNavigationBarSpace.visibility = View.GONE
            (context as? Activity)?.apply {
                WindowCompat.setDecorFitsSystemWindows(window, false)
            }
        } else {
            // When system bars are enabled, the spacers get their colors and starting visibility
            // here, then the insets listener corrects the visibility on each insets dispatch.
            if (systemBarsEnabled) {
                binding!!.vStatusBarSpace.setBackgroundColor(defaultBarColor)
                binding!!.vNavigationBarSpace.setBackgroundColor(navigationBarColor)
                binding!!.vStatusBarSpace.isVisible = showStatusBarSpace
                binding!!.vNavigationBarSpace.isVisible = navigationBarSpaceVisible
                // apply returns the receiver, so the insets pass on unconsumed; a spacer shows
                // only when its bar is visible and its flag is set, e.g. a hidden status bar hides
                // the spacer even with showStatusBarSpace true.
                ViewCompat.setOnApplyWindowInsetsListener(binding!!.root) { _, insets ->
                    insets.apply {
                        val visibleStatusBarSpace = isVisible(WindowInsetsCompat.Type.statusBars())
                        binding!!.vStatusBarSpace.visibility =
                            if (visibleStatusBarSpace && showStatusBarSpace) VISIBLE else GONE

                        val visibleNavigationBarSpace =
                            isVisible(WindowInsetsCompat.Type.navigationBars())
                        binding!!.vNavigationBarSpace.visibility =
                            if (visibleNavigationBarSpace && navigationBarSpaceVisible) VISIBLE else GONE
                    }
                }
                (context as? Activity)?.apply {
                    AppUtils.applySystemBars(
                        this,
                        binding!!.vStatusBarSpace,
                        binding!!.vNavigationBarSpace,
                        systemStatusBarColor,
                        systemNavigationBarColor,
                        statusBarLightMode,
                        navigationBarLightMode,
                        true
                    )
                }
            } else {
                // With system bars disabled both spacers are hidden regardless of
                // showStatusBarSpace or navigationBarSpaceVisible.
                binding!!.vStatusBarSpace.visibility = View.GONE
                binding!!.vNavigationBarSpace.visibility = View.GONE
            }
        }

        if (toolbarEnabled) {
            // A resource id of 0 means none, so the inflated background is kept.
            if (toolbarBackground != 0) {
                binding!!.toolbarContainer.setBackgroundResource(toolbarBackground)
            }
            // Mutates the existing params and reassigns them so the container requests a layout
            // with toolbarHeight.
            binding!!.toolbarContainer.layoutParams.apply {
                height = toolbarHeight
                binding!!.toolbarContainer.layoutParams = this
            }
            binding!!.toolbarContainer.visibility = VISIBLE

            if (!toolbarTitle.isNullOrEmpty()) {
                binding!!.toolbarTitle.text = toolbarTitle
            }
            // Setting the paint size directly takes the value as pixels, which toolbarTitleSize
            // already is.
            binding!!.toolbarTitle.paint.textSize = toolbarTitleSize
            binding!!.toolbarTitle.setTextColor(toolbarTitleColor)

            if (leftIconEnabled) {
                if (leftIconRes != 0) {
                    binding!!.btnLeftIcon.setImageResource(leftIconRes)
                }
                // A tint of 0 is treated as unset, so the icon keeps its current tint.
                if (leftIconTint != 0) {
                    binding!!.btnLeftIcon.imageTintList =
                        ColorStateList.valueOf(leftIconTint)
                }
                // Relative padding, so start and end follow layout direction.
                binding!!.btnLeftIcon.setPaddingRelative(
                    leftIconPadding, leftIconPadding, leftIconPadding, leftIconPadding
                )
                binding!!.btnLeftIcon.visibility = VISIBLE
            } else {
                binding!!.btnLeftIcon.visibility = GONE
            }

            if (middleIconEnabled) {
                if (middleIconRes != 0) {
                    binding!!.btnRightIcon.setImageResource(middleIconRes)
                }
                if (middleIconTint != 0) {
                    binding!!.btnRightIcon.imageTintList =
                        ColorStateList.valueOf(middleIconTint)
                }
                binding!!.btnRightIcon.setPaddingRelative(
                    middleIconPadding, middleIconPadding, middleIconPadding, middleIconPadding
                )
                binding!!.btnRightIcon.visibility = VISIBLE
            } else {
                binding!!.btnRightIcon.visibility = GONE
            }

            if (rightIconEnabled) {
                if (rightIconRes != 0) {
                    binding!!.btnRightIcon2.setImageResource(rightIconRes)
                }
                if (rightIconTint != 0) {
                    binding!!.btnRightIcon2.imageTintList =
                        ColorStateList.valueOf(rightIconTint)
                }
                binding!!.btnRightIcon2.setPaddingRelative(
                    rightIconPadding, rightIconPadding, rightIconPadding, rightIconPadding
                )
                binding!!.btnRightIcon2.visibility = VISIBLE
            } else {
                binding!!.btnRightIcon2.visibility = GONE
            }

            // The text button keeps its inflated text when the attribute string is null or empty;
            // size and color are always applied when enabled.
            if (textEnabled) {
                if (!text.isNullOrEmpty()) {
                    binding!!.btnRightText.text = text
                }
                binding!!.btnRightText.paint.textSize = textSize
                binding!!.btnRightText.setTextColor(textColor)
                binding!!.btnRightText.visibility = VISIBLE
            } else {
                binding!!.btnRightText.visibility = GONE
            }

            // Click listeners are attached only when the toolbar is enabled; with it disabled
            // onClick is never reached from these buttons.
            binding!!.btnLeftIcon.setOnClickListener(this)
            binding!!.btnRightIcon.setOnClickListener(this)
            binding!!.btnRightIcon2.setOnClickListener(this)
            binding!!.btnRightText.setOnClickListener(this)
        } else {
            binding!!.toolbarContainer.visibility = GONE
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Child 0 fills the whole view in this view's own coordinates.
        getChildAt(0)?.layout(0, 0, right - left, bottom - top)
        // Child 1 takes contentContainer's left, top, right and bottom, which are in that
        // container's parent coordinates; child 0 is laid out first so these values come from this
        // pass.
        getChildAt(1)?.layout(
            binding!!.contentContainer.left,
            binding!!.contentContainer.top,
            binding!!.contentContainer.right,
            binding!!.contentContainer.bottom,
        )
    }

    /**
     * Uses the spec sizes whatever the mode, so under WRAP_CONTENT this view still takes all the
     * space offered.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)
        )
        // Child 0 must be measured before child 1 so that contentContainer.measuredHeight is
        // current when child 1's exact height spec is built.
        getChildAt(0)?.measure(widthMeasureSpec, heightMeasureSpec)
        getChildAt(1)?.measure(
            widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                binding!!.contentContainer.measuredHeight, MeasureSpec.EXACTLY
            )
        )
    }

    override fun onClick(v: View) {
        // Dispatches on the clicked view's id.
        when (v.id) {
            R.id.btn_left_icon -> {}
        }
    }

    fun setOnScaffoldClickListener(listener: OnScaffoldClickListener) {
    }

    interface OnScaffoldClickListener {
    }
}
