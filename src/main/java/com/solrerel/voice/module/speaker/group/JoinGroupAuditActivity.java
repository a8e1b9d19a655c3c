/*
 * Screen for reviewing members waiting to join the group whose id comes from the "keyGroupId"
 * intent extra. onCreate wires the views, then loadMembers fills MemberAdapter from the server.
 * Each row tap toggles the row in the adapter's selection collections, then calls updateAuditView
 * to show or hide the agree and refuse buttons. Either button sends the selected ugIds to
 * auditJoin. On its result the list reloads, which clears the selection. A background thread then
 * stores and broadcasts a local notice and forwards notices to the group and to users.
 */
package com.solrerel.voice.module.speaker.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.LViewHolder;
import com.solrerel.voice.databinding.ActivityJoinGroupAuditBinding;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.GroupApi;
import unnamed.JsonUtil;
import unnamed.SessionIdGenerator;
import kotlin.Unit;
import kotlin.LazyKt;
import kotlin.concurrent.ThreadsKt;
import com.google.gson.Gson;
import kotlin.Lazy;
import kotlin.text.StringsKt;

@StabilityInferred(
   parameters = 0
)
public final class JoinGroupAuditActivity extends BaseActivity {
   /**
    * All three are built on first access. The adapter is an inner class, so it is tied to this
    * activity instance.
    */
   public final Lazy binding = LazyKt.lazy(() -> inflateBinding(this));
   /**
    * Read from the intent once and cached. A missing extra gives 0.
    */
   public final Lazy groupId = LazyKt.lazy(() -> readGroupId(this));
   public final Lazy adapter = LazyKt.lazy(() -> createAdapter(this));
   /**
    * Shared stateless launcher, so start() needs no instance.
    */
   public static final JoinGroupAuditActivity.Launcher launcher = new JoinGroupAuditActivity.Launcher();
   public static final int $stable = 8;

   public static final void start(Activity activity, long groupId) {
      launcher.launch(activity, groupId);
   }

   public final ActivityJoinGroupAuditBinding getBinding() {
      return (ActivityJoinGroupAuditBinding)this.binding.getValue();
   }

   public final long getGroupId() {
      return ((Number)this.groupId.getValue()).longValue();
   }

   public final JoinGroupAuditActivity.MemberAdapter getAdapter() {
      return (JoinGroupAuditActivity.MemberAdapter)this.adapter.getValue();
   }

   public final void loadMembers() {
      // The server result arrives in the callback's last parameter, which is parsed as a member
      // list.
      GroupApi.getInstance().getGroupMembers(this.getGroupId(), new DefaultNetCallback(this.context, true) {
         @Override
         public void onBusinessResult(int status, String strResult, String strError, long timestamp, String correcter) {
            List members = JsonUtil.parseList(correcter, GroupMemberBean.class);
            // A null parse result leaves the current list and views unchanged.
            if (members == null) {
               return;
            } else {
               // setData also clears every selection. updateAuditView therefore always sees an
               // empty selection right after a load, so the buttons are hidden and the invite tips
               // show, or the empty message if no members came back.
               JoinGroupAuditActivity.this.getAdapter().setData(members);
               JoinGroupAuditActivity.this.updateAuditView(!members.isEmpty());
            }
         }
      });
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Views must be inflated and attached before initViews reaches into the binding and before
      // any load callback updates it.
      this.setContentView(this.getBinding().getRoot());
      this.initViews();
      this.loadInitialData();
   }

   public void loadInitialData() {
      this.loadMembers();
   }

   public void initViews() {
      this.getBinding().navView.setOnNavListener(navBtn -> onNavClick(this, navBtn));
      this.getBinding().auditMembersList.setAdapter(this.getAdapter());
      this.getBinding().refuseButton.setOnClickListener(view -> onRefuseClick(this, view));
      this.getBinding().agreeButton.setOnClickListener(view -> onAgreeClick(this, view));
      // Starts in the empty state until the first load result arrives.
      this.updateAuditView(false);
   }

