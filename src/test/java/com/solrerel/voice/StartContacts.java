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
        String meUid = field(api("/app/user/v1/getUsers2NotFriend", "key=" + s.phone, bob), "uid");
        api("/app/user/v1/apply2AddFriend", "toUserId=" + meUid + "&applyInfo=" + enc("hello, Bob here") + "&fromType=1&fromGroupId=", bob);
        View mainRoot = main.getWindow().getDecorView();
        // Screens bind the link service; the host hands them its binder (Robolectric binds none by itself).
        com.solrerel.voice.network.NetWorkerService link = com.solrerel.voice.network.NetWorkerService.getInstance() != null
                ? com.solrerel.voice.network.NetWorkerService.getInstance()
                : org.robolectric.Robolectric.buildService(com.solrerel.voice.network.NetWorkerService.class).get();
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
        step("join group", () -> s.follow(more(s, main, R.id.Btn_join_group)).finish());
        step("scan", () -> s.follow(more(s, main, R.id.Btn_scan)).finish());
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
            int[] items = {R.id.Item_name, R.id.cl_group_intro, R.id.Item_userNickName, R.id.Item_qrcode2, R.id.tv_look_all_members};
            for (int id : items) {
                step("group item " + main.getResources().getResourceEntryName(id), () -> {
                    info.findViewById(id).performClick();
                    s.follow(info).finish();
                });
            }
            info.finish();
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
            keys.findViewById(1).performClick();   // key 1 (the screen numbers its key rows from 1)
            s.follow(keys).finish();
            keys.finish();
        });
        step("settings, safety", () -> {
            main.findViewById(R.id.iks_settings).performClick();
            Activity settings = s.follow(main);
            settings.findViewById(R.id.Item_set_safe).performClick();
            Activity safe = s.follow(settings);
            for (int id : new int[]{R.id.Item_set_updatePwd, R.id.Item_set_updatePhone}) {
                step("safety item " + main.getResources().getResourceEntryName(id), () -> {
                    safe.findViewById(id).performClick();
                    s.follow(safe).finish();
                });
            }
            safe.finish();
            settings.finish();
        });
        main.findViewById(R.id.Tab_chat).performClick();
        idle(300);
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
