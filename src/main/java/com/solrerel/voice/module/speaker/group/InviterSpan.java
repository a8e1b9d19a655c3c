/*
 * Clickable span placed over the inviter's name in a pending member's row. A tap opens the
 * friend-info screen for the member's inviter id. The text is drawn in the primary colour with no
 * underline.
 */
package com.solrerel.voice.module.speaker.group;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.module.speaker.friend.FriendInfoActivity;

public final class InviterSpan extends ClickableSpan {
   public final JoinGroupAuditActivity activity;
   public final GroupMemberBean bean;

   public InviterSpan(JoinGroupAuditActivity activity, GroupMemberBean bean) {
      this.activity = activity;
      this.bean = bean;
   }

   @Override
   public void onClick(View widget) {
      FriendInfoActivity.openFriendInfo((Activity)this.activity.context, this.bean.getInviteUserId());
   }

   @Override
   public void updateDrawState(TextPaint ds) {
      ds.setColor(ContextCompat.getColor(this.activity.context, R.color.colorPrimary));
      ds.setUnderlineText(false);
   }
}