   /**
    * The buttons become INVISIBLE, so they keep their space and take no clicks. submitAudit is
    * therefore only reached with at least one member selected.
    */
   public final void updateAuditView(boolean hasAudits) {
      if (hasAudits) {
         this.getBinding().auditMembersList.setVisibility(View.VISIBLE);
         // The list is shown, but with nothing selected the buttons stay invisible and the tips
         // explain what to do.
         if (this.getAdapter().getSelectedUgIds().isEmpty()) {
            this.getBinding().refuseButton.setVisibility(View.INVISIBLE);
            this.getBinding().agreeButton.setVisibility(View.INVISIBLE);
            this.getBinding().tipsText.setVisibility(View.VISIBLE);
            this.getBinding().tipsText.setText(R.string.str_audit_join_group_invite_tips);
         } else {
            this.getBinding().refuseButton.setVisibility(View.VISIBLE);
            this.getBinding().agreeButton.setVisibility(View.VISIBLE);
            this.getBinding().tipsText.setVisibility(View.GONE);
            this.getBinding().tipsText.setText(R.string.str_audit_join_group_invite_tips);
         }
      } else {
         // No pending members: the list is removed from layout and the "no audits" string replaces
         // the tips.
         this.getBinding().auditMembersList.setVisibility(View.GONE);
         this.getBinding().refuseButton.setVisibility(View.INVISIBLE);
         this.getBinding().agreeButton.setVisibility(View.INVISIBLE);
         this.getBinding().tipsText.setVisibility(View.VISIBLE);
         this.getBinding().tipsText.setText(R.string.str_no_join_group_audit);
      }
   }

   public final void sendInviteNotices(boolean isAccept, List<Long> userIds, List<String> nickNames, HashMap<Long, ArrayList<Long>> inviterToUserIds) {
      // Kotlin's thread(start = true, isDaemon = false, no class loader, no name, priority -1
      // meaning "not set") starts at once. The database writes and the sleeps between sends in
      // saveAndSendInviteNotices stay off the UI thread.
      ThreadsKt.thread(true, false, null, null, -1, () -> saveAndSendInviteNotices(this, nickNames, userIds, isAccept, inviterToUserIds));
   }

   public final void submitAudit(boolean isAccept) {
      // These are the adapter's own live collections, not copies. A later setData clears them in
      // place.
      ArrayList<Long> ugIds = this.getAdapter().getSelectedUgIds();
      ArrayList<Long> userIds = this.getAdapter().getSelectedUserIds();
      ArrayList<String> nickNames = this.getAdapter().getSelectedNickNames();
      HashMap<Long, ArrayList<Long>> inviterMap = this.getAdapter().getInviterToUserIds();
      GroupApi.getInstance().auditJoin(ugIds, isAccept, new DefaultNetCallback(this.context, true) {
         @Override
         public void onBusinessResult(int errorCode, String message, String extraData, long customTag, String data) {
            // The reload starts first, but it is asynchronous. The copies on the next line are
            // taken from the selection that was just submitted.
            JoinGroupAuditActivity.this.loadMembers();
            // Copies are handed to the thread, so the clear done by the reload's setData cannot
            // empty the lists while the thread reads them.
            JoinGroupAuditActivity.this.sendInviteNotices(isAccept, new ArrayList<Long>(userIds), new ArrayList<String>(nickNames), new HashMap<Long, ArrayList<Long>>(inviterMap));
         }
      });
   }

   public static final ActivityJoinGroupAuditBinding inflateBinding(JoinGroupAuditActivity activity) {
      return ActivityJoinGroupAuditBinding.inflate(activity.getLayoutInflater());
   }

   public static final long readGroupId(JoinGroupAuditActivity activity) {
      return activity.getIntent().getLongExtra("keyGroupId", 0L);
   }

