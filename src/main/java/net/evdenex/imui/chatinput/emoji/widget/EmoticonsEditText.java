package net.evdenex.imui.chatinput.emoji.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The input bar's text field. It holds @mentions as spans that remember the member id, so the ids
 * of the members still mentioned can be read back when the text is sent.
 */
public class EmoticonsEditText extends AppCompatEditText {

    /** Marks "@nickname " in the text with the member it names. */
    public static class AtSpan extends ForegroundColorSpan {
        public final long userId;
        public final String nickname;

        public AtSpan(String nickname, long userId) {
            super(0xFF1E88E5);
            this.nickname = nickname;
            this.userId = userId;
        }
    }

    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts "@nickname " at the cursor; an '@' typed just before the cursor becomes the start of it.
     */
    public void addAtSpan(String nickname, long userId) {
        Editable text = getText();
        if (text == null || nickname == null) {
            return;
        }
        int cursor = Math.max(getSelectionStart(), 0);
        int start = cursor;
        if (cursor > 0 && (text.charAt(cursor - 1) == '@' || text.charAt(cursor - 1) == '＠')) {
            start = cursor - 1;
        }
        String mention = "@" + nickname + " ";
        text.replace(start, cursor, mention);
        text.setSpan(new AtSpan(nickname, userId), start, start + mention.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(start + mention.length());
    }

    /** Ids of the members whose mention is still whole in the text, in text order, each once. */
    public List<Long> getAtUserIds() {
        List<Long> ids = new ArrayList<>();
        Editable text = getText();
        if (text == null) {
            return ids;
        }
        AtSpan[] spans = text.getSpans(0, text.length(), AtSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        for (AtSpan span : spans) {
            int s = text.getSpanStart(span);
            int e = text.getSpanEnd(span);
            if (text.subSequence(s, e).toString().equals("@" + span.nickname)) {
                if (!ids.contains(span.userId)) {
                    ids.add(span.userId);
                }
            } else {
                text.removeSpan(span);
            }
        }
        return ids;
    }
}
