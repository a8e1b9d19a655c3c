/*
 * Shows a group opened by its id and lets the user open its chat or join it. start() puts the
 * group id, a role and an inviter id into the Intent. onCreate picks the token, uid and DBManager
 * for either the sub-account or the main account, then reads the extras and fetches the group. The
 * fetched group, its member list and the user's membership record fill the screen and feed the
 * join button. Joining calls the apply API, stores data locally for non-anonymous groups, and then
 * sends a join notice from a background executor.
 */
package com.solrerel.voice.module.speaker.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.galrania.mutiimgloader.util.JImageLoader;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.DialogIsoAlertFullScreenBinding;
import com.solrerel.voice.databinding.DialogItemApplyJoinGroupBinding;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.GridOptions;
import unnamed.ToastUtil;
import unnamed.JsonConverter;
import unnamed.AppExecutors;
import unnamed.IconResolver;
import unnamed.SessionIdGenerator;
import unnamed.GroupApi;
import unnamed.DateUtils;
import unnamed.JsonUtils;

public class GroupQrcodeResultActivity extends BaseSwipeBackActivity {
    /**
     * Stays null until loadGroupInfo's callback runs; the join button ignores clicks until then.
     */
    public GroupBean group;
    public long groupId;
    /**
     * Raw list filled from GroupBean.getGroupMembers(); the loops cast it to GroupMemberBean.
     */
    public List groupMembers;
    public UserGroupBean userGroup;
    public DBManager dbManager;
    /**
     * token, uid and dbManager are set once in onCreate from whichever account is active, before
     * any network call reads them.
     */
    public String token;
    public long uid;

    public ImageView iconView;
    public IconKeyValueItemView nameItem;
    public TextView introView;
    public IconKeyValueItemView createTimeItem;
    public TextView optButton;

    /**
     * 0 unless the Intent supplies one. 2 and 3 are the roles accepted for anonymous groups; the
     * role menu sets them as menu position + 2.
     */
    public int role = 0;
    /**
     * Passed unchanged to applyJoinGroup; 0 when the Intent has no KEY_INVITER_ID.
     */
    public long inviterId = 0;

    private void loadGroupInfo() {
        GroupApi.getInstance().getGroupInfo(token, String.valueOf(groupId), new DefaultNetCallback(context, true) {
            @Override
            public void onBusinessResult(int code, String message, String errMsg, long timestamp, String data) {
                super.onBusinessResult(code, message, errMsg, timestamp, data);
                // The response data is parsed into a GroupBean, and the membership record and
                // member list are taken from it before the screen is redrawn.
                group = JsonUtils.fromJson(data, GroupBean.class);
                userGroup = group.getUserGroup();
                groupMembers = group.getGroupMembers();
                refreshView();
            }
        });
    }

    private void refreshView() {
        JImageLoader imageLoader = new JImageLoader(context);
        imageLoader.setDefaultImage(R.drawable.contact_group_icon);

        // Each member contributes one resolved icon, and the loader draws them together into
        // iconView as a grid.
        List iconBundles = new ArrayList<>();
        for (GroupMemberBean member : (List<GroupMemberBean>) groupMembers) {
            iconBundles.add(IconResolver.resolve(member.getIcon()));
        }
        if (!iconBundles.isEmpty()) {
            GridOptions options = new GridOptions();
            imageLoader.displayImages(iconBundles, iconView, options);
        } else {
            iconView.setImageResource(R.drawable.contact_group_icon);
        }

        nameItem.setValue(group.getName());
        introView.setText(group.getIntro());
        // The create time is taken as seconds and scaled to milliseconds, so 1,700,000,000 becomes
        // 1,700,000,000,000. The 1000L keeps the product in long arithmetic.
        createTimeItem.setValue(DateUtils.format(group.getCreateTime() * 1000L, DateUtils.DEFAULT_PATTERN));

        // State 1 marks the user as already a member, the same test the click handler uses. A
        // sub-account only sees a "joined" label here, because the click handler opens no chat for
        // it.
        if (userGroup != null && userGroup.getState() == 1) {
            if (isSubAccountTheme) {
                optButton.setText(R.string.str_has_joined_the_group_chat);
            } else
                optButton.setText(R.string.str_began_chat);
        } else {
            optButton.setText(R.string.str_join_group_chat);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qrcode_result);
        // The sub-account path opens its own DBManager keyed by that account's id, so local writes
        // go to that account's store.
        if (isSubAccountTheme) {
            token = SubAccountActivity.Companion.getToken();
            uid = SubAccountActivity.Companion.getCurrentUser().getUid();
            dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
        } else {
            token = EvdenexIMApp.getInstance().token;
            uid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
            dbManager = new DBManager(context);
        }

        bindViews();
        // Runs last because it can finish the activity and starts the fetch that needs token and
        // views.
        loadIntentExtras();
    }

