package com.solrerel.voice.module.speaker.label;

import static com.solrerel.voice.module.speaker.ContactsTestSupport.await;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.find;
import static com.solrerel.voice.module.speaker.ContactsTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.solrerel.voice.R;
import com.solrerel.voice.module.speaker.ContactsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import backend.Store;

/** A label made in the tag editor, then given to a friend from his label picker. */
@RunWith(RobolectricTestRunner.class)
public class LabelTest {

    @Test
    public void aNewLabelHoldsTheFriendItIsGiven() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        Store.Account bob = ContactsTestSupport.friendOf(b, me, "Bob");

        Activity edit = Robolectric.buildActivity(EditTagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditTagActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.et_tag)).setText("Family");
        tap(edit.getWindow().getDecorView(), edit.getString(R.string.common_confirm));
        assertTrue(await(() -> b.store.labels.getOrDefault(me.uid, List.of()).contains("Family")));

        Activity pick = Robolectric.buildActivity(SelectLabelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectLabelActivity.class).putExtra("keyFid", bob.uid)).setup().get();
        assertTrue(await(() -> find(pick.getWindow().getDecorView(), "Family") != null));
        tap(pick.getWindow().getDecorView(), "Family");
        pick.findViewById(R.id.Nav_right_txt).performClick();
        assertTrue(await(() -> "Family".equals(b.store.friends.get(me.uid).get(bob.uid).get("labelNames"))));
        assertEquals(List.of("Family"), b.store.labels.get(me.uid));
    }

    @Test
    public void managementShowsOnlyOnceTheFirstLabelIsMade() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        Activity tags = Robolectric.buildActivity(ContactsTagsActivity.class).setup().get();
        View root = tags.getWindow().getDecorView();
        String manage = tags.getString(R.string.management);
        assertTrue(await(() -> find(root, manage) == null));

        tap(root, tags.getString(R.string.str_create));
        Intent asked = shadowOf(tags).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(EditTagActivity.class, asked).setup().get();
        ((EditText) edit.findViewById(R.id.et_tag)).setText("Family");
        tap(edit.getWindow().getDecorView(), edit.getString(R.string.common_confirm));
        assertTrue(await(edit::isFinishing));
        shadowOf(tags).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(await(() -> find(root, "Family") != null && find(root, manage) != null));
    }

    /** Labels toggled before a visit to the tag manager, where one was deleted, are still toggled on return. */
    @Test
    public void toggledLabelsStayToggledAfterAVisitToTheTagManager() throws Exception {
        Backend b = ContactsTestSupport.backend();
        Store.Account me = ContactsTestSupport.loggedIn(b, "Me");
        Store.Account bob = ContactsTestSupport.friendOf(b, me, "Bob");
        b.store.labels.put(me.uid, new java.util.ArrayList<>(List.of("Family", "Work", "Gym")));
        b.store.friends.get(me.uid).get(bob.uid).put("labelNames", "Family");
        org.robolectric.android.controller.ActivityController<SelectLabelActivity> pick = Robolectric.buildActivity(SelectLabelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectLabelActivity.class).putExtra("keyFid", bob.uid).putExtra("keyLabels", "Family")).setup();
        View root = pick.get().getWindow().getDecorView();
        assertTrue(await(() -> find(root, "Gym") != null));
        tap(root, "Work");

        b.store.labels.get(me.uid).remove("Gym");   // deleted in the tag manager
        pick.pause().stop().restart().start().resume();
        assertTrue(await(() -> find(root, "Gym") == null));
        pick.get().findViewById(R.id.Nav_right_txt).performClick();

        assertTrue(await(() -> "Family,Work".equals(b.store.friends.get(me.uid).get(bob.uid).get("labelNames"))));
    }
}
