package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.view.WindowManager;

/**
 * A sheet pushed up from the bottom of the screen, full width. The subclass builds the content
 * from the data given to the constructor (createContentView runs in the constructor, so a
 * subclass must not rely on its own field initializers there). Any way of closing it reaches
 * onDismiss, and then the listener set with setOnDismissListener.
 */
public abstract class BasePushDialog implements DialogInterface.OnDismissListener {

    public final Context context;
    public final Dialog dialog;
    public PopupWindow.OnDismissListener dismissListener;

    public BasePushDialog(Context context, Object data) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView(data));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(d -> {
            onDismiss(d);
            if (dismissListener != null) dismissListener.onDismiss();
        });
    }

    public abstract View createContentView(Object data);

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows over the given activity (the dialog already belongs to the context it was made with). */
    public void show(android.app.Activity activity) {
        show();
    }

    /** Shows the sheet at the given gravity and offsets of the screen; parent only names the window it belongs to. */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = x;
            lp.y = y;
            window.setAttributes(lp);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public void close() {
        dismiss();
    }
}