    @Override
    public void onResume() {
        // Only delegates; the screen is filled by the fetch callback, not on resume.
        super.onResume();
    }

    public void bindViews() {
        iconView = findViewById(R.id.ImageView_icon);
        nameItem = findViewById(R.id.Item_name);
        introView = findViewById(R.id.TextView_intro);
        createTimeItem = findViewById(R.id.Item_createTime);
        optButton = findViewById(R.id.Btn_opt);

        NavView navView1 = findViewById(R.id.NavView);
        navView1.setOnNavListener(navButton -> {
            if (navButton == NavView.NavButton.LeftBtnIcon) {
                finish();
            }
        });

        // A group state other than 1 is treated as disbanded and only shows a toast. For members,
        // the main account opens the chat and closes this screen, while a sub-account does
        // nothing. Non-members of a non-anonymous group join with role 0. For an anonymous group,
        // a role of 2 or 3 from the Intent joins at once; any other role opens the role dialog
        // first.
        optButton.setOnClickListener(v -> {
            if (group == null) {
                return;
            }
            if (group.getState() == 1) {
                if (group.getUserGroup() != null && group.getUserGroup().getState() == 1) {
                    if (!isSubAccountTheme) {
                        GroupChatActivity.launchFromContext(context, groupId);
                        finish();
                    }
                } else {
                    if (group.isAnonymous()) {
                        if (role == 2) joinGroup(2);
                        else if (role == 3) joinGroup(3);
                        else showJoinDialog();
                    } else {
                        joinGroup(0);
                    }
                }
            } else {
                ToastUtil.show(context, R.string.str_group_manager_has_disband_the_group);
            }
        });
    }

    public void loadIntentExtras() {
        if (getIntent().hasExtra("KEY_DATA")) {
            // If KEY_DATA is absent, groupId stays 0. If it is present but not a long, it reads as
            // -1. Both cases fail the check below and close the screen without fetching.
            groupId = getIntent().getLongExtra("KEY_DATA", -1);
        }
        role = getIntent().getIntExtra("KEY_ROLE", 0);
        inviterId = getIntent().getLongExtra("KEY_INVITER_ID", 0);

        if (groupId <= 0) {
            finish();
            return;
        }
        loadGroupInfo();
    }

