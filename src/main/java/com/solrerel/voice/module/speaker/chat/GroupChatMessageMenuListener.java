/*
 * Handles the pick from a group-chat message's long-press menu. It chooses the action by the
 * item's string resource and acts on the one message it was built with. The branches change state
 * on the owning GroupChatActivity: the adapter, the database, the navigation icon and
 * pendingSessionId. They also change the mediaSessionIds and mediaItems lists, which are kept
 * aligned by index. Unlike the friend menu, this menu has a select entry. That entry puts the
 * message into the shared ViewHolderController selection and turns on audit mode.
 */
package com.solrerel.voice.module.speaker.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.StorageUtils;

import java.io.File;

import net.evdenex.imui.msglist.messages.ViewHolderController;

import unnamed.FileSaveUtil;
import unnamed.MediaItem;
import unnamed.MessagePopupMenu;
import unnamed.ToastUtil;

public class GroupChatMessageMenuListener implements MessagePopupMenu.OnItemClickListener {
    /**
     * Group chat screen whose fields, views and database manager every branch reads or changes.
     */
    public final GroupChatActivity activity;
    public final MessageBean message;

    public GroupChatMessageMenuListener(GroupChatActivity activity, MessageBean message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onItemClick(View view, int itemID, int i, int stringRes) {
        // Only stringRes is read; itemID and i are ignored, and a resource with no matching case
        // does nothing.
        switch (stringRes) {
            case R.string.common_save: {
                // types 3/4 are saved as media kind 1, types 7/8 as media kind 2
                int mediaType;
                if (message.getType() == 3 || message.getType() == 4) {
                    mediaType = 1;
                } else if (message.getType() == 7 || message.getType() == 8) {
                    mediaType = 2;
                } else {
                    // Any other message type has nothing to save, so the choice is dropped
                    // silently with no toast.
                    return;
                }
                FileSaveUtil.saveMedia(activity, new MediaItem(mediaType, message.getText(), message.getSessionId()));
                break;
            }
            case R.string.msg_long_click_menu_copy: {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", message.getText());
                // If getSystemService returns null the copy is skipped, yet the success toast
                // below still shows.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                ToastUtil.show(activity.context, R.string.str_copy_success_txt);
                break;
            }
            case R.string.msg_long_click_menu_use_handset: {
                // The flag is stored under keySpeakerMode in the current user's prefs, and the nav
                // icon is shown again for handset mode.
                AppPrefs.getCurrentUserPrefs().putBoolean("keySpeakerMode", false);
                ToastUtil.show(activity.context, R.string.str_speaker_mode_off);
                activity.chatView.getNavView().setLeftSmallIconGone(false);

                break;
            }
            case R.string.msg_long_click_menu_use_speaker: {
                AppPrefs.getCurrentUserPrefs().putBoolean("keySpeakerMode", true);
                ToastUtil.show(activity.context, R.string.str_speaker_mode_on);
                activity.chatView.getNavView().setLeftSmallIconGone(true);
                break;
            }
            case R.string.msg_long_click_menu_forward: {
                // The session id is left in pendingSessionId because the picker is only started
                // here, for a result under request code 5 with this group's id.
                activity.pendingSessionId = message.getSessionId();
                ChatTrans2OtherActivity.startWithUidForResult((BaseActivity) activity.context, 5, activity.groupId);
                break;
            }
            case R.string.msg_status_select: {
                // The session id joins the shared selection before audit mode turns on.
                ViewHolderController.getInstance().addMessageSessionId(message.getSessionId());
                activity.setAuditMode(true);
                break;
            }
            case R.string.msg_long_click_menu_favorite: {
                // Favoriting goes through a static helper on GroupChatActivity that takes the
                // activity and the message.
                GroupChatActivity.favoriteMessageFor(activity, message);
                break;
            }
            case R.string.msg_long_click_menu_delete: {
                // Removes the message from the adapter, the database, the recent chat entry and
                // the disk. For media types 3/4/7/8 the message text is used as the file path to delete.
                activity.msgAdapter.delete(message);
                activity.dbManager.getChatDao().deleteBySessionId(message.getSessionId());
                // The recent-chat entry is saved again for this group with kind 2, where the
                // friend chat uses kind 1.
                activity.dbManager.getRecentChatDao().saveRecentChat(new RecentChatBean(activity.groupId, 2));
                if (message.getType() == 3 || message.getType() == 4 || message.getType() == 7 || message.getType() == 8) {
                    StorageUtils.deleteRecursively(new File(message.getText()));
                }
                // Both lists are trimmed at the same index; removing from only one would pair
                // later session ids with the wrong media items.
                int index = activity.mediaSessionIds.indexOf(message.getSessionId());
                if (index > -1) {
                    activity.mediaSessionIds.remove(index);
                    activity.mediaItems.remove(index);
                }
                // offsetCount drops by one for every deleted message, media or not.
                activity.offsetCount = activity.offsetCount - 1;
                break;
            }
        }
    }
}