   public static final JoinGroupAuditActivity.MemberAdapter createAdapter(JoinGroupAuditActivity activity) {
      return activity.new MemberAdapter();
   }

   public static final void onNavClick(JoinGroupAuditActivity activity, NavView.NavButton navBtn) {
      // Only the left icon closes the screen; other nav buttons are ignored.
      if (navBtn == NavView.NavButton.LeftBtnIcon) {
         activity.finish();
      }

   }

   public static final void onRefuseClick(JoinGroupAuditActivity activity, View it) {
      activity.submitAudit(false);
   }

   public static final void onAgreeClick(JoinGroupAuditActivity activity, View it) {
      activity.submitAudit(true);
   }

   /**
    * Runs on the thread from sendInviteNotices. It first records one notice in the local chat
    * database and announces it by broadcast. It then forwards network notices, whose kind depends
    * on isAccept.
    */
   public static final Unit saveAndSendInviteNotices(JoinGroupAuditActivity activity, List nickNames, List userIds, boolean isAccept, HashMap inviterToUserIds) {
      DBManager dbManager = new DBManager(activity.context);
      long myUserId = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
      // All nicknames become one string for the notice text, e.g. ["Ann","Bo"] becomes "Ann、Bo".
      // An empty list gives an empty string.
      String ids = String.join("、", (List<String>) nickNames);
      GroupEvent groupEvent = new GroupEvent();
      // A type 1 event with inviter -1 listing every selected user id. Its JSON is only forwarded
      // in the accept branch.
      groupEvent.setType(1);
      groupEvent.setInviterId(-1L);
      groupEvent.setBeInviterIdForLong(userIds);
      String eventJson = (new Gson()).toJson(groupEvent);
      // Group-targeted notice. The builder itself is kept because forwardMessage takes a builder,
      // not the built msg.
      Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
      builder.setTargetId(activity.getGroupId());
      builder.setSourceId(myUserId);
      builder.setSourceGroupId(activity.getGroupId());
      builder.setTargetType(Payload.EvdenexMsg.TargetType.ToGroup);
      SessionIdGenerator sessionId = SessionIdGenerator.create();
      builder.setSessionIdLeast(sessionId.getLeast());
      builder.setSessionIdMost(sessionId.getMost());
      builder.setTimeStamp(System.currentTimeMillis());
      builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
      // msg is built only so the local record can copy its ids and timestamp.
      Payload.EvdenexMsg msg = builder.build();
      EvdenexMsgBean msgBean = new EvdenexMsgBean();
      // msgId reuses the low half of msg's session id. The bean's sessionid is a fresh create()
      // below, not the id msg carries.
      msgBean.msgId = msg.getSessionIdLeast();
      msgBean.targetid = msg.getSourceGroupId();
      msgBean.sourceid = msg.getSourceId();
      msgBean.sourcegroupid = msg.getSourceGroupId();
      // The literal 2 set here is also the target type sent in the broadcast and stored in the
      // recent-chat entry.
      msgBean.targettype = 2;
      msgBean.sessionid = SessionIdGenerator.create().toString();
      msgBean.timestamp = msg.getTimeStamp();
      msgBean.payloadtype = msg.getPayloadTypeValue();
      msgBean.messagetype = IMessage.MessageType.EVENT.ordinal();
      // Accepting uses the _5 string, refusing the _4 string, each formatted with the joined
      // nicknames.
      msgBean.text = activity.getString(isAccept ? R.string.str_be_invite_join_event_txt_5 : R.string.str_be_invite_join_event_txt_4, new Object[]{ids});
      msgBean.messagestatus = IMessage.MessageStatus.SEND_SUCCEED.ordinal();
      msgBean.timestring = msg.getTimeStamp();
      // The message is written to the local database before either broadcast is sent.
      dbManager.getChatDao().saveMessage(msgBean);
      // Carries the new message's session, source, group and target type in its extras.
      Intent intent = new Intent("net.evdenex.im.msgservice.text_end");
      intent.putExtra("sessionId", msgBean.sessionid);
      intent.putExtra("sourceId", msgBean.sourceid);
      intent.putExtra("targetId", msgBean.sourcegroupid);
      intent.putExtra("targetType", msgBean.targettype);
      activity.sendBroadcast(intent);
      // Keyed by the group id (targetid was set from the source group id) and target type 2.
      RecentChatBean bean = new RecentChatBean(msgBean.targetid, msgBean.targettype);
      dbManager.getGroupDao().saveRecentChat(bean);
      activity.sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
      if (isAccept) {
         // Accept: the group receives the type 1 event for all admitted users.
         MessageSender.forwardMessage(eventJson, builder, null);

         // One direct ToUser notice per admitted user, each with its own session id and the
         // literal payload "10". The 50 ms sleep spaces the sends, so n users take at least n × 50
         // ms.
         for (Number number : (List<Number>)userIds) {
            long uid = number.longValue();
            Payload.EvdenexMsg.Builder invitedBuilder = Payload.EvdenexMsg.newBuilder();
            invitedBuilder.setTargetId(uid);
            invitedBuilder.setSourceId(myUserId);
            invitedBuilder.setSourceGroupId(activity.getGroupId());
            invitedBuilder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
            SessionIdGenerator invitedSessionId = SessionIdGenerator.create();
            invitedBuilder.setSessionIdLeast(invitedSessionId.getLeast());
            invitedBuilder.setSessionIdMost(invitedSessionId.getMost());
            invitedBuilder.setTimeStamp(System.currentTimeMillis());
            invitedBuilder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
            MessageSender.forwardMessage("10", invitedBuilder, null);
            SystemClock.sleep(50L);
         }
      } else {
         // Refuse: one type 11 group event per inviter, each listing only that inviter's selected
         // users. For example, {-10:[5], 7:[8,9]} sends a single event for inviter 7 with [8,9].
         Set inviterIds = inviterToUserIds.keySet();

         for (Long inviterId : (Set<Long>)inviterIds) {
            // Negative keys are skipped. bindMember treats -10 and -11 as rows without an inviter.
            if (inviterId < 0L) {
               continue;
            }

            ArrayList invitedUserIds = (ArrayList)inviterToUserIds.get(inviterId);
            GroupEvent inviterEvent = new GroupEvent();
            inviterEvent.setType(11);
            inviterEvent.setInviterId(inviterId);
            inviterEvent.setBeInviterIdForLong(invitedUserIds);
            String inviterEventJson = (new Gson()).toJson(inviterEvent);
            Payload.EvdenexMsg.Builder groupBuilder = Payload.EvdenexMsg.newBuilder();
            groupBuilder.setTargetId(activity.getGroupId());
            groupBuilder.setSourceId(myUserId);
            groupBuilder.setSourceGroupId(activity.getGroupId());
            groupBuilder.setTargetType(Payload.EvdenexMsg.TargetType.ToGroup);
            SessionIdGenerator groupSessionId = SessionIdGenerator.create();
            groupBuilder.setSessionIdLeast(groupSessionId.getLeast());
            groupBuilder.setSessionIdMost(groupSessionId.getMost());
            groupBuilder.setTimeStamp(System.currentTimeMillis());
            groupBuilder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
            MessageSender.forwardMessage(inviterEventJson, groupBuilder, null);
            // Each forwarded event is followed by a 100 ms pause before the next inviter.
            SystemClock.sleep(100L);
         }
      }

      // Unit is returned because the method is the body of the Kotlin thread lambda.
      return Unit.INSTANCE;
   }

