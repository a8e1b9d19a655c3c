package com.solrerel.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class MyNestedScrollView extends NestedScrollView {
    public float downX=0, downY=0;
    public boolean scrollingVertically=false, scrollingHorizontally=false;

    public MyNestedScrollView(@NonNull Context context) {
        this(context,null);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent=getParent();
        if(parent==null) return super.dispatchTouchEvent(ev);

        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX= ev.getX(); downY= ev.getY();
                scrollingVertically=false; scrollingHorizontally=false;
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX=ev.getX(), currentY=ev.getY();
                float deltaX=Math.abs(currentX- downX), deltaY=Math.abs(currentY- downY);
                if(!scrollingVertically&&!scrollingHorizontally){
                    if(deltaY>50.0f){ scrollingVertically=true; parent.requestDisallowInterceptTouchEvent(true); }
                    else if(deltaX>60.0f){ scrollingHorizontally=true; parent.requestDisallowInterceptTouchEvent(false); }
                }
                break;
            case MotionEvent.ACTION_UP:
                parent.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
