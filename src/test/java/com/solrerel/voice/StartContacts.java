package com.solrerel.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start command's walk over this part's screens (called by AppStart once the main screen is up). */
final class StartContacts {
    private StartContacts() {
    }

    interface Step {
        void run() throws Exception;
    }

    static void walk(AppStart s, Activity main) throws Exception {
        // A second account, Bob, asks the logged-in one to be friends (through the backend, as his own app would).
        String other = "139" + (System.currentTimeMillis() % 100000000L);
        AppStart.register(other, "pass1234");
        String bob = field(api("/app/account/v1/login", "phone=" + other + "&password=pass1234", null), "token");
        api("/app/account/v1/update2NickName", "nickname=Bob", bob);
        String bobUid = field(api("/app/account/v1/getAccount", "", bob), "uid");
        String meUid = field(api("/app/user/v1/getUsers2NotFriend", "key=" + s.phone, bob), "uid");
        api("/app/user/v1/apply2AddFriend", "toUserId=" + meUid + "&applyInfo=" + enc("hello, Bob here") + "&fromType=1&fromGroupId=", bob);
        // Cat asks too; Bob has two groups of his own with Cat: one shown as a QR code, one with a group password.
        String catPhone = "137" + (System.currentTimeMillis() % 100000000L);
        AppStart.register(catPhone, "pass1234");
        String catLogin = api("/app/account/v1/login", "phone=" + catPhone + "&password=pass1234", null);
        String cat = field(catLogin, "token");
        String catUid = field(catLogin, "uid");
        api("/app/account/v1/update2NickName", "nickname=Cat", cat);
        api("/app/user/v1/apply2AddFriend", "toUserId=" + meUid + "&applyInfo=" + enc("Cat here") + "&fromType=1&fromGroupId=", cat);
        String walkers = field(api("/app/userGroup/v1/addGroup", "userIds=" + enc("[" + catUid + "]") + "&groupName=Walkers&anonymous=0", bob), "gId");
        String hikers = field(api("/app/userGroup/v1/addGroup", "userIds=" + enc("[" + catUid + "]") + "&groupName=Hikers&anonymous=0", bob), "gId");
        String hikersPwd = field(api("/app/userGroup/v1/generateGroupCommand", "groupId=" + hikers, bob), "commandName");
        View mainRoot = main.getWindow().getDecorView();
        // Screens bind the link service the app started; the host hands them its binder (Robolectric binds none by itself).
        com.solrerel.voice.network.NetWorkerService link = com.solrerel.voice.network.NetWorkerService.getActiveInstance();
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(main, com.solrerel.voice.network.NetWorkerService.class), link.new LocalBinder());

