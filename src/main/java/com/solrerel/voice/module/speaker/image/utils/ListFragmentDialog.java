/*
 * Shows a two-button dialog over a full-screen background and reports the chosen button to a
 * listener as an index: 0 for cancel, 1 for save. Every tap closes the dialog, and a tap on the
 * background closes it without calling the listener.
 */
package com.solrerel.voice.module.speaker.image.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.maning.mndialoglibrary.base.BaseFragmentDialog;
import com.solrerel.voice.R;

/**
 * 描    述：ListFragmentDialog
 */

public class ListFragmentDialog extends BaseFragmentDialog {


    /**
     * May be null; each button handler checks it before calling it.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Keeps the given listener; the dialog holds no other state of its own.
     */
    public ListFragmentDialog(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected int initAnimations() {
        return 0;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.view_image_dialog_list, null);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        Button btn_save = (Button) view.findViewById(R.id.btn_save);
        RelativeLayout rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(0);
                }
                ListFragmentDialog.this.dismiss();
            }
        });
        rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping outside the buttons only dismisses, so callers get no index for this
                // case.
                ListFragmentDialog.this.dismiss();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(1);
                }
                ListFragmentDialog.this.dismiss();
            }
        });
        return view;
    }


    public interface OnItemClickListener {
        /**
         * Receives 0 for cancel or 1 for save, before the dialog dismisses.
         */
        void onClick(int position);
    }

}
