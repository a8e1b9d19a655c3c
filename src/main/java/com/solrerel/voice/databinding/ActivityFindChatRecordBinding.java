/*
 * Binds the activity_find_chat_record layout to typed fields covering its selection, export, list,
 * navigation, tip and divider views. inflate creates the tree and bind resolves each child by id
 * in a fixed order. The first missing id ends the search with an exception naming it.
 * contentLayout is the root itself rather than a looked-up child, so it and rootView are the same
 * object.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

import net.evdenex.imui.msglist.messages.MessageList;

public final class ActivityFindChatRecordBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout exportLayout;

  @NonNull
  public final CheckedTextView selectAllCheck;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView exportText;

  @NonNull
  public final MessageList messageList;

  @NonNull
  public final TextView notFoundTipText;

  @NonNull
  public final NavView navView;

  @NonNull
  public final View dividerView;

  /**
   * Parameter order differs from field order, with selectAllCheck second and contentLayout sixth,
   * so positional callers must follow this signature.
   */
  public ActivityFindChatRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckedTextView selectAllCheck, @NonNull LinearLayout exportLayout,
      @NonNull MessageList messageList, @NonNull NavView navView,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView exportText,
      @NonNull TextView notFoundTipText, @NonNull View dividerView) {
    this.rootView = rootView;
    this.exportLayout = exportLayout;
    this.selectAllCheck = selectAllCheck;
    this.contentLayout = contentLayout;
    this.exportText = exportText;
    this.messageList = messageList;
    this.notFoundTipText = notFoundTipText;
    this.navView = navView;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFindChatRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFindChatRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root that bind expects, then
    // attaches by hand if asked.
    View root = inflater.inflate(R.layout.activity_find_chat_record, parent, false);
    // A true attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFindChatRecordBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup below sets id before searching, so on a break the block exits with id naming the
    // view that was not found.
    missingId: {
      id = R.id.cb_select_all;
      CheckedTextView selectAllCheck = ViewBindings.findChildViewById(rootView, id);
      if (selectAllCheck == null) {
        break missingId;
      }

      id = R.id.ll_export_voice_record;
      LinearLayout exportLayout = ViewBindings.findChildViewById(rootView, id);
      if (exportLayout == null) {
        break missingId;
      }

      id = R.id.msg_list;
      MessageList messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // No lookup and no null check here: the root is reused as contentLayout, so this step cannot
      // fail, though the cast can if the root is not a ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.tv_export_voice_record;
      TextView exportText = ViewBindings.findChildViewById(rootView, id);
      if (exportText == null) {
        break missingId;
      }

      id = R.id.tv_not_find_chat_record_tips;
      TextView notFoundTipText = ViewBindings.findChildViewById(rootView, id);
      if (notFoundTipText == null) {
        break missingId;
      }

      id = R.id.v_divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      return new ActivityFindChatRecordBinding((ConstraintLayout) rootView, selectAllCheck,
          exportLayout, messageList, navView, contentLayout, exportText, notFoundTipText,
          dividerView);
    }
    // For example, if every view up to tv_not_find_chat_record_tips is found but v_divider is
    // missing, id is R.id.v_divider and that resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
