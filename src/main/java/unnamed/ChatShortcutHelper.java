/*
 * Builds a home-screen shortcut that opens either a one-to-one chat or a group chat, and does all
 * database and image work on a background executor. It looks up the chat's name and picture; for a
 * group it merges member icons into one bitmap. Before Android O it broadcasts the launcher's
 * install-shortcut intent. From O on it asks ShortcutManagerCompat to pin a shortcut, but only
 * where the launcher supports pinning. When no bitmap could be built, a bundled default drawable
 * chosen by chat type is used instead.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.galrania.mutiimgloader.util.JImageLoader;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.chat.FriendChatActivity;
import com.solrerel.voice.module.speaker.chat.GroupChatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatShortcutHelper {
    // Pins a launcher shortcut that opens the chat with a friend or, for chat type 2, with a group.
    public static void pinChatShortcut(final long chatWithId, final int chatType) {
        final Context context = EvdenexIMApp.getInstance().getApplicationContext();
        // The database reads and the synchronous image loads run off the calling thread, so this
        // method returns before any shortcut is requested.
        AppExecutors.getInstance().background().execute(new Runnable() {
            @Override
            public void run() {
                Intent shortcutIntent;
                String shortcutName;
                Bitmap bmpShortcutLauncherIcon = null;
                DBManager mdb = new DBManager(context);
                // Any chat type other than 2 is handled as a friend chat, keyed by user id.
                if (chatType == 2) {
                    shortcutIntent = new Intent(context, GroupChatActivity.class);
                    shortcutIntent.putExtra("KEY_GROUP_ID_DATA", chatWithId);
                    shortcutName = mdb.getMessageDao().getGroupById(chatWithId).getFieldIndexBy();
                    // Icon failures are only logged; the shortcut is still created further down,
                    // with the default drawable in place of the bitmap.
                    try {
                        List<String> bitmapUrls = new ArrayList<>();
                        List<GroupMemberBean> members = mdb.getDeviceDao().getMemberPage(chatWithId, 1, 9);
                        // Each member's icon goes through IconResolver.resolve before the list of
                        // URLs is handed to the loader to merge.
                        for (GroupMemberBean memberBean : members) {
                            bitmapUrls.add(IconResolver.resolve(memberBean.getIcon()));
                        }
                        GridOptions option = new GridOptions();
                        JImageLoader loader = new JImageLoader(context);
                        bmpShortcutLauncherIcon = loader.loadMergedBitmap(bitmapUrls, option);
                    } catch (Exception ex) {
                        McsLogger.log(ex.toString());
                    }
                } else {
                    shortcutIntent = new Intent(context, FriendChatActivity.class);
                    shortcutIntent.putExtra("KEY_USER_FRIEND_KEY", chatWithId);
                    UserBean chatWithUser = mdb.getSessionDao().findUserByUid(chatWithId);
                    shortcutName = chatWithUser.getDisplayName();
                    try {
                        // This blocks the background thread until the avatar bitmap loads. If
                        // loading throws, the exception is logged and the bitmap stays null.
                        bmpShortcutLauncherIcon = GlideImageLoader.loadBitmapSync(context, chatWithUser.getAvatar());
                    } catch (Exception ex) {
                        McsLogger.log(ex.toString());
                    }
                }
                // The launcher starts the chat through this VIEW intent, which carries the id
                // extra set above.
                shortcutIntent.setAction("android.intent.action.VIEW");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    addShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
                    // A false "duplicate" extra asks the launcher not to add a second shortcut
                    // with the same name.
                    addShortcutIntent.putExtra("duplicate", false);
                    // The legacy path passes the fallback as a resource reference, not as a
                    // decoded bitmap.
                    if (bmpShortcutLauncherIcon == null) {
                        int iconResId = R.drawable.user_header_default;
                        if (chatType == 2) {
                            iconResId = R.drawable.contact_group_icon;
                        }
                        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, iconResId);
                        addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
                    } else {
                        addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON", bmpShortcutLauncherIcon);
                    }
                    addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
                    context.sendBroadcast(addShortcutIntent);
                } else if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                    // The id joins chat type and chat id; for example, group 42 gives "id_2_42". A
                    // friend and a group with the same numeric id therefore get different
                    // shortcuts.
                    ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, "id_" + chatType + "_" + chatWithId);
                    if (bmpShortcutLauncherIcon == null) {
                        int defaultIconResId = R.drawable.user_header_default;
                        if (chatType == 2) {
                            defaultIconResId = R.drawable.contact_group_icon;
                        }
                        // IconCompat.createWithAdaptiveBitmap needs a Bitmap, so the default
                        // drawable is decoded here instead of being passed as a resource.
                        Bitmap defaultBmpIcon = BitmapFactory.decodeResource(context.getResources(), defaultIconResId);
                        builder.setIcon(IconCompat.createWithAdaptiveBitmap(defaultBmpIcon));
                    } else {
                        builder.setIcon(IconCompat.createWithAdaptiveBitmap(bmpShortcutLauncherIcon));
                    }
                    builder.setShortLabel(shortcutName);
                    builder.setIntent(shortcutIntent);
                    builder.setAlwaysBadged();
                    ShortcutInfoCompat shortcutInfo = builder.build();
                    // With a null IntentSender, nothing is notified when the user confirms the
                    // pin.
                    ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null);
                }
            }
        });
    }
}
