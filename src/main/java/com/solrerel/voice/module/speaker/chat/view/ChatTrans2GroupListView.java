/*
 * Shows a searchable list of chat groups, draws each group's avatar grid and display name, and
 * lets the host pick groups in one of three ways: singly, by capped multi-select, or by giving
 * each group a U-disk permission level and expiry. Rows flow from setGroupData into groupList and
 * through GroupAdapter.bindGroupItem, which reads members and names from the local database and
 * fetches them over the network when none are cached. Row clicks pass from the adapter's
 * OnChildItemListener to the handler built in initView, which updates selUsers or
 * groupUDiskPermissionMap and reports through OnGroupSelectListener. Mode setters change how later
 * binds and clicks behave.
 */
package com.solrerel.voice.module.speaker.chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrania.mutiimgloader.util.JImageLoader;
import com.solrerel.voice.R;
import com.solrerel.voice.databinding.DialogIsoAlertFullScreenBinding;
import com.solrerel.voice.databinding.DialogItemUdiskSetPermissionsBinding;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.view.DateTimePickerDialog;
import com.solrerel.voice.view.IndexFriendListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.DateUtils;
import unnamed.GridOptions;
import unnamed.IconResolver;
import unnamed.GroupApi;
import unnamed.JsonUtils;
import unnamed.ResultException;
import unnamed.TimeFormatUtils;
import unnamed.ToastUtil;
import unnamed.UserDao;

/**
 * Every constructor stores the context in hostContext before calling initView. The permission
 * dialog also casts that context to Activity, so the view must be created with an Activity context
 * when U-disk permission mode is used.
 */
public class ChatTrans2GroupListView extends IndexableLayout {

    /**
     * Raw list of GroupBean rows handed to the adapter in initView. setGroupData clears and
     * refills this same instance, and setMulSel casts each element to GroupBean.
     */
    private List groupList;
    private DBManager dbManager;
    private JImageLoader imageLoader;
    private boolean mulSel = false;
    /**
     * Read only when binding title rows: while true, each index title text is hidden.
     */
    private boolean headerHidden = true;
    /**
     * Upper bound on selUsers in multi-select mode. -1 disables the check, and 0 blocks every new
     * selection because 0 >= 0.
     */
    private int maxSelectedCount = -1;
    private OnGroupSelectListener groupSelectListener;
    /**
     * When true, a row click opens the permission dialog instead of toggling selection.
     * Multi-select rows then show a permission state label instead of the check icon.
     */
    private boolean selectUDiskPermission = false;
    /**
     * Together with padlockDevice, decides whether the third entry of the permission menu stays
     * visible in showPermissionDialog.
     */
    private boolean udiskSupportReadonly = false;
    /**
     * Switches getMenus to a two-entry list built from single strings instead of the resource
     * array.
     */
    private boolean padlockDevice = false;
    /**
     * Maps a group id to a two-element array: a boxed Integer permission level (1-based menu
     * position) and a boxed Long expiry in seconds, where 0 means no limit. bindGroupItem casts
     * the elements back with (int) and (long), so entries must keep exactly these boxed types.
     */
    private final HashMap<Long, Object[]> groupUDiskPermissionMap = new HashMap<>();

    /**
     * Builds the database handle, image loader and adapter, and installs the single click handler
     * that implements the three selection modes. It must run after hostContext is set.
     */
    private void initView() {
        // While the sub-account screen is in the foreground, the database is opened for that
        // screen's current user id; otherwise the default constructor is used. All later reads and
        // writes in this view go to the chosen user's data.
        if (SubAccountActivity.Companion.isForeground()) {
            dbManager = new DBManager(hostContext, SubAccountActivity.Companion.getCurrentUser().getId());
        } else {
            dbManager = new DBManager(hostContext);
        }
        imageLoader = new JImageLoader(hostContext);
        imageLoader.setDefaultImage(R.drawable.contact_group_icon);

        setIndexBarVisibility(false);
        setLayoutManager(new LinearLayoutManager(hostContext));

        // 设置数据
        groupList = new ArrayList<>();

        groupAdapter = new GroupAdapter();
        groupAdapter.setDatas(groupList);

        setAdapter(groupAdapter);

        groupAdapter.setOnChildItemListener(new OnChildItemListener() {
            @Override
            public void onChildItemClick(int position, GroupBean json) {
                // Permission mode takes priority over multi-select: the dialog opens and selection
                // state is left untouched. The listener is called only after the user confirms.
                if (isSelectUDiskPermission()) {
                    // 弹窗，选择U盘权限、有效期，点"确定"回调用户
                    showPermissionDialog(json);
                    return;
                }

                // In multi-select, a click toggles the group id in selUsers and the bean's sel
                // flag together, then redraws every row so the icons follow.
                if (mulSel) {
                    if (selUsers.contains(json.getgId())) {
                        selUsers.remove(json.getgId());
                        json.setSel(false);
                        // Deselecting also drops any permission recorded for the group, so a later
                        // reselect starts without a stored permission.
                        groupUDiskPermissionMap.remove(json.getgId());
                    } else {
                        // The cap is checked only when adding. Example: with maxSelectedCount 3
                        // and three ids already selected, a fourth click shows the limit toast and
                        // returns before adding, redrawing or calling the listener.
                        if (maxSelectedCount > -1 && selUsers.size() >= maxSelectedCount) {
                            ToastUtil.showToast(hostContext, R.string.the_selection_limit_has_been_reached);
                            return;
                        }
                        selUsers.add(json.getgId());
                        json.setSel(true);
                    }
                    groupAdapter.notifyDataSetChanged();
                    // hasSelected is true while at least one id remains in selUsers after this
                    // toggle.
                    if (groupSelectListener != null) {
                        groupSelectListener.onSelectionChanged(!selUsers.isEmpty(), json);
                    }
                } else {
                    // In single-select mode the click is forwarded with the adapter position
                    // captured when the row was bound.
                    if (groupSelectListener != null) {
                        groupSelectListener.onItemClick(position, json);
                    }
                }
            }
        });
    }