   public static final class Launcher {
      public Launcher() {
      }

      /**
       * Puts the group id under the same "keyGroupId" key that readGroupId reads.
       */
      public final void launch(Activity activity, long groupId) {
         Intent intent = new Intent(activity, JoinGroupAuditActivity.class);
         intent.putExtra("keyGroupId", groupId);
         activity.startActivity(intent);
      }
   }

   /**
    * Holds the pending rows plus the selection state. The selected ugIds, user ids and nicknames
    * are kept index-aligned by toggleSelection, and the inviter map is updated with them. setData
    * resets all of them together.
    */
   public final class MemberAdapter extends RecyclerView.Adapter {
      public final ArrayList<GroupMemberBean> mutableListOf = new ArrayList<>();
      public final ArrayList<Long> selectedUgIds = new ArrayList<>();
      public final ArrayList<Long> selectedUserIds = new ArrayList<>();
      public final ArrayList<String> selectedNickNames = new ArrayList<>();
      /**
       * Maps each inviter id to the user ids selected under it. Empty lists are removed, so every
       * key has at least one selected member.
       */
      public final HashMap<Long, ArrayList<Long>> inviterToUserIds = new HashMap<>();

      public final ArrayList<Long> getSelectedUgIds() {
         return this.selectedUgIds;
      }