    /**
     * The anonymous branch only toasts and sends a request to the admin. It writes nothing locally
     * and does not close the screen. The other branch saves the group, marks the membership as
     * joined and stores the members. It then either reports back (sub-account) or opens the chat.
     */
    public final void joinGroup(int role1) {
        GroupApi.getInstance().applyJoinGroup(token, String.valueOf(groupId), role1, inviterId, new DefaultNetCallback(context) {
            private void finishDelayed(boolean success) {
                // The screen closes 600 ms after a successful sub-account notice, or 1500 ms after
                // a failed one.
                optButton.postDelayed(() ->
                        GroupQrcodeResultActivity.this.finish(), success ? 600 : 1500);
            }

            @Override
            public void onBusinessResult(int code, String message, String errMsg, long timestamp, String data) {
                if (group.isAnonymous()) {
                    ToastUtil.show(context, R.string.str_apply_join_group_success_txt);
                    sendJoinNotice(groupId);
                } else {
                    dbManager.getMessageDao().save(group);
                    if (userGroup != null) {
                        // State 1 is the value the screen and click handler read as already
                        // joined.
                        userGroup.setState(1);
                        dbManager.getSettingDao().saveUserGroupBean(userGroup);
                    }
                    if (!groupMembers.isEmpty()) {
                        // Members missing from the fetched list are marked as having quit first,
                        // and only then is each listed member saved. This keeps the stored roster
                        // in step with the server's list.
                        dbManager.getDeviceDao().markMembersQuitExcept(groupId, groupMembers);
                        for (GroupMemberBean member : (List<GroupMemberBean>) groupMembers) {
                            member.setGroupId(group.getgId());
                            // The admin flag is set by comparing each member's user id with the
                            // group's admin user id.
                            member.setAdmin(group.getAdminUserId() == member.getUserId());
                            dbManager.getDeviceDao().saveMember(member);
                        }
                    }
                    sendJoinNotice(groupId);

                    if (isSubAccountTheme) {
                        // Sends data notice type 4, and the screen closes only through
                        // finishDelayed once that send reports its result.
                        MessageSender.sendDataNoticeWithoutId(context, 4, success -> finishDelayed(success));
                    } else {
                        GroupChatActivity.launchFromContext(context, groupId);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Lists the role names from R.array.array_group_member_role in a bottom menu. The dialog's
     * mask stays visible while the menu is open and is hidden again on dismiss.
     */
    public final void showRolePicker(TextView tip, DialogIsoAlertFullScreenBinding binding, int primaryColorDarkRes,
                                DialogItemApplyJoinGroupBinding item, View item2) {
        ListBottomPushMenu pushMenu = new ListBottomPushMenu(context);
        String[] roles = context.getResources().getStringArray(R.array.array_group_member_role);
        pushMenu.addArrayItems(roles);
        pushMenu.setOnBottomPushMenuListener(new GroupRolePickListener(this, tip,
                roles, binding, primaryColorDarkRes, pushMenu));
        pushMenu.showAtLocation(item.getRoot(), Gravity.BOTTOM, 0, 0);
        binding.vMask.setVisibility(View.VISIBLE);
        pushMenu.setOnDismissListener(() -> binding.vMask.setVisibility(View.INVISIBLE));
    }

    /**
     * Roles below 2 mean nothing has been picked yet, so the click is ignored and the dialog stays
     * open.
     */
    public final void confirmRole(AlertDialog dialog, View view) {
        if (role < 2)
            return;

        joinGroup(role);
        dialog.dismiss();
    }

    /**
     * A static class that holds the activity explicitly. A pick writes role back onto the
     * activity, which confirmRole later reads.
     */
    private static class GroupRolePickListener implements ListBottomPushMenu.BottomPushMenuListener {
        private final GroupQrcodeResultActivity activity;
        private final TextView view;
        private final String[] roles;
        private final DialogIsoAlertFullScreenBinding binding;
        private final int colorResId;
        private final ListBottomPushMenu menu;

        public GroupRolePickListener(GroupQrcodeResultActivity activity, TextView view, String[] roles,
                                     DialogIsoAlertFullScreenBinding binding, int colorResId, ListBottomPushMenu ControlBottomPushMenu) {
            this.activity = activity;
            this.view = view;
            this.roles = roles;
            this.binding = binding;
            this.colorResId = colorResId;
            this.menu = ControlBottomPushMenu;
        }

        @Override
        public void onItemClick(int position) {
            // Menu positions map to role values starting at 2
            activity.role = position + 2;
            // The picked name replaces the hint and turns black. The OK button gets the theme's
            // dark primary color and becomes enabled, undoing the gray, disabled state set in
            // showJoinDialog.
            view.setText(roles[position]);
            view.setTextColor(Color.BLACK);
            binding.btnOk.setTextColor(ContextCompat.getColor(activity.context, colorResId));
            binding.btnOk.setEnabled(true);
            menu.dismiss();
        }

        @Override
        public void onCancel() {
            menu.dismiss();
        }
    }

    /**
     * The whole body runs on the background executor, so it reads group and dbManager from that
     * thread.
     */
    public final void sendJoinNotice(long groupId) {
        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> {
            long toId = groupId;
            Payload.EvdenexMsg.TargetType targetType = Payload.EvdenexMsg.TargetType.ToGroup;
            String content;
            if (group.isAnonymous()) {
                // Anonymous groups notify the admin directly with a join request
                toId = group.getAdminUserId();
                targetType = Payload.EvdenexMsg.TargetType.ToUser;
                content = "19";
            } else {
                // For a normal group, the content is a JSON GroupEvent of type 8 that carries this
                // user's uid as inviter, addressed to the group.
                GroupEvent event = new GroupEvent();
                event.setType(8);
                event.setInviterId(uid);
                content = new JsonConverter().toJson(event);
            }
            Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
            builder.setTargetId(toId);
            builder.setSourceId(uid);
            builder.setSourceGroupId(groupId);
            builder.setTargetType(targetType);
            // One generated session id is split into its two 64-bit halves for the message header.
            SessionIdGenerator sessionId = SessionIdGenerator.create();
            builder.setSessionIdLeast(sessionId.getLeastSignificantBits());
            builder.setSessionIdMost(sessionId.getMostSignificantBits());
            builder.setTimeStamp(System.currentTimeMillis());
            builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
            MessageSender.sendNotice(content, builder, null);
            // Only non-anonymous joins leave a local trace: an event message in the chat store
            // plus two broadcasts.
            if (!group.isAnonymous()) {
                DBManager dbManager = GroupQrcodeResultActivity.this.dbManager;
                Payload.EvdenexMsg msg = builder.build();

                EvdenexMsgBean bean = new EvdenexMsgBean();
                // The message id reuses the low half of the sent notice's session id. The stored
                // session id is a fresh id generated below.
                bean.setMsgId(msg.getSessionIdLeast());
                bean.setTargetid(msg.getSourceGroupId());
                bean.setSourceid(msg.getSourceId());
                bean.setSourcegroupid(msg.getSourceGroupId());
                // 2 is the target type this record uses for group messages, and the same value
                // goes into the broadcast and the recent-chat entry.
                bean.setTargettype(2);
                bean.setSessionid(SessionIdGenerator.create().toString());
                bean.setTimestamp(msg.getTimeStamp());
                bean.setPayloadtype(msg.getPayloadTypeValue());
                bean.setMessagetype(IMessage.MessageType.EVENT.ordinal());
                // The event text is the join string with the localized word for "you" filled in.
                bean.setText(getString(R.string.str_qrcode_join_event_txt, getString(R.string.str_you_txt)));
                bean.setMessagestatus(IMessage.MessageStatus.SEND_SUCCEED.ordinal());
                bean.setTimestring(msg.getTimeStamp());
                dbManager.getChatDao().saveMessage(bean);
                // Carries the new message's session, source, group and type so that receivers can
                // find the saved message.
                Intent intent1 = new Intent("net.evdenex.im.msgservice.text_end");
                intent1.putExtra("sessionId", bean.getSessionid());
                intent1.putExtra("sourceId", bean.getSourceid());
                intent1.putExtra("targetId", bean.getSourcegroupid());
                intent1.putExtra("targetType", bean.getTargettype());
                GroupQrcodeResultActivity.this.sendBroadcast(intent1);
                // Adds the group to the recent-chat list, and the "uprecent" broadcast prompts a
                // refresh of that list.
                RecentChatBean chatBean = new RecentChatBean(bean.getTargetid(), bean.getTargettype());
                dbManager.getRecentChatDao().saveRecentChat(chatBean);
                GroupQrcodeResultActivity.this.sendBroadcast(new Intent("net.evdenex.im.msgservice.uprecent"));
            }
        });
    }

    /**
     * Builds a full-screen confirmation dialog with a role row. OK starts light gray and disabled
     * until a role is picked in the bottom menu.
     */
    public final void showJoinDialog() {
        final DialogIsoAlertFullScreenBinding binding = DialogIsoAlertFullScreenBinding.inflate(getLayoutInflater());
        final DialogItemApplyJoinGroupBinding item = DialogItemApplyJoinGroupBinding.inflate(getLayoutInflater());
        TypedValue typedValue = new TypedValue();
        // The theme attribute is resolved to a color resource id, which the role listener later
        // uses to color the enabled OK button.
        getTheme().resolveAttribute(R.attr.appColorPrimaryDark, typedValue, true);
        int primaryColorDarkRes = typedValue.resourceId;
        View item2 = item.ikvChooseRole;
        final TextView tip = item2.findViewById(R.id.TextView_value);
        item2.setOnClickListener(item2v -> showRolePicker(tip, binding, primaryColorDarkRes, item, item2v));

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        binding.tvTitle.setText(R.string.group_qrcode_result_info_btn_txt);
        binding.tvMessage.setVisibility(View.GONE);
        binding.llContainer.addView(item.getRoot());
        binding.btnCancel.setText(R.string.common_cancel);
        binding.btnCancel.setTextColor(Color.GRAY);
        binding.btnCancel.setOnClickListener(v -> dialog.dismiss());
        binding.btnOk.setText(R.string.group_qrcode_result_info_btn_txt);
        binding.btnOk.setTextColor(Color.LTGRAY);
        binding.btnOk.setEnabled(false);
        binding.btnOk.setOnClickListener(v -> confirmRole(dialog, v));
        dialog.setView(binding.getRoot());
        dialog.show();
        // The window only exists after show(), so the transparent background and full-screen size
        // are applied afterwards.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Writes the three extras that loadIntentExtras reads back. A groupId of 0 or less makes the
     * new screen close at once.
     */
    public static void start(Activity activity, long groupId, int role, long inviterId) {
        Intent intent = new Intent(activity, GroupQrcodeResultActivity.class);
        intent.putExtra("KEY_DATA", groupId);
        intent.putExtra("KEY_ROLE", role);
        intent.putExtra("KEY_INVITER_ID", inviterId);
        activity.startActivity(intent);
    }
}