    /**
     * Builds a full-screen dialog holding a permission picker and an expiry picker for one group.
     * permissionLevel and expireTime are instance fields shared by the menu, the date listener and
     * the confirm handler, so they are reset first; otherwise a value from a previous dialog would
     * carry over. The confirm button starts disabled and is enabled only after a permission is
     * picked, which leaves expiry optional at 0.
     */
    private void showPermissionDialog(GroupBean bean) {
        // 1.参数初始化
        permissionLevel = 0;
        expireTime = 0;

        // 2.构建Dialog结构
        LayoutInflater layoutInflater = ((Activity) hostContext).getLayoutInflater();
        DialogIsoAlertFullScreenBinding dialogBinding = DialogIsoAlertFullScreenBinding.inflate(layoutInflater);
        DialogItemUdiskSetPermissionsBinding permissionBinding = DialogItemUdiskSetPermissionsBinding.inflate(layoutInflater);

        // 3.底部选择菜单的显示与隐藏接口
        ListBottomPushMenu listBottomPushMenu = new ListBottomPushMenu(hostContext);
        listBottomPushMenu.setShowTitle(false);
        listBottomPushMenu.addArrayItems(getMenus());
        // When the device is neither a padlock device nor supports read-only, the third menu entry
        // is hidden. With padlockDevice set the condition is false, so this index is not reached
        // for the two-entry menu.
        if (!padlockDevice && !udiskSupportReadonly) {
            View childAt = listBottomPushMenu.getItemContainer().getChildAt(2);
            childAt.setVisibility(View.GONE);
        }
        listBottomPushMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {
            @Override
            public void onItemClick(int position) {
                // Menu positions are 0-based while stored levels are 1-based. Picking position 0
                // stores 1, and bindGroupItem later reads getMenus()[1 - 1] to show the same
                // label.
                permissionLevel = position + 1;
                // If the position has no matching menu string, the field shows the "please select"
                // text, but permissionLevel keeps the new value and OK is still enabled.
                try {
                    permissionBinding.ikvPermission.setValue(getMenus()[position]);
                } catch (Exception e) {
                    permissionBinding.ikvPermission.setValue(hostContext.getString(R.string.ps_please_select));
                }
                dialogBinding.btnOk.setTextColor(ContextCompat.getColor(hostContext, R.color.colorPrimary));
                dialogBinding.btnOk.setEnabled(true);
                listBottomPushMenu.dismiss();
            }

            @Override
            public void onCancel() {
                listBottomPushMenu.dismiss();
            }
        });
        // The mask shown behind the bottom menu is hidden here on every dismissal, whether from a
        // pick or a cancel.
        listBottomPushMenu.setOnDismissListener(() -> {
            // 底部菜单隐藏回调
            hideDialogContent(dialogBinding);
        });
        // Opening the menu shows the dialog's mask view, which the dismiss listener above hides
        // again.
        permissionBinding.ikvPermission.setOnClickListener(view -> {
            listBottomPushMenu.showAtLocation(permissionBinding.getRoot(), Gravity.BOTTOM, 0, 0);
            dialogBinding.vMask.setVisibility(View.VISIBLE);
        });

        // 设置有效期
        permissionBinding.ikvExpirationTime.setOnClickListener(view -> showExpireDatePicker(permissionBinding, view));

        // 4.准备 Dialog
        AlertDialog alertDialog = new AlertDialog.Builder(hostContext).create();
        // 5.设置 title
        dialogBinding.tvTitle.setText(R.string.set_permissions);
        // 6.设置 msg
        dialogBinding.tvMessage.setVisibility(View.GONE);
        dialogBinding.llContainer.addView(permissionBinding.getRoot());
        // 7.添加 取消/确认 按钮
        dialogBinding.btnCancel.setText(R.string.common_cancel);
        dialogBinding.btnCancel.setTextColor(Color.GRAY);
        dialogBinding.btnCancel.setOnClickListener(view -> dismissDialog(alertDialog, view));
        dialogBinding.btnOk.setText(R.string.common_confirm);
        dialogBinding.btnOk.setTextColor(Color.LTGRAY);
        // Disabled until the bottom menu reports a pick, so onPermissionConfirmed cannot run
        // without a chosen level.
        dialogBinding.btnOk.setEnabled(false);
        dialogBinding.btnOk.setOnClickListener(view -> onPermissionConfirmed(bean, alertDialog, view));
        alertDialog.setView(dialogBinding.getRoot());

