package com.solrerel.voice.module.speaker.contact;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solrerel.voice.R;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.speaker.ContactsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.Backend;
import backend.Store;

/** The phone's contacts that have an account are listed; one tap asks them all to be friends, and opens a chat with each who needs no asking. */
@RunWith(RobolectricTestRunner.class)
public class MobileContactsTest {
    static String[][] rows;

    /** The phone book: phone rows (contact id, number, name), each column as asked for. */
    public static final class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = projection[i].endsWith("id") ? row[0] : projection[i].equals("data1") ? row[1] : row[2];
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsWithAnAccountAreListedAndAsked() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        String number = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        Store.Account dan = b.store.createAccount(number, "pass1234", "Dan");
        // Eve adds friends without verifying them (her friend setting off)
        Store.Account eve = b.store.createAccount(String.valueOf(Long.parseLong(number) + 1), "pass1234", "Eve");
        eve.friendSet = 0;
        rows = new String[][]{{"1", number.substring(0, 3) + " " + number.substring(3), "Daniel"},
                {"2", "10000000000", "Nobody"}, {"3", eve.phone, "Evelyn"}};
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        Activity list = Robolectric.buildActivity(MobileContactsActivity.class).setup().get();
        assertTrue(await(() -> find(list.getWindow().getDecorView(), "Dan") != null && find(list.getWindow().getDecorView(), "Eve") != null));
        assertTrue(find(list.getWindow().getDecorView(), "Nobody") == null);
        list.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue(await(() -> b.store.applies.getOrDefault(dan.uid, Map.of()).containsKey(me.uid)));
        // Eve is a friend at once, and the app opens the chat with her; Dan's request waits, with no chat
        assertTrue(b.store.friends.get(eve.uid).containsKey(me.uid));
        DBManager db = new DBManager(list);
        assertTrue(await(() -> db.getRecentChatDao().exists(eve.uid, 1)));
        assertFalse(db.getRecentChatDao().exists(dan.uid, 1));
        assertFalse(b.store.friends.getOrDefault(dan.uid, Map.of()).containsKey(me.uid));
    }
}
