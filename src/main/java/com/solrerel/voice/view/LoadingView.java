package com.solrerel.voice.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrerel.voice.R;

public class LoadingView extends LinearLayout {

    public Context context;
    public View contentView;
    public TextView msgText;
    public ImageView icon;
    public ImageView progressBar;
    public AnimationDrawable loadingAnimation;

    public LoadingView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void hide() {
        setVisibility(GONE);
        loadingAnimation.stop();
    }

    public final void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        icon = findViewById(R.id.ImageView_img);
        progressBar = findViewById(R.id.ProgressBar_loading);
        progressBar.setImageResource(R.drawable.common_loading_animation);
        loadingAnimation = (AnimationDrawable) progressBar.getDrawable();
        msgText = findViewById(R.id.TextView_loading_msg);
    }

    public TextView getMsgText() {
        return msgText;
    }

    public void setBgColor(int color) {
        contentView.setBackgroundColor(color);
    }

}
