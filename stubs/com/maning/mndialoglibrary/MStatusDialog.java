// Stand-in for MStatusDialog of the MNProgressHUD library (com.maning.mndialoglibrary), which the
// registry does not serve: a short status dialog with an icon and a text that closes by itself.
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MStatusDialog {
    private static final long SHOW_TIME = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;

    private final unnamed.DialogConfig config;

    public MStatusDialog(Context context) {
        this(context, null);
    }

    /** With a config whose dismiss listener runs when the dialog closes. */
    public MStatusDialog(Context context, unnamed.DialogConfig config) {
        this.context = context;
        this.config = config;
    }

    public void show(String text, Drawable icon) {
        show(text, icon, SHOW_TIME);
    }

    /** overlay: shown as an overlay window, so that it can be shown from a non-activity context. */
    public void show(String text, Drawable icon, boolean overlay) {
        show(text, icon, SHOW_TIME, overlay);
    }

    public void show(String text, Drawable icon, long showTime) {
        show(text, icon, showTime, false);
    }

    private void show(String text, Drawable icon, long showTime, boolean overlay) {
        dismiss();
        dialog = new Dialog(context);
        if (overlay && dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B0000000"));
        background.setCornerRadius(pad / 2f);
        box.setBackground(background);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        box.addView(iconView);
        box.addView(textView);
        dialog.setContentView(box);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        handler.postDelayed(this::dismiss, showTime);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (config != null && config.onDismissListener != null) {
                config.onDismissListener.run();
            }
        }
    }
}