        // The phone's address book holds Bob's number (read through the contacts provider, as on a phone).
        PhoneBook.entries = new String[][]{{"7", other, "Bob Walker"}};
        org.robolectric.Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);

        main.findViewById(R.id.Tab_contact).performClick();
        idle(500);
        step("new friends, accept", () -> {
            tap(contactsPage(main).getView(), main.getString(R.string.str_new_friend));
            Activity newFriends = s.follow(main);
            step("phone contacts", () -> {
                newFriends.findViewById(R.id.ll_mobile_contacts).performClick();
                Activity phoneBook = s.follow(newFriends);
                idle(1500);
                s.shot("MobileContactsActivity-loaded", phoneBook.getWindow().getDecorView());
                phoneBook.finish();
            });
            tap(newFriends.getWindow().getDecorView(), "Bob");
            Activity info = s.follow(newFriends);
            info.findViewById(R.id.Btn_agree).performClick();
            idle(1500);
            s.shot("FriendInfoActivity-agreed", info.getWindow().getDecorView());
            info.finish();
            idle(500);
            tap(newFriends.getWindow().getDecorView(), "Cat");
            Activity catInfo = s.follow(newFriends);
            catInfo.findViewById(R.id.Btn_agree).performClick();
            idle(1500);
            catInfo.finish();
            newFriends.finish();
        });
        main.findViewById(R.id.Tab_chat).performClick();
        idle(300);
        main.findViewById(R.id.Tab_contact).performClick();
        idle(1500);
        s.shot("MainActivity-contacts-with-friend", mainRoot);
        step("friend info", () -> {
            tap(contactsPage(main).getView(), "Bob");
            Activity info = s.follow(main);
            step("alias", () -> {
                info.findViewById(R.id.Item_friend_alias).performClick();
                s.follow(info).finish();
            });
            step("describe", () -> {
                info.findViewById(R.id.ikv_describe).performClick();
                s.follow(info).finish();
            });
            step("labels of a friend", () -> {
                info.findViewById(R.id.ikv_label).performClick();
                s.follow(info).finish();
            });
            info.finish();
        });
        step("add friend (search)", () -> {
            Activity search = more(s, main, R.id.Btn_add_friend);
            s.follow(search).finish();
        });
        step("join group", () -> {
            Activity join = s.follow(more(s, main, R.id.Btn_join_group));
            AppStart.editTexts(join.findViewById(R.id.codeEditText))[0].setText(hikersPwd);
            idle(300);
            s.shot("JoinGroupActivity-password", join.getWindow().getDecorView());
            join.findViewById(R.id.btn_join).performClick();
            idle(1500);
            Activity chat = s.follow(join);
            if (chat != null) chat.finish();
        });
        step("scan a group's QR code", () -> {
            Activity scan = s.follow(more(s, main, R.id.Btn_scan));
            // the album button opens the picture picker (the library's own screen)
            scan.findViewById(R.id.btn_picture).performClick();
            Activity album = s.follow(scan);
            if (album != null) album.finish();
            // Bob's app shows his group's code (the content GroupQrcodeActivity encodes); its picture is what the
            // gallery hands the scan screen (the camera is a device: here the picture stands in for its frames).
            com.solrerel.voice.entity.QrcodeContentBean code = new com.solrerel.voice.entity.QrcodeContentBean();
            code.setType("2");
            code.setUid(walkers);
            code.setInviterId(bobUid);
            code.setTimestamp(String.valueOf(System.currentTimeMillis()));
            code.setRegion(com.solrerel.voice.EvdenexIMApp.getInstance().region);
            File png = new File(scan.getCacheDir(), "group-code.png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
                unnamed.QrCodeUtil.createQrCode(unnamed.JsonUtil.toJson(code), 400, 400, null)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            com.luck.picture.lib.entity.LocalMedia picked = new com.luck.picture.lib.entity.LocalMedia();
            picked.setPath(png.getPath());
            ((com.solrerel.voice.module.speaker.main.ScanQRCodeActivity) scan).decodeLocalMedia(new java.util.ArrayList<>(java.util.List.of(picked)));
            Activity result = s.follow(scan);
            idle(1000);
            s.shot("GroupQrcodeResultActivity-loaded", result.getWindow().getDecorView());
            result.findViewById(R.id.Btn_opt).performClick();
            Activity chat = s.follow(result);
            if (chat != null) chat.finish();
            scan.finish();
        });
        step("friend management", () -> {
            main.findViewById(R.id.Tab_contact).performClick();
            idle(300);
            contactsPage(main).navView.findViewById(R.id.Nav_right2_icon).performClick();
            Activity pick = s.follow(main);
            pick.findViewById(R.id.btn_management).performClick();
            Activity manage = s.follow(pick);
            idle(800);
            s.shot("FriendManageActivity-loaded", manage.getWindow().getDecorView());
            manage.finish();
            pick.finish();
        });
        step("screens the app opens from elsewhere", () -> {
            // Friend settings open from the SOS friend screen; the friend picker and the group chat settings
            // have no caller in the app: each by the intent its own code builds.
            com.solrerel.voice.module.speaker.friend.FriendInfoSetActivity.launch(main, Long.parseLong(bobUid));
            s.follow(main).finish();
            com.solrerel.voice.module.speaker.friend.SelectFriendActivity.toActivity(main, 1);
            s.follow(main).finish();
            main.startActivity(new android.content.Intent(main, com.solrerel.voice.module.speaker.group.GroupChatSetActivity.class));
            s.follow(main).finish();
        });
        step("create group", () -> {
            Activity select = s.follow(more(s, main, R.id.Btn_create_group));
            tap(select.getWindow().getDecorView(), "Bob");
            idle(300);
            s.shot("GroupSelectFriendActivity-selected", select.getWindow().getDecorView());
            select.findViewById(R.id.tv_commit).performClick();
            Activity chat = s.follow(select);
            if (chat != null) chat.finish();
            select.finish();
        });
        step("group list and info", () -> {
            tap(contactsPage(main).getView(), main.getString(R.string.str_group));
            Activity groups = s.follow(main);
            idle(1000);
            s.shot("GroupListActivity-loaded", groups.getWindow().getDecorView());
            tap(groups.getWindow().getDecorView(), "Bob");
            Activity chat = s.follow(groups);
            chat.findViewById(R.id.Nav_right_icon).performClick();   // the group chat's title bar: group info
            Activity info = s.follow(chat);
            idle(1000);
            s.shot("GroupInfoActivity-loaded", info.getWindow().getDecorView());
            step("add a member", () -> {
                memberTile(info, 0).performClick();
                Activity add = s.follow(info);
                idle(800);
                com.solrerel.voice.module.speaker.ContactsTestSupport.scrollToEnd(add.getWindow().getDecorView());
                idle(300);
                tap(add.getWindow().getDecorView(), "Cat");
                idle(300);
                s.shot("SelectGroupMemberAddActivity-selected", add.getWindow().getDecorView());
                add.findViewById(R.id.tv_commit).performClick();
                idle(1500);
                s.shot("GroupInfoActivity-member-added", info.getWindow().getDecorView());
            });
            step("remove a member", () -> {
                memberTile(info, 1).performClick();
                Activity del = s.follow(info);
                idle(800);
                com.solrerel.voice.module.speaker.ContactsTestSupport.scrollToEnd(del.getWindow().getDecorView());
                idle(300);
                tap(del.getWindow().getDecorView(), "Cat");
                idle(300);
                s.shot("SelectGroupMemberDelActivity-selected", del.getWindow().getDecorView());
                del.findViewById(R.id.tv_commit).performClick();
                idle(1500);
                s.shot("GroupInfoActivity-member-removed", info.getWindow().getDecorView());
            });
            step("join audit", () -> {
                // The group now asks its owner first; Cat asks to join (through her app), the owner agrees.
                long gid = ((com.solrerel.voice.module.speaker.chat.GroupChatActivity) chat).groupId;
                api("/app/userGroup/v1/setAuditMessage", "groupId=" + gid + "&state=1", com.solrerel.voice.EvdenexIMApp.getInstance().token);
                api("/app/userGroup/v1/applyJoinGroup", "groupId=" + gid + "&role=0&inviterId=0", cat);
                // The app opens the audit from the join notice's link in the group chat (a push); its own launcher here.
                com.solrerel.voice.module.speaker.group.JoinGroupAuditActivity.start(chat, gid);
                Activity audit = s.follow(chat);
                idle(1000);
                tap(audit.getWindow().getDecorView(), "Cat");
                idle(300);
                audit.findViewById(R.id.btn_agree).performClick();
                idle(1500);
                s.shot("JoinGroupAuditActivity-agreed", audit.getWindow().getDecorView());
                audit.finish();
            });
            step("edit group intro", () -> {
                info.findViewById(R.id.cl_group_intro).performClick();
                Activity edit = s.follow(info);
                ((android.widget.EditText) edit.findViewById(R.id.EditText_name)).setText("We walk on Sundays");
                edit.findViewById(R.id.Nav_right_txt).performClick();
                idle(1500);
                edit.finish();
            });
            step("edit own nickname in the group", () -> {
                info.findViewById(R.id.Item_userNickName).performClick();
                Activity edit = s.follow(info);
                ((android.widget.EditText) edit.findViewById(R.id.EditText_name)).setText("Captain");
                edit.findViewById(R.id.Nav_right_txt).performClick();
                idle(1500);
                edit.finish();
                idle(500);
                s.shot("GroupInfoActivity-edited", info.getWindow().getDecorView());
            });
            int[] items = {R.id.Item_name, R.id.Item_qrcode2, R.id.tv_look_all_members};
            for (int id : items) {
                step("group item " + main.getResources().getResourceEntryName(id), () -> {
                    info.findViewById(id).performClick();
                    s.follow(info).finish();
                });
            }
            info.finish();
            step("camera from the group chat's more panel", () -> {
                // The phone's camera (a device) in Robolectric's camera service; the user allows camera and microphone.
                com.solrerel.voice.module.speaker.main.TestCamera.install();
                shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
                chat.findViewById(net.evdenex.imui.chatinput.R.id.aurora_menuitem_ib_more).performClick();
                idle(300);
                s.shot("GroupChatActivity-more", chat.getWindow().getDecorView());
                chat.findViewById(net.evdenex.imui.chatinput.R.id.btn_capture).performClick();
                Activity capture = s.follow(chat);
                idle(1000);
                s.shot("CaptureActivity-bound", capture.getWindow().getDecorView());
                capture.finish();
            });
            chat.finish();
            groups.finish();
        });
        step("labels", () -> {
            tap(contactsPage(main).getView(), main.getString(R.string.friend_info_label_key));
            Activity tags = s.follow(main);
            tags.findViewById(R.id.tv_create_tag).performClick();
            s.follow(tags).finish();
            tags.finish();
        });

        main.findViewById(R.id.Tab_user).performClick();
        idle(800);
        s.shot("MainActivity-me-loaded", mainRoot);
        step("own profile", () -> {
            main.findViewById(R.id.Item_user).performClick();
            Activity user = s.follow(main);
            for (int id : new int[]{R.id.Item_user_nickname, R.id.Item_user_signature, R.id.Item_user_qrcode2}) {
                step("profile item " + main.getResources().getResourceEntryName(id), () -> {
                    user.findViewById(id).performClick();
                    s.follow(user).finish();
                });
            }
            user.finish();
        });
        step("blacklist", () -> {
            main.findViewById(R.id.Item_user_black).performClick();
            s.follow(main).finish();
        });
        step("shortcut keys", () -> {
            main.findViewById(R.id.Item_intercom_shortcuts).performClick();
            Activity keys = s.follow(main);
            // key 1 (the screen numbers its key rows from 1): the friend Bob; key 2: the group joined by its password
            for (String[] key : new String[][]{{"1", "Bob"}, {"2", "Hikers"}}) {
                keys.findViewById(Integer.parseInt(key[0])).performClick();
                Activity pick = s.follow(keys);
                idle(800);
                tap(pick.getWindow().getDecorView(), key[1]);
                idle(1500);
                shadowOf(keys).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
                idle(500);
            }
            s.shot("IntercomShortcutKeySettingsActivity-set", keys.getWindow().getDecorView());
            keys.finish();
        });
        step("settings, safety", () -> {
            main.findViewById(R.id.iks_settings).performClick();
            Activity settings = s.follow(main);
            settings.findViewById(R.id.Item_set_safe).performClick();
            Activity safe = s.follow(settings);
            step("change password", () -> {
                // pass1234 -> pass5678 and back (the other parts' walks log in with pass1234)
                for (String[] pwds : new String[][]{{"pass1234", "pass5678"}, {"pass5678", "pass1234"}}) {
                    safe.findViewById(R.id.Item_set_updatePwd).performClick();
                    Activity pwd = s.follow(safe);
                    ((android.widget.EditText) pwd.findViewById(R.id.EditText_oldpwd)).setText(pwds[0]);
                    ((android.widget.EditText) pwd.findViewById(R.id.EditText_pwd)).setText(pwds[1]);
                    ((android.widget.EditText) pwd.findViewById(R.id.EditText_repwd)).setText(pwds[1]);
                    pwd.findViewById(R.id.Btn_submit).performClick();
                    idle(1500);
                    System.out.println("contacts: password " + pwds[0] + " -> " + pwds[1] + (pwd.isFinishing() ? " changed" : " not changed"));
                    pwd.finish();
                }
            });
            step("change phone", () -> {
                safe.findViewById(R.id.Item_set_updatePhone).performClick();
                Activity change = s.follow(safe);
                String phone = "136" + (System.currentTimeMillis() % 100000000L);
                ((android.widget.EditText) change.findViewById(R.id.EditText_phone)).setText(phone);
                change.findViewById(R.id.Btn_get_vcode).performClick();
                idle(1500);
                ((android.widget.EditText) change.findViewById(R.id.EditText_vcode)).setText(StartAccounts.code(phone));
                ((android.widget.EditText) change.findViewById(R.id.EditText_pwd)).setText("pass1234");
                change.findViewById(R.id.Btn_submit).performClick();
                idle(1500);
                System.out.println("contacts: phone " + s.phone + " -> " + phone + (change.isFinishing() ? " changed" : " not changed"));
                if (change.isFinishing()) s.phone = phone;
                change.finish();
            });
            safe.finish();
            settings.finish();
        });
        main.findViewById(R.id.Tab_chat).performClick();
        idle(300);
    }

    /** The group info's member grid: its add (0) or remove (1) tile, the two after the members. */
    static View memberTile(Activity info, int which) {
        androidx.recyclerview.widget.RecyclerView grid = info.findViewById(R.id.GroupMemberGridView);
        int n = grid.getAdapter().getItemCount();
        grid.scrollToPosition(n - 2 + which);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(n - 2 + which).itemView;
    }

    /** The contacts tab's page (the other tabs' pages stay laid out beside it). */
    static com.solrerel.voice.module.speaker.main.fragment.ContactFragment contactsPage(Activity main) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.solrerel.voice.module.speaker.main.fragment.ContactFragment) {
                return (com.solrerel.voice.module.speaker.main.fragment.ContactFragment) f;
            }
        }
        throw new IllegalStateException("no contacts tab");
    }

    /** Opens the contacts tab's "more" menu (its title bar's right icon) and picks one entry. */
    static Activity more(AppStart s, Activity main, int entry) throws Exception {
        main.findViewById(R.id.Tab_contact).performClick();
        idle(300);
        com.solrerel.voice.module.speaker.main.fragment.ContactFragment c = contactsPage(main);
        c.navView.getRightIcon().performClick();
        idle(200);
        s.shot("ContactFragment-more", c.morePopWin.getContentView());
        c.morePopWin.getContentView().findViewById(entry).performClick();
        return main;
    }

    /** The phone's address book: phone rows (contact id, number, name) and contacts by id. */
    public static final class PhoneBook extends android.content.ContentProvider {
        static String[][] entries = new String[0][];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean byId = uri.toString().startsWith(android.provider.ContactsContract.Contacts.CONTENT_URI.toString());
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            for (String[] e : entries) {
                if (byId && args != null && !e[0].equals(args[0])) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String col = projection[i];
                    row[i] = col.endsWith("_id") || col.equals("_id") ? e[0] : col.equals("data1") ? e[1] : e[2];
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void step(String name, Step step) {
        try {
            step.run();
        } catch (Throwable t) {
            System.out.println("WALK FAILED contacts/" + name + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    static void idle(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Clicks the view showing this text, or the nearest parent that takes clicks. */
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new IllegalStateException("no view shows \"" + text + "\"");
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new IllegalStateException("nothing to click at \"" + text + "\"");
        v.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A call to the stand-in backend as another account's app makes it; the JSON answer. */
    static String api(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("backend.port", "8080") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("token", token);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        c.disconnect();
        return answer;
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        if (!m.find()) throw new IllegalStateException(name + " not in " + json);
        return m.group(1);
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
