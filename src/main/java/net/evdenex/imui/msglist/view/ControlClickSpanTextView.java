package net.evdenex.imui.msglist.view;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that turns web addresses and phone numbers into links. A tap on a link goes to the
 * url listener; a tap elsewhere stays an ordinary click, and a long press stays a long press.
 */
public class ControlClickSpanTextView extends AppCompatTextView {

    public interface OnUrlLinkClickListener {
        void onUrlLinkClick(String url);
    }

    private OnUrlLinkClickListener urlLinkClickListener;

    public ControlClickSpanTextView(Context context) {
        super(context);
    }

    public ControlClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlClickSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnUrlLinkClickListener(OnUrlLinkClickListener listener) {
        urlLinkClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, BufferType.SPANNABLE);
        CharSequence shown = getText();
        if (shown instanceof Spannable && ((Spanned) shown).getSpans(0, shown.length(), ClickableSpan.class).length == 0) {
            Linkify.addLinks((Spannable) shown, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (event.getAction() == MotionEvent.ACTION_UP && text instanceof Spanned && getLayout() != null) {
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = getLayout().getLineForVertical(y);
            int offset = getLayout().getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
            if (spans.length > 0) {
                if (spans[0] instanceof URLSpan) {
                    if (urlLinkClickListener != null) {
                        urlLinkClickListener.onUrlLinkClick(((URLSpan) spans[0]).getURL());
                    }
                } else {
                    spans[0].onClick(this);
                }
                cancelLongPress();
                setPressed(false);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
