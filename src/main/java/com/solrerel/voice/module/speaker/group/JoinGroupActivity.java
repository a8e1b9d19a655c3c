/*
 * Lets the user join a group by typing a password of at least six characters. The password first
 * goes to a group lookup. If the returned "type" is 3, a full-screen dialog asks for a role before
 * joining; any other type joins at once with role 0. After a successful join there are three
 * outcomes: an anonymous group gets a notice and the screen stays open, the sub-account theme
 * sends a data notice and closes after a delay, and any other case sends a join notice, opens the
 * group chat and closes. The token and uid that onCreate reads are used by every later request and
 * notice, so they must be set first.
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
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.runtime.internal.StabilityInferred;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.ActivityJoinGroupBinding;
import com.solrerel.voice.databinding.DialogIsoAlertFullScreenBinding;
import com.solrerel.voice.databinding.DialogItemApplyJoinGroupBinding;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.MessageSender;

import net.evdenex.imui.msglist.commons.models.IMessage;

import unnamed.AppExecutors;
import unnamed.GroupApi;
import kotlin.jvm.internal.Ref;
import unnamed.JsonConverter;
import unnamed.JsonUtil;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.ObjectUtils2;
import unnamed.SessionIdGenerator;
import unnamed.ToastUtil;

@StabilityInferred(parameters = 0)
public final class JoinGroupActivity extends BaseSwipeBackActivity {

    public static final Companion Companion;

    /**
     * Inflated on the first getValue call, which happens when onCreate passes the root view to
     * setContentView.
     */
    public final Lazy binding;
    /**
     * Both credentials stay at their defaults (0 and null) until onCreate fills them.
     */
    public long userUid;
    public String sessionToken;

    public static final ActivityJoinGroupBinding createBinding(JoinGroupActivity joinGroupActivity) {
        return ActivityJoinGroupBinding.inflate(joinGroupActivity.getLayoutInflater());
    }

    public final ActivityJoinGroupBinding getBinding() {
        return (ActivityJoinGroupBinding) this.binding.getValue();
    }

    static {
        Companion = new Companion();
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * No extras are passed, because the activity reads its account data itself in onCreate.
         */
        public final void start(Activity activity) 
        {
            activity.startActivity(new Intent(activity, JoinGroupActivity.class));
        }
    }

    public JoinGroupActivity() {
        this.binding = LazyKt.lazy(() -> createBinding(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        // With the sub-account theme, every request runs as SubAccountActivity's current user and
        // token instead of the main app account.
        if (isSubAccountTheme) {
            SubAccountActivity.Companion companion = SubAccountActivity.Companion;
            this.sessionToken = companion.getToken();
            this.userUid = companion.getCurrentUser().getUid();
        } else {
            this.sessionToken = EvdenexIMApp.getInstance().token;
            this.userUid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        }
        initViews();
    }

    public void initViews() 
    {
        setHideKeyboardOnTouch(true);
        getBinding().navView.setOnNavListener((button) -> {
            finish();
        });
        getBinding().joinButton.setOnClickListener((v) -> {
            submitPasswordInput();
        });
    }

    public final void submitPasswordInput() {
        String switchCodeText = getBinding().codeEditText.getText();
        // A null value or fewer than 6 characters only shows a toast. For example, "12345" is
        // rejected and "123456" is sent unchanged.
        if ((switchCodeText == null) || (switchCodeText.length() < 6)) {
            ToastUtil.show(this.context, R.string.str_plz_enter_full_pwd);
            return;
        }
        joinByPassword(switchCodeText);
    }

    public final void joinByPassword(final String password) {
        GroupApi.getInstance().queryGroupByPassword(this.sessionToken, password, new DefaultNetCallback(this.context, true) {
                    @Override
                    public void onBusinessResult(int errorCode, String errorMsg, String errorDetail, long timestamp, String data) 
                    {
                        try {
                            // If the data cannot be parsed or has no "type", the empty catch
                            // swallows the error, so no join is attempted and no message is shown.
                            int anonymousFlag = JsonUtil.parseJson(data).getInt("type");
                            if (anonymousFlag!= 3) {
                                requestJoin(password, 0);
                                return;
                            }
                            showConfirmDialog(password);
                        } catch (Exception ignored2) {

                        }

                    }
                });
    }

    /**
     * role is 0 on the direct path, or 2 or higher when it comes from the role dialog.
     */
    public final void requestJoin(final String password, int role) {
        GroupApi.getInstance().joinGroupByPassword(this.sessionToken, password, role, new DefaultNetCallback(this.context, true) {
            @Override
            public void onBusinessResult(int errorCode, String errorMsg, String errorDetail, long timestamp, String data) 
            {
                // If the response cannot be turned into a GroupBean, the callback ends without
                // feedback.
                GroupBean groupBean = (GroupBean) JsonUtil.fromJson(data, GroupBean.class);
                if (groupBean == null) {
                    return;
                }
                // For an anonymous group the join is only an application, so the admin is notified
                // and the screen stays open.
                if (groupBean.isAnonymous()) {
                    ToastUtil.show(JoinGroupActivity.this.context, R.string.str_apply_join_group_success_txt);
                    postJoinNotice(groupBean);
                    return;
                }
                if (isSubAccountTheme) {
                    // Closes after 600 ms when the data notice succeeded and after 1500 ms when it
                    // failed. Posting on the root view runs finish on the main thread.
                    MessageSender.sendDataNoticeWithoutId(JoinGroupActivity.this.context, 4, success -> {
                        getBinding().getRoot().postDelayed(() -> finish(), success ? 600L : 1500L);
                    });
                } else {
                    long gid = groupBean.getgId();
                    // The notice is queued before the chat opens, and finish then removes this
                    // screen from the back stack.
                    postJoinNotice(groupBean);
                    GroupChatActivity.launchFromContext(JoinGroupActivity.this.context, gid);
                    finish();
                }
            }
        });
    }

    public final void postJoinNotice(final GroupBean gb) {
        // sendJoinNotice writes to the database and sends broadcasts, so it runs on the background
        // executor.
        AppExecutors.getInstance().backgroundExecutor().execute(() -> sendJoinNotice(gb));
    }

    private final void sendJoinNotice(GroupBean gb) {
        long gid = gb.getgId();
        boolean isAnonymous = gb.isAnonymous();
        // An anonymous join goes to the group admin as a user message with body "20". Otherwise it
        // goes to the group as a GroupEvent of type 9, with the inviter set to this user.
        long toId = isAnonymous? gb.getAdminUserId(): gid;
        Payload.EvdenexMsg.TargetType targetType = isAnonymous? Payload.EvdenexMsg.TargetType.ToUser: Payload.EvdenexMsg.TargetType.ToGroup;
        String fileString;
        if (isAnonymous) {
            fileString = "20";
        } else {
            GroupEvent event = new GroupEvent();
            event.setType(9);
            event.setInviterId(this.userUid);
            fileString = new JsonConverter().toJson(event);
        }
        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
        builder.setTargetId(toId);//set toid
        builder.setSourceId(this.userUid);
        builder.setSourceGroupId(gid);
        builder.setTargetType(targetType);
        // The generated id is split into its least and most significant halves. The least half
        // also becomes the local msgId below.
        SessionIdGenerator generator = SessionIdGenerator.newId();
        long sessionLeast = generator.getLeastBits();
        long sessionMost = generator.getMostBits();
        builder.setSessionIdLeast(sessionLeast);
        builder.setSessionIdMost(sessionMost);
        builder.setTimeStamp(System.currentTimeMillis());
        builder.setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
        // The builder is sent as it is. The local copy below is built from the same fields, so the
        // stored record matches what was sent.
        MessageSender.forwardMessage(fileString, builder, null);

        //非匿名模式下本地保存加群事件
        if (!isAnonymous) {
            DBManager dbManagerMsg = new DBManager(this.context);
            Payload.EvdenexMsg msg = builder.build();
            EvdenexMsgBean msgBean = new EvdenexMsgBean();
            msgBean.msgId = msg.getSessionIdLeast();
            msgBean.targetid = msg.getSourceGroupId();//to = groupid
            msgBean.sourceid = msg.getSourceId();//from myuid
            msgBean.sourcegroupid = msg.getSourceGroupId();//groupid
            // Type 2 is stored with this group record, and the same value goes into the broadcast
            // and the recent-chat entry.
            msgBean.targettype = 2;
            msgBean.sessionid = SessionIdGenerator.newId().toString();
            msgBean.timestamp = msg.getTimeStamp();
            msgBean.payloadtype = msg.getPayloadTypeValue();
            msgBean.messagetype = IMessage.MessageType.EVENT.ordinal();
            // The event text is the password-join string filled with the localized word for "you".
            msgBean.text = this.getString(R.string.str_group_password_join_event_txt, this.getString(R.string.str_you_txt));
            msgBean.messagestatus = IMessage.MessageStatus.SEND_SUCCEED.ordinal();
            msgBean.timestring = msg.getTimeStamp();
            //消息入库
            dbManagerMsg.getChatDao().saveMessage(msgBean);

            // The broadcast is sent only after saveMessage, so a receiver that reads by sessionId
            // can find the row.
            Intent i = new Intent("net.evdenex.im.msgservice.text_end");
            i.putExtra("sessionId", msgBean.sessionid);
            i.putExtra("sourceId", msgBean.sourceid);
            i.putExtra("targetId", msgBean.sourcegroupid);
            i.putExtra("targetType", msgBean.targettype);
            sendBroadcast(i);

            // The recent-chat entry is keyed by group id and type 2. The "uprecent" broadcast then
            // asks listeners to refresh the list.
            RecentChatBean recentChatBean = new RecentChatBean(msgBean.targetid, msgBean.targettype);
            dbManagerMsg.getGroupDao().saveRecentChat(recentChatBean);

            Intent intent = new Intent("net.evdenex.im.msgservice.uprecent");
            this.sendBroadcast(intent);
        }

    }

    /**
     * Puts the role picker inside the full-screen alert layout. OK only sends the join after a
     * role has been chosen.
     */
    public final void showConfirmDialog(final String password) {
        final DialogIsoAlertFullScreenBinding overlayBinding = DialogIsoAlertFullScreenBinding.inflate(getLayoutInflater());
        final DialogItemApplyJoinGroupBinding buider = DialogItemApplyJoinGroupBinding.inflate(getLayoutInflater());
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.appColorPrimaryDark, typedValue, true);
        // This is the resource id behind the theme attribute, not a color. RolePickListener
        // resolves it when it enables OK.
        final int okColorRes = typedValue.resourceId;

        // Shared by the menu listener and the OK handler. It starts at 0, which means no role has
        // been chosen yet.
        final Ref.IntRef selectNormalRole = new Ref.IntRef();
        final TextView roleText = (TextView) buider.ikvChooseRole.findViewById(R.id.TextView_value);

        //選擇加入角色
        buider.ikvChooseRole.setOnClickListener((vClk)-> {
            final ListBottomPushMenu listBottomPushMenu = new ListBottomPushMenu(this.context);
            String[] strArray = this.context.getResources().getStringArray(R.array.array_group_member_role);
            listBottomPushMenu.addArrayItems(strArray);
            listBottomPushMenu.setOnBottomPushMenuListener(new RolePickListener(selectNormalRole, roleText, strArray,
                    overlayBinding, this, okColorRes, listBottomPushMenu));
            listBottomPushMenu.showAtLocation(buider.getRoot(), Gravity.BOTTOM, 0, 0);
            // The mask is shown while the menu is open, and the dismiss listener hides it for both
            // a pick and a cancel.
            overlayBinding.vMask.setVisibility(View.VISIBLE);
            listBottomPushMenu.setOnDismissListener(()->overlayBinding.vMask.setVisibility(View.INVISIBLE));
        });

        //创建Dialog
        AlertDialog dialog = new AlertDialog.Builder(context)
                .create();
        // 设置标题
        overlayBinding.tvTitle.setText(R.string.group_qrcode_result_info_btn_txt);
        // 隐藏默认的 TextView 消息，因为我们使用其他视图显示内容
        overlayBinding.tvMessage.setVisibility(View.GONE);
        // 将自定义选择器添加到容器中
        overlayBinding.llContainer.addView(buider.getRoot());
        // 设置按钮点击事件
       // 自定义取消按钮
        overlayBinding.btnCancel.setText(R.string.common_cancel);
        overlayBinding.btnCancel.setTextColor(Color.GRAY);
        overlayBinding.btnCancel.setOnClickListener(aclick -> dialog.dismiss());

        // 自定义OK按钮
        overlayBinding.btnOk.setText(R.string.group_qrcode_result_info_btn_txt);
        overlayBinding.btnOk.setTextColor(Color.LTGRAY);
        // OK stays disabled and light grey until RolePickListener enables it and sets its color.
        overlayBinding.btnOk.setEnabled(false);
        overlayBinding.btnOk.setOnClickListener(bclick->{
            //确保用户选中了身份
            if(selectNormalRole.element< 2)return;
            // The guard above rejects the initial 0. Picking the first menu entry stores 2, so
            // that role gets sent.
            requestJoin(password, selectNormalRole.element);
            dialog.dismiss();
        });


        // 设置自定义视图
        dialog.setView(overlayBinding.getRoot());
        // 显示对话框
        dialog.show();
        // 获取窗口并设置全屏
        Window window = dialog.getWindow();
        ObjectUtils2.checkNotNull(window);
        // The window is adjusted after show(). A ColorDrawable of 0 is fully transparent, and -1
        // is MATCH_PARENT for both sizes, so the custom layout fills the screen.
        window.setBackgroundDrawable(new ColorDrawable(0));
        Window window2 = dialog.getWindow();
        ObjectUtils2.checkNotNull(window2);
        window2.setLayout(-1, -1);
    }

}
