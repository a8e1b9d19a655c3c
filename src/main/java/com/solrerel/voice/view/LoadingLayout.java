package com.solrerel.voice.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class LoadingLayout extends FrameLayout {

    public LoadingView loadingView;

    public int backgroundColor = 0xFFFFFF;
    public Context context;
    public boolean shouldHide = false;
    public boolean loaded = false;
    public OnLoadingLayoutListener onLoadingLayoutListener;

    public LoadingLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();

        setDefaultBackground(attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {
        loadingView = new LoadingView(context);
    }

    public final void setDefaultBackground(AttributeSet attrs) {
        loadingView.setBgColor(Color.WHITE);
    }

    public void hideWithAnimation() {
        if (shouldHide) {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loadingView.hide();
                    shouldHide = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            loadingView.startAnimation(anim);
        }
    }

    public void setOnLoadingLayoutListener(OnLoadingLayoutListener onLoadingLayoutListener) {
        this.onLoadingLayoutListener = onLoadingLayoutListener;
    }


    public interface OnLoadingLayoutListener {

    }
}