      public final ArrayList<Long> getSelectedUserIds() {
         return this.selectedUserIds;
      }

      public final ArrayList<String> getSelectedNickNames() {
         return this.selectedNickNames;
      }

      public final HashMap<Long, ArrayList<Long>> getInviterToUserIds() {
         return this.inviterToUserIds;
      }

      @Override
      public int getItemCount() {
         return this.mutableListOf.size();
      }

      public void bindMember(final LViewHolder holder, int position) {
         final GroupMemberBean member = this.mutableListOf.get(position);
         // Role names come from a two-entry window of the array. Role 2 maps to index 0 and role 3
         // to index 1; any other role shows as "".
         String[] roleArray = JoinGroupAuditActivity.this.getResources().getStringArray(R.array.array_group_member_role);
         int roleIndex = member.getRole() - 2;
         String roleName;
         if (0 <= roleIndex && roleIndex < 2) {
            roleName = roleArray[member.getRole() - 2];
         } else {
            roleName = "";
         }

         long inviteUserId = member.getInviteUserId();
         String infoText;
         // -10 and -11 both use the format without an inviter name. For them the inviter-name
         // lookup below may not find the name.
         if (inviteUserId == -10L) {
            infoText = JoinGroupAuditActivity.this.getString(R.string.str_wait_review_member_info_2, new Object[]{member.getNickName(), roleName});
         } else if (inviteUserId == -11L) {
            infoText = JoinGroupAuditActivity.this.getString(R.string.str_wait_review_member_info_2, new Object[]{member.getNickName(), roleName});
         } else {
            infoText = JoinGroupAuditActivity.this.getString(R.string.str_wait_review_member_info, new Object[]{member.getInviteUserName(), member.getNickName(), roleName});
         }

         final SpannableString spannableString = new SpannableString(infoText);

         // If the inviter name is absent, indexOf returns -1 and setSpan throws. The catch logs it
         // and the row is shown without an inviter link.
         try {
            InviterSpan inviterSpan = new InviterSpan(JoinGroupAuditActivity.this, member);
            int inviterStart = StringsKt.indexOf(infoText, member.getInviteUserName(), 0, false);
            // Start and end come from the same lookup, so the span covers exactly the name's
            // length.
            spannableString.setSpan(inviterSpan, inviterStart, StringsKt.indexOf(infoText, member.getInviteUserName(), 0, false) + member.getInviteUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         } catch (Exception e) {
            e.printStackTrace();
         }

         NickNameSpan nickNameSpan = new NickNameSpan(JoinGroupAuditActivity.this, member);
         // The first occurrence of the nickname is used. This span is outside the try, so the
         // formatted text must contain the nickname.
         int nickNameStart = StringsKt.indexOf(infoText, member.getNickName(), 0, false);
         spannableString.setSpan(nickNameSpan, nickNameStart, StringsKt.indexOf(infoText, member.getNickName(), 0, false) + member.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         TextView tvText = (TextView)holder.findViewCached(R.id.text);
         tvText.setText(spannableString);
         // LinkMovementMethod is what routes taps to the ClickableSpans. Tapping the text outside
         // a span falls through to the toggle listener.
         tvText.setMovementMethod(LinkMovementMethod.getInstance());
         tvText.setOnClickListener(v -> MemberAdapter.this.toggleSelection(holder, member));
         // The tick icon reflects selection by ugId, so it stays correct when the row is rebound.
         holder.setViewImageResource(R.id.iv_selected, this.selectedUgIds.contains(Long.valueOf(member.getUgId())) ? R.drawable.sel_icon : R.drawable.unsel_icon);
         // Both the text and the whole row toggle, because the TextView's own click listener would
         // otherwise swallow taps on the text.
         holder.itemView.setOnClickListener(v -> MemberAdapter.this.toggleSelection(holder, member));
      }

      @Override
      public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return LViewHolder.get(JoinGroupAuditActivity.this.context, parent, R.layout.recycle_item_group_audit_member);
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
         this.bindMember((LViewHolder)viewHolder, position);
      }

      public final void setData(List<GroupMemberBean> memberList) {
         // Selection is cleared with the rows, so no selected id can refer to a member that is no
         // longer listed. A null list gives an empty adapter.
         this.mutableListOf.clear();
         this.selectedUgIds.clear();
         this.selectedUserIds.clear();
         this.selectedNickNames.clear();
         this.inviterToUserIds.clear();
         if (memberList != null) {
            this.mutableListOf.addAll(memberList);
         }

         this.notifyDataSetChanged();
      }

      public final void toggleSelection(LViewHolder holder, GroupMemberBean member) {
         // Selection is decided by ugId. The user id and nickname are then removed by value,
         // taking out the first equal entry.
         if (this.selectedUgIds.contains(member.getUgId())) {
            this.selectedUgIds.remove(Long.valueOf(member.getUgId()));
            this.selectedUserIds.remove(Long.valueOf(member.getUserId()));
            this.selectedNickNames.remove(member.getNickName());
            long inviteId = member.getInviteUserId();
            if (this.inviterToUserIds.containsKey(inviteId)) {
               ArrayList<Long> invitedUserIds = this.inviterToUserIds.get(inviteId);
               invitedUserIds.remove(Long.valueOf(member.getUserId()));
               // Dropping the emptied entry keeps an inviter out of the refuse loop once none of
               // its members are selected.
               if (invitedUserIds.isEmpty()) {
                  this.inviterToUserIds.remove(Long.valueOf(inviteId));
               }
            }
         } else {
            this.selectedUgIds.add(Long.valueOf(member.getUgId()));
            this.selectedUserIds.add(Long.valueOf(member.getUserId()));
            this.selectedNickNames.add(member.getNickName());
            long inviteId = member.getInviteUserId();
            // On select the user id is appended to the inviter's list, creating the list the first
            // time that inviter appears. E.g. selecting users 8 then 9 under inviter 7 gives 7 →
            // [8, 9].
            if (this.inviterToUserIds.containsKey(inviteId)) {
               ArrayList<Long> invitedUserIds = this.inviterToUserIds.get(inviteId);
               invitedUserIds.add(Long.valueOf(member.getUserId()));
               this.inviterToUserIds.put(inviteId, invitedUserIds);
            } else {
               ArrayList<Long> invitedUserIds = new ArrayList<>();
               invitedUserIds.add(Long.valueOf(member.getUserId()));
               this.inviterToUserIds.put(inviteId, invitedUserIds);
            }
         }

         // A payload is passed, but with no payload-aware bind override RecyclerView's default
         // rebinds the whole row, which refreshes the icon.
         this.notifyItemChanged(holder.getAbsoluteAdapterPosition(), member);
         // true is correct here because a row was tapped, so the list is non-empty. This refreshes
         // the buttons for the new selection size.
         JoinGroupAuditActivity.this.updateAuditView(true);
      }
   }
}
