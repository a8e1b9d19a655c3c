/*
 * Holds the style for conversation views, building it entirely through the inherited Style
 * constructor from the given context and attributes.
 */
package net.evdenex.imui.msglist.conversations;

import android.content.Context;
import android.util.AttributeSet;

import net.evdenex.imui.msglist.commons.Style;

public class ConversationStyle extends Style {

    public ConversationStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