        // 8.设置对话框弹窗
        alertDialog.show();
        // After the dialog is shown, its window is made transparent and stretched to fill the
        // screen.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void hideDialogContent(DialogIsoAlertFullScreenBinding dialogBinding) {
        dialogBinding.vMask.setVisibility(View.INVISIBLE);
    }

    private void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Returns the labels indexed by permissionLevel - 1. With padlockDevice set this is two fixed
     * strings; otherwise it is the resource array, whose third entry may be hidden in the menu but
     * is still present here.
     */
    private String[] getMenus() {
        if (padlockDevice) {
            return new String[]{hostContext.getString(R.string.udisk_permission_administrators), hostContext.getString(R.string.regular_user)};
        }
        return hostContext.getResources().getStringArray(R.array.array_udisk_permissions);
    }

    /**
     * Records the current level and expiry for the group, replacing any earlier entry, and redraws
     * so the row's state label updates. It then reports the group through onItemClick with
     * position 0 rather than the row's real position.
     */
    private void onPermissionConfirmed(GroupBean bean, AlertDialog alertDialog, View view) {
        groupUDiskPermissionMap.put(bean.getgId(), new Object[]{permissionLevel, expireTime});
        groupAdapter.notifyDataSetChanged();
        if (groupSelectListener != null) {
            groupSelectListener.onItemClick(0, bean);
        }
        alertDialog.dismiss();
    }

    // 有效期（秒），0 表示不限
    private long expireTime = 0;
    /**
     * 1-based level from the bottom menu; 0 means nothing has been picked yet in the current
     * dialog.
     */
    private int permissionLevel = 0;

    /**
     * Opens a date-only picker that starts at today. Its DateSelectListener writes the chosen time
     * back through setExpireTime and updates the field text; cancelling leaves expireTime at its
     * current value.
     */
    private void showExpireDatePicker(DialogItemUdiskSetPermissionsBinding permissionBinding, View v) {
        String dateText = TimeFormatUtils.formatNow("yyyy-MM-dd 23:59");
        DateTimePickerDialog dlg = new DateTimePickerDialog(hostContext, dateText, "2121-12-31 23:59");
        dlg.setTitle(hostContext.getString(R.string.str_expiration_time));
        dlg.setShowTime(false);
        dlg.setOnDateSelectListener(new DateSelectListener(this, permissionBinding));
        dlg.show(dateText);
    }

    /* 定义成员变量 */
    private Context hostContext;
    /**
     * Ids of groups selected in multi-select mode, in click order; getSelUsers returns this list
     * itself.
     */
    private List<Long> selUsers = new ArrayList<>();
    /**
     * Ids set from outside that multi-select rows draw disabled with dis_icon; they are not added
     * to selUsers here.
     */
    private List<Long> selectedUids = new ArrayList<>();
    private GroupAdapter groupAdapter;
    /**
     * Search keyword used during binding to highlight matches in names, intros and member fields.
     * Null or empty turns all highlighting and member search off.
     */
    private String indexKw;

    /**
     * Hides the whole view for null or empty data, refills the existing list in place and stores
     * the keyword. It then redraws every row so highlighting follows the new keyword.
     */
    public void setGroupData(List data, String indexKeyword) {
        setVisibility(data != null && !data.isEmpty() ? View.VISIBLE : View.GONE);
        groupList.clear();
        if (data != null) groupList.addAll(data);
        indexKw = indexKeyword;
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the map itself, so callers read confirmed permissions directly and any change they
     * make is seen by the next bind.
     */
    public HashMap<Long, Object[]> getGroupUDiskPermissionMap() {
        return groupUDiskPermissionMap;
    }

    public List<Long> getSelUsers() {
        return selUsers;
    }

    /**
     * Pass -1 to remove the cap; the value is checked only when a new id is added.
     */
    public void setMaxSelectedCount(int maxSel) {
        this.maxSelectedCount = maxSel;
    }

    public void setOnItemListener(OnGroupSelectListener listener) {
        this.groupSelectListener = listener;
    }

    public void setSelectUDiskPermission(boolean selectUDiskPermission) {
        this.selectUDiskPermission = selectUDiskPermission;
    }

    public void setUDiskSupportReadonly(boolean supportReadonly) {
        this.udiskSupportReadonly = supportReadonly;
    }

    public void setPadlockDevice(boolean padlockDevice) {
        this.padlockDevice = padlockDevice;
    }

    /**
     * Copies the given ids, replacing earlier ones; null leaves the list empty. The change takes
     * effect on the next bind.
     */
    public void setSelectedUid(List<Long> uids) {
        this.selectedUids.clear();
        if (uids != null) this.selectedUids.addAll(uids);
    }

    /**
     * Removes the id from selUsers and redraws, so in multi-select the row shows the unselected
     * icon unless the id is in selectedUids.
     */
    public void removeSelUser(GroupBean groupBean) {
        selUsers.remove(groupBean.getgId());
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Content rows use view_chat_trans2group_item and are filled by bindGroupItem. Title rows
     * reuse the contact group item layout and only show the index text.
     */
    public class GroupAdapter extends IndexableAdapter<GroupBean> {

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            return new GroupViewHolder(LayoutInflater.from(hostContext).inflate(R.layout.view_chat_trans2group_item, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            return new TitleHolder(LayoutInflater.from(hostContext).inflate(R.layout.view_contact_group_item, parent, false));
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, GroupBean indexEntity) {
            GroupBean bean = (GroupBean) indexEntity;
            bindGroupItem(holder, bean);
        }

        @Override
        public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String text) {
            TitleHolder titleHolder = (TitleHolder) holder;
            // 显示Index Title
            titleHolder.titleText.setText(text);
            // 显示/隐藏 header
            if (headerHidden) titleHolder.titleText.setVisibility(View.GONE);
            else titleHolder.titleText.setVisibility(View.VISIBLE);
        }

        /**
         * Looks up the row views once at creation; bindGroupItem reuses them for every group the
         * holder shows.
         */
        public class GroupViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout rootLayout;
            public ImageView selectIcon;
            public ImageView headIcon;
            public TextView nameText;
            public TextView signatureText;
            public TextView stateText;

            public GroupViewHolder(View itemView) {
                super(itemView);
                rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_root);
                selectIcon = (ImageView) itemView.findViewById(R.id.ImageView_sel);
                headIcon = (ImageView) itemView.findViewById(R.id.HeadIconView);
                nameText = (TextView) itemView.findViewById(R.id.TextView_name);
                signatureText = (TextView) itemView.findViewById(R.id.TextView_signature);
                stateText = (TextView) itemView.findViewById(R.id.tv_state);
            }

        }

        public class TitleHolder extends RecyclerView.ViewHolder {

            public TextView titleText;

            public TitleHolder(View v) {
                super(v);
                titleText = (TextView) v.findViewById(R.id.TextView_name);
            }

        }
        /**
         * Fetches one group's details when nothing is cached and stores the group, the user-group
         * record and its members in the database. It then draws up to nine member icons into the
         * holder, and later binds of the same group find the members locally and skip this
         * request.
         */
        private void loadGroupMembers(long gId, GroupViewHolder holder) {
            try {
                GroupApi.getInstance().getGroupInfo(hostContext, "GroupListView", gId + "", new DefaultNetCallback(hostContext) {

                    @Override
                    public void onNetStart() {
                        super.onNetStart();
                    }

                    @Override
                    public void onNetTimeout() {
                        super.onNetTimeout();
                    }

                    @Override
                    public void onBusinessResult(int code, String msg, String submitFlag, long timestamp, String body) {
                        super.onBusinessResult(code, msg, submitFlag, timestamp, body);
                        // Any other response code only toasts the server message and leaves the
                        // holder's current image.
                        if (code == 100) {
                            GroupBean groupBean = JsonUtils.fromJson(body, GroupBean.class);
                            UserGroupBean useBean = groupBean.getUserGroup();
                            List<GroupMemberBean> memList = groupBean.getGroupMembers();
                            dbManager.getMessageDao().save(groupBean);
                            dbManager.getUserGroupDao().saveUserGroupBean(useBean);
                            List icons = new ArrayList();
                            // Old member rows for the group are cleaned before saving. Each member
                            // is tagged with the group id and an admin flag, which is true only
                            // when its user id equals the group's admin user id.
                            dbManager.getGroupMemberDao().cleanGroupMembers(gId, memList);
                            for (GroupMemberBean member : memList) {
                                member.setGroupId(groupBean.getgId());
                                member.setAdmin(groupBean.getAdminUserId() == member.getUserId());
                                dbManager.getGroupMemberDao().saveGroupMemberBean(member);
                                // Icons are limited to nine even though every member is saved. For
                                // example, a twelve-member group saves twelve rows and draws nine
                                // icons.
                                if (icons.size() < 9) {
                                    icons.add(IconResolver.resolve(member.getIcon()));
                                }
                            }
                            // The tag was set to the group id in bindGroupItem before this request
                            // started. Comparing it here keeps a late response from drawing into a
                            // row reused for another group.
                            if (!Long.valueOf(gId).equals(holder.headIcon.getTag(R.id.HeadIconView))) {
                                // The holder has been rebound to another group meanwhile.
                            } else if (!icons.isEmpty()) {
                                imageLoader.displayImages(icons, holder.headIcon, new GridOptions());
                            } else {
                                holder.headIcon.setImageResource(R.drawable.contact_group_icon);
                            }
                        } else ToastUtil.showMessage(hostContext, msg);
                    }
                });
            } catch (ResultException e) {
                ToastUtil.showMessage(hostContext, e.getDetail());
            }
        }

        /**
         * Draws one row in four steps: avatar grid, display name with keyword highlight, a
         * secondary line with the intro or member matches, and the selection or permission state.
         * It also installs the click listener, which captures the bound bean and the position at
         * bind time.
         */
        public void bindGroupItem(RecyclerView.ViewHolder holder, GroupBean bean) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            List icons = new ArrayList();
            // Members read here with the arguments 1 and 9 feed both the avatar grid and the
            // fallback name built below.
            List<GroupMemberBean> memList = dbManager.getGroupMemberDao().getGroupMemberBeans(bean.getgId(), 1, 9);
            viewHolder.headIcon.setTag(R.id.HeadIconView, bean.getgId());

            // An empty member list triggers the network load, which draws the avatar
            // asynchronously. Otherwise icons come straight from the database, and the icon list
            // is stored on the bean as JSON.
            if (memList.isEmpty()) {
                loadGroupMembers(bean.getgId(), viewHolder);
            } else {
                for (GroupMemberBean member : memList) {
                    icons.add(IconResolver.resolve(member.getIcon()));
                }

                if (!icons.isEmpty()) {
                    bean.setIcon(JsonUtils.toJson(icons));
                    imageLoader.displayImages(icons, viewHolder.headIcon, new GridOptions());
                } else {
                    viewHolder.headIcon.setImageResource(R.drawable.contact_group_icon);
                }
            }

            // Display name order is: the stored group name, then the cached initial name, then a
            // name built from member names. The result is also written onto the bean, and if the
            // group is not in the database the name stays empty.
            GroupBean myGroupBean = dbManager.getMessageDao().getGroupById(bean.getgId());
            String name = "";

            if (myGroupBean != null) {
                if (myGroupBean.getName() == null || myGroupBean.getName().isEmpty()) {
                    name = myGroupBean.getInitialName();
                    if (TextUtils.isEmpty(name)) {
                        StringBuilder sb = new StringBuilder();
                        UserDao userDao = dbManager.getSessionDao();
                        int maxCount = memList.size();
                        // Built from at most 20 members. Each is shown by its friend record's name
                        // when one exists, otherwise by its group nickname, separated by "、". The
                        // result is saved as the initial name so the next bind reuses it instead
                        // of rebuilding.
                        if (maxCount > 20) maxCount = 20;
                        for (int i = 0; i < maxCount; i++) {
                            // 同质内容分隔符
                            if (!TextUtils.isEmpty(sb.toString())) {
                                sb.append("、");
                            }
                            GroupMemberBean member = memList.get(i);
                            // 根据id获取下用户，以便获取用户中的名字
                            UserBean userBean = userDao.findUserByUidAndFriendFlag(member.getUserId(), true);
                            if (userBean == null) {
                                sb.append(member.getNickName());
                            } else {
                                sb.append(userBean.getName());
                            }
                        }
                        dbManager.getMessageDao().updateInitialName(myGroupBean.getgId(), sb.toString());
                        name = sb.toString();
                    }
                } else {
                    name = myGroupBean.getName();
                }
            }

            bean.setInitialName(name);

            boolean isNameMatch = false,
                    isSignatureMatch = false;

            // 判断有没匹配关键字
            if (name != null && !name.isEmpty() && indexKw != null && !indexKw.isEmpty()) {
                // The match position is found in the converted strings but applied as indices to
                // the original name, so the slicing assumes the conversion keeps length. Example:
                // a 4-character keyword found at index 6 of a 10-character name gives pre = chars
                // 0–5, mid = 6–9 wrapped in the highlight font tag, and suf = "". Each part is
                // HTML-encoded before the tag is added, so only the tag is parsed as markup.
                String uppercaseName = IndexFriendListView.upperSameLength(name);
                String uppercaseIndexKw = IndexFriendListView.upperSameLength(indexKw);

                if (uppercaseName.contains(uppercaseIndexKw)) {
                    // 匹配到关键字，准备进行高亮显示
                    isNameMatch = true;
                    // 获取第一次出现关键字的索引位置
                    int indexOf = uppercaseName.indexOf(uppercaseIndexKw);
                    // 获取关键字的长度
                    int kwLen = indexKw.length();

                    String pre = TextUtils.htmlEncode(name.substring(0, indexOf));
                    String suf = TextUtils.htmlEncode(name.substring(indexOf + kwLen));
                    String midd = TextUtils.htmlEncode(name.substring(indexOf, indexOf + kwLen));
                    midd = "<font color='#298DFF'>" + midd + "</font>"; // #298DFF
                    name = pre + midd + suf;
                }
            }

            // 设置名字
            viewHolder.nameText.setText(isNameMatch ? Html.fromHtml(name) : name);
            // The secondary line starts hidden and is shown only by an intro match, a member match
            // or a stored permission below.
            viewHolder.signatureText.setVisibility(View.GONE);
            String signature = bean.getIntro();
            // The intro gets the same encode-and-highlight treatment as the name. It is shown only
            // when it contains the keyword, prefixed with the group intro label.
            if (signature != null && !signature.isEmpty()) {
                if (indexKw != null && !indexKw.isEmpty()) {
                    String uppercaseSignature = IndexFriendListView.upperSameLength(signature);
                    String uppercaseIndexKw = IndexFriendListView.upperSameLength(indexKw);
                    if (uppercaseSignature.contains(uppercaseIndexKw)) {
                        int indexOf = uppercaseSignature.indexOf(uppercaseIndexKw);
                        // 获取关键字的长度
                        int kwLen = indexKw.length();

                        String pre = TextUtils.htmlEncode(signature.substring(0, indexOf));
                        String suf = TextUtils.htmlEncode(signature.substring(indexOf + kwLen));
                        String midd = TextUtils.htmlEncode(signature.substring(indexOf, indexOf + kwLen));
                        midd = "<font color='#298DFF'>" + midd + "</font>"; // #298DFF
                        signature = pre + midd + suf;
                        isSignatureMatch = true;
                    }
                }
            }
            if (isSignatureMatch) {
                String sigText = hostContext.getString(R.string.group_intro_key) + "：" + signature;
                viewHolder.signatureText.setText(Html.fromHtml(sigText));
                viewHolder.signatureText.setVisibility(View.VISIBLE);
            }

            // Member search runs only when the keyword matched neither the group name nor the
            // intro. Fields are tried in a fixed order: phone number, name, signature, then
            // nickname. Each later field is checked only when no member matched an earlier one, so
            // the line lists matches from a single field.
            if (!isNameMatch && !isSignatureMatch) {
                if (indexKw != null && !indexKw.isEmpty()) {
                    // 搜索此分组内的用户是否有匹配项
                    List<UserBean> list = dbManager.getMessageDao().searchGroupMembers(bean.getgId(), indexKw, 2);
                    // Each match appends an entry followed by "、"; the str_forward_contains_txt
                    // prefix is added before the first entry only.
                    boolean phoneMatched = false, nameMatched = false, signatureMatched = false;
                    StringBuilder resText = new StringBuilder();
                    // 先判断手机号
                    for (int i = 0; i < list.size(); i++) {
                        UserBean t = list.get(i);
                        String phoneNum = t.getPhoneNum();
                        if (phoneNum != null && !phoneNum.isEmpty()
                                && indexKw != null && !indexKw.isEmpty()) {
                            String uppercasePhoneNum = phoneNum.toUpperCase();
                            String uppercaseIndexKw = indexKw.toUpperCase();
                            if (uppercasePhoneNum.contains(uppercaseIndexKw)) {
                                int indexOf = uppercasePhoneNum.indexOf(uppercaseIndexKw);
                                // 获取关键字的长度
                                int kwLen = indexKw.length();

                                String pre = phoneNum.substring(0, indexOf); // 电话号码前半部分
                                String midd = phoneNum.substring(indexOf, indexOf + kwLen);
                                String suf = phoneNum.substring(indexOf + kwLen);
                                midd = "<font color='#298DFF'>" + midd + "</font>"; // #298DFF

                                // The phone number is masked around the match: every character
                                // before and after it becomes '*', and only the matched part stays
                                // visible. Example: number "5551234" with keyword "123" gives pre
                                // "***", highlighted "123" and suf "*".
                                char[] chars = new char[indexOf];
                                Arrays.fill(chars, '*');
                                pre = new String(chars);

                                chars = new char[suf.length()];
                                Arrays.fill(chars, '*');
                                suf = new String(chars);

                                String phoneText = pre + midd + suf; // mask + highlight
                                String name1 = t.getName();
                                // Member names longer than eight characters are cut to eight plus
                                // "...", so a ten-character name keeps its first eight. A null
                                // name is written as the text "null" by String.valueOf.
                                if (name1 != null && name1.length() > 8)
                                    name1 = name1.substring(0, 8) + "...";
                                if (resText.toString().isEmpty()) {
                                    resText.append(hostContext.getString(R.string.str_forward_contains_txt));
                                }
                                resText.append(TextUtils.htmlEncode(String.valueOf(name1)));
                                resText.append("(");
                                resText.append(phoneText);
                                resText.append(")");
                                resText.append("、");
                                phoneMatched = true;
                            }
                        }
                    }
                    // 再判断用户名
                    if (!phoneMatched) {
                        // Name matches show only the highlighted member name, without the
                        // parenthesised detail used for the other fields.
                        for (int i = 0; i < list.size(); i++) {
                            String name1 = list.get(i).getName();
                            if (name1 != null && !name1.isEmpty()
                                    && indexKw != null && !indexKw.isEmpty()) {
                                String uppercaseName = IndexFriendListView.upperSameLength(name1);
                                String uppercaseIndexKw = IndexFriendListView.upperSameLength(indexKw);
                                if (uppercaseName.contains(uppercaseIndexKw)) {
                                    int indexOf = uppercaseName.indexOf(uppercaseIndexKw);
                                    // 获取关键字的长度
                                    int kwLen = indexKw.length();

                                    String pre = TextUtils.htmlEncode(name1.substring(0, indexOf));
                                    String suf = TextUtils.htmlEncode(name1.substring(indexOf + kwLen));
                                    String midd = TextUtils.htmlEncode(name1.substring(indexOf, indexOf + kwLen));
                                    midd = "<font color='#298DFF'>" + midd + "</font>"; // #298DFF
                                    String userNameText = pre + midd + suf;
                                    if (resText.toString().isEmpty()) {
                                        resText.append(hostContext.getString(R.string.str_forward_contains_txt));
                                    }
                                    resText.append(userNameText);
                                    resText.append("、");
                                    nameMatched = true;
                                }
                            }
                        }
                    }
                    // 再判断个性签名
                    if (!phoneMatched && !nameMatched) {
                        // Signature and nickname matches show the truncated member name followed
                        // by the highlighted field in parentheses.
                        for (int i = 0; i < list.size(); i++) {
                            UserBean t = list.get(i);
                            String userSignature = t.getSignature();
                            if (userSignature != null && !userSignature.isEmpty()
                                    && indexKw != null && !indexKw.isEmpty()) {
                                String uppercaseSignature = IndexFriendListView.upperSameLength(userSignature);
                                String uppercaseIndexKw = IndexFriendListView.upperSameLength(indexKw);
                                if (uppercaseSignature.contains(uppercaseIndexKw)) {
                                    int indexOf = uppercaseSignature.indexOf(uppercaseIndexKw);
                                    // 获取关键字的长度
                                    int kwLen = indexKw.length();

                                    String pre = TextUtils.htmlEncode(userSignature.substring(0, indexOf));
                                    String suf = TextUtils.htmlEncode(userSignature.substring(indexOf + kwLen));
                                    String midd = TextUtils.htmlEncode(userSignature.substring(indexOf, indexOf + kwLen));
                                    midd = "<font color='#298DFF'>" + midd + "</font>"; // #298DFF
                                    String userSignatureText = pre + midd + suf;
                                    String name1 = t.getName();
                                    if (name1 != null && name1.length() > 8)
                                        name1 = name1.substring(0, 8) + "...";
                                    if (resText.toString().isEmpty()) {
                                        resText.append(hostContext.getString(R.string.str_forward_contains_txt));
                                    }
                                    resText.append(TextUtils.htmlEncode(String.valueOf(name1)));
                                    resText.append("(");
                                    resText.append(userSignatureText); // 带高亮
                                    resText.append(")");
                                    resText.append("、");
                                    signatureMatched = true;
                                }
                            }
                        }
                    }
                    // 最后判断昵称
                    if (!phoneMatched && !nameMatched && !signatureMatched) {
                        for (int i = 0; i < list.size(); i++) {
                            UserBean t = list.get(i);
                            String nickName = t.getNickName();
                            if (nickName != null && !nickName.isEmpty()
                                    && indexKw != null && !indexKw.isEmpty()) {
                                String uppercaseNickName = IndexFriendListView.upperSameLength(nickName);
                                String uppercaseIndexKw = IndexFriendListView.upperSameLength(indexKw);
                                if (uppercaseNickName.contains(uppercaseIndexKw)) {
                                    int indexOf = uppercaseNickName.indexOf(uppercaseIndexKw);
                                    // 获取关键字的长度
                                    int kwLen = indexKw.length();

                                    String pre = TextUtils.htmlEncode(nickName.substring(0, indexOf));
                                    String suf = TextUtils.htmlEncode(nickName.substring(indexOf + kwLen));
                                    String midd = TextUtils.htmlEncode(nickName.substring(indexOf, indexOf + kwLen));
                                    midd = "<font color='#298DFF'>" + midd + "</font>"; // #298DFF
                                    String nickText = pre + midd + suf;
                                    String name1 = t.getName();
                                    if (name1 != null && name1.length() > 8)
                                        name1 = name1.substring(0, 8) + "...";
                                    if (resText.toString().isEmpty()) {
                                        resText.append(hostContext.getString(R.string.str_forward_contains_txt));
                                    }
                                    resText.append(TextUtils.htmlEncode(String.valueOf(name1)));
                                    resText.append("(");
                                    resText.append(nickText); // 带高亮
                                    resText.append(")");
                                    resText.append("、");
                                }
                            }
                        }
                    }
                    // Drops the last character, the trailing "、", once the text is longer than
                    // three characters.
                    if (resText.length() > 3) {
                        // 去掉最后一位的“、”
                        resText = new StringBuilder(resText.substring(0, resText.length() - 1));
                    }
                    // An empty result leaves the secondary line hidden.
                    if (!resText.toString().isEmpty()) {
                        viewHolder.signatureText.setText(Html.fromHtml(resText.toString()));
                        viewHolder.signatureText.setVisibility(View.VISIBLE);
                    }
                }
            }

            // In permission mode the check icon gives way to a state label and the row stays
            // enabled. In plain multi-select the icon shows disabled, selected or unselected, with
            // selectedUids taking priority over selUsers.
            if (isMulSel()) {
                if (isSelectUDiskPermission()) {
                    viewHolder.itemView.setEnabled(true);
                    viewHolder.selectIcon.setVisibility(View.GONE);
                    viewHolder.stateText.setVisibility(View.VISIBLE);
                    Object[] objects = groupUDiskPermissionMap.get(bean.getgId());
                    if (objects == null) {
                        viewHolder.stateText.setTextColor(Color.LTGRAY);
                        viewHolder.stateText.setText(R.string.set_permissions);
                    } else {
                        // The casts require the boxed Integer and Long stored by
                        // onPermissionConfirmed. An out-of-range level falls back to the "set
                        // permissions" text, and the expiry line replaces any search text in the
                        // secondary line.
                        int permission = (int) objects[0];
                        long expirationDate = (long) objects[1];
                        viewHolder.stateText.setTextColor(Color.DKGRAY);
                        try {
                            viewHolder.stateText.setText(getMenus()[permission - 1]);
                        } catch (Exception e) {
                            viewHolder.stateText.setText(R.string.set_permissions);
                        }
                        viewHolder.signatureText.setVisibility(View.VISIBLE);
                        String fmt = hostContext.getString(R.string.str_expiration_time);
                        // Expiry is stored in seconds and multiplied by 1000 for formatting, so
                        // 86400 becomes 86400000 ms. A value of 0 prints the no-limit string
                        // instead.
                        String dStr = String.format("%s: %s",
                                fmt,
                                expirationDate == 0 ? hostContext.getString(R.string.str_no_limit) : DateUtils.format(expirationDate * 1000L, "yyyy-MM-dd"));
                        viewHolder.signatureText.setText(dStr);
                    }
                } else {
                    viewHolder.selectIcon.setVisibility(View.VISIBLE);
                    viewHolder.stateText.setVisibility(View.GONE);
                    if (selectedUids.contains(bean.getgId())) {
                        viewHolder.itemView.setEnabled(false);
                        viewHolder.selectIcon.setImageResource(R.drawable.dis_icon);
                    } else {
                        viewHolder.itemView.setEnabled(true);
                        if (selUsers.contains(bean.getgId())) {
                            viewHolder.selectIcon.setImageResource(R.drawable.sel_icon);
                        } else {
                            viewHolder.selectIcon.setImageResource(R.drawable.unsel_icon);
                        }
                    }
                }
            } else {
                viewHolder.selectIcon.setVisibility(View.GONE);
            }

            // The position is read now and captured by the listener, so it reflects the holder's
            // position at bind time.
            int absoluteAdapterPosition = viewHolder.getAbsoluteAdapterPosition();
            viewHolder.rootLayout.setOnClickListener(v -> onGroupItemClick(absoluteAdapterPosition, bean, v));
        }

        /**
         * Forwards to the listener installed in initView; the click is dropped when none has been
         * set.
         */
        private void onGroupItemClick(int position, GroupBean bean, View v) {
            if (childItemListener != null) {
                childItemListener.onChildItemClick(position, bean);
            }
        }

        public void setOnChildItemListener(OnChildItemListener listener) {
            this.childItemListener = listener;
        }

        private OnChildItemListener childItemListener;
    }


    private boolean isMulSel() {
        return mulSel;
    }

    /**
     * 设置是否多选模式
     */
    public void setMulSel(boolean mulSel) {
        this.mulSel = mulSel;
        // Entering multi-select clears every bean's sel flag, while leaving it changes no flags.
        // Both cases redraw when the adapter exists.
        if (mulSel && groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                GroupBean groupBean = (GroupBean) groupList.get(i);
                groupBean.setSel(false);
            }
        }
        if (groupAdapter != null) groupAdapter.notifyDataSetChanged();
    }

    private boolean isSelectUDiskPermission() {
        return selectUDiskPermission;
    }

    /**
     * Package-private so DateSelectListener can write the picked expiry, in seconds, into the
     * dialog state read by onPermissionConfirmed.
     */
    void setExpireTime(long newExTime) {
        expireTime = newExTime;
    }

    /**
     * Internal link from GroupAdapter rows to the click handler set in initView.
     */
    public interface OnChildItemListener {
        void onChildItemClick(int position, GroupBean json);
    }

    /**
     * Outward callbacks: onItemClick for single-select clicks and for confirmed permissions, and
     * onSelectionChanged after each multi-select toggle.
     */
    public interface OnGroupSelectListener {
        void onItemClick(int position, GroupBean user);

        void onSelectionChanged(boolean hasSelected, GroupBean user);
    }

    public ChatTrans2GroupListView(Context context) {
        super(context);
        hostContext = context;
        initView();
    }

    public ChatTrans2GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
        initView();
    }

    public ChatTrans2GroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hostContext = context;
        initView();
    }

}
