/*
 * Backs the contact-label screens: it reads labels, tagged contacts and per-tag counts from the
 * account's local ContactDao, and changes or refreshes them through AccountApi and UserApi. The
 * DBManager is opened lazily for either the foreground sub account or the main account, and the
 * ContactDao is taken from it, so the first getLabelManager() call also opens the database. Reads
 * that may be slow run on the diskIO executor and post into LiveData. Network results arrive in
 * DefaultNetCallback subclasses that update the local store and then report to the caller's
 * Observer or LiveData.
 */
package com.solrerel.voice.module.speaker.label;

import android.app.Application;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;

import java.util.List;

import unnamed.AccountApi;
import unnamed.AppExecutors;
import unnamed.JsonUtil;
import unnamed.ContactDao;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.ObjectUtils2;
import unnamed.UserApi;

@StabilityInferred(parameters = 0)
public final class ContactsTagsViewModel extends AndroidViewModel {

    /**
     * Kept for the DBManager constructors and the network callbacks, which take the Application.
     */
    public final Application application;
    /**
     * Lazy DBManager, resolved on first use by getDatabase().
     */
    public final Lazy database;
    /**
     * Lazy ContactDao drawn from the database above and resolved through getLabelManager().
     */
    public final Lazy labelManager;
    /**
     * Shared label list that getLabels() fills first from the cache and then from the server.
     */
    public final MutableLiveData<List<String>> labels;
    /**
     * Filled on a diskIO thread by fetchContactLabels, so it is written with postValue.
     */
    public final MutableLiveData<List<UserBean>> contactLabels;

    public ContactsTagsViewModel(Application context) {
        super(context);
        ObjectUtils2.checkNotNullParameter(context, "context");
        this.application = context;
        // The account's database is opened on the first getDatabase() call, not here, so the
        // sub-account test in openDatabase is made at first use.
        this.database = LazyKt.lazy(() -> openDatabase(this));
        this.labelManager = LazyKt.lazy(() -> openLabelManager(this));
        this.labels = new MutableLiveData<>();
        this.contactLabels = new MutableLiveData<>();
    }

    /**
     * Runs on the diskIO executor (see getContactLabels), so postValue is used to hand the list to
     * the main thread; setValue may only be called on the main thread.
     */
    public static final void fetchContactLabels(ContactsTagsViewModel contactsTagsViewModel) {
        List list = contactsTagsViewModel.getLabelManager().queryContactLabels();
        contactsTagsViewModel.contactLabels.postValue(list);
    }

    /**
     * Fills the LiveData created by getTagUsers with that tag's users, working from a worker
     * thread.
     */
    public static final void queryTagUsers(ContactsTagsViewModel contactsTagsViewModel, String tag, MutableLiveData mutableLiveData) {
        mutableLiveData.postValue(contactsTagsViewModel.getLabelManager().queryTagUsers(tag));
    }

    /** Opens the database of the active sub account, or of the main account otherwise. */
    public static final DBManager openDatabase(ContactsTagsViewModel contactsTagsViewModel) {
        // When a sub account is in the foreground, its user id selects a separate database;
        // otherwise the constructor without an id opens the main account's database.
        SubAccountActivity.Companion companion = SubAccountActivity.Companion;
        return companion.isForeground()
                ? new DBManager(contactsTagsViewModel.application, companion.getCurrentUser().getId())
                : new DBManager(contactsTagsViewModel.application);
    }

    /**
     * Lazy initializer for labelManager; running it also resolves the database lazy.
     */
    public static final ContactDao openLabelManager(ContactsTagsViewModel contactsTagsViewModel) {
        return contactsTagsViewModel.getDatabase().getContactDao();
    }

    /**
     * Deletes on the server first, and the cached label is removed only in the success branch. A
     * failed request leaves the local list as it was, and the observer gets FALSE after the
     * default error handling.
     */
    public final void deleteLabel(String label, Observer<Boolean> result) {
        ObjectUtils2.checkNotNullParameter(label, "label");
        ObjectUtils2.checkNotNullParameter(result, "result");
        AccountApi.getInstance().delLabel(label, new DefaultNetCallback(application, true) {
            @Override
            public void onBusinessResult(int code, String msg, String token, long l, String data) {
                getLabelManager().deleteLabel(label);
                result.onChanged(Boolean.TRUE);
            }

            @Override
            public void handleError(int code, String msg) {
                super.handleError(code, msg);
                result.onChanged(Boolean.FALSE);
            }
        });
    }

    /** Shows the cached labels at once and replaces them with the server's list when it arrives. */
    public final MutableLiveData<List<String>> getLabels() {
        // Because setValue is used, getLabels() must be called on the main thread, and the cached
        // read runs on that thread too.
        labels.setValue(getLabelManager().queryLabels());
        AccountApi.getInstance().fetchLabelList(new DefaultNetCallback(application) {
            // Clears the cache before inserting, so labels deleted on the server do not survive
            // locally.
            public static final void replaceCachedLabels(ContactsTagsViewModel contactsTagsViewModel, List list) {
                contactsTagsViewModel.getLabelManager().clearLabels();
                contactsTagsViewModel.getLabelManager().insertLabels(list);
            }

            @Override
            public void onBusinessResult(int code, String msg, String token, long l, String data) {
                List list = JsonUtil.parseArray(data, String.class);
                // The UI sees the server list before the cache is rewritten; the rewrite runs
                // afterwards on diskIO.
                labels.setValue(list);
                AppExecutors.getInstance().diskIO().execute(() -> replaceCachedLabels(ContactsTagsViewModel.this, list));
            }
        });
        return labels;
    }

    public final DBManager getDatabase() {
        return (DBManager) this.database.getValue();
    }

    public final ContactDao getLabelManager() {
        return (ContactDao) this.labelManager.getValue();
    }

    public final MutableLiveData<List<UserBean>> getContactLabels() {
        // Each call starts a new query on diskIO and returns the same LiveData, so observers keep
        // receiving the newest result.
        AppExecutors.getInstance().diskIO().execute(() -> fetchContactLabels(this));
        return this.contactLabels;
    }

    public final MutableLiveData<List<UserBean>> getTagUsers(String tag) {
        ObjectUtils2.checkNotNullParameter(tag, "tag");
        // A fresh LiveData is made per call, so separate tags never share results; it holds null
        // until the background query posts.
        MutableLiveData mutableLiveData = new MutableLiveData<>();
        AppExecutors.getInstance().diskIO().execute(() -> queryTagUsers(this, tag, mutableLiveData));
        return mutableLiveData;
    }

    public final Object[] getTagUseInfo(String tag) {
        ObjectUtils2.checkNotNullParameter(tag, "tag");
        // Queried synchronously on the caller's thread; the array's layout is defined by
        // ContactDao, and a null result is rejected by the check below.
        Object[] info = getLabelManager().getTagUseNumberAndNames(tag);
        ObjectUtils2.checkNotNullExpressionValue(info, "getTagUseNumberAndNames(...)");
        return info;
    }

    /** Downloads the friend list and stores each friend together with its labels. */
    public final MutableLiveData<Boolean> syncFriendLabels() {
        MutableLiveData result = new MutableLiveData<>();
        SubAccountActivity.Companion companion = SubAccountActivity.Companion;
        // Uses the foreground sub account's token when there is one, otherwise the app's main
        // token, matching the database choice in openDatabase.
        String token = companion.isForeground() ? companion.getToken() : EvdenexIMApp.getInstance().token;
        UserApi.getInstance().getUsers2Friend(token, new DefaultNetCallback(application, true) {
            public static final void saveFriends(String data, ContactsTagsViewModel contactsTagsViewModel, MutableLiveData mutableLiveData) {
                List list = JsonUtil.parseArray(data, UserBean.class);
                // Friends missing from the downloaded list are removed before the list is saved.
                contactsTagsViewModel.getDatabase().getSessionDao().deleteFriendsExcept(list);
                if (list != null && !list.isEmpty()) {
                    for (UserBean userBean : (List<UserBean>) list) {
                        // The stored avatar is taken from the server's icon field.
                        userBean.setAvatar(userBean.getIcon());
                        contactsTagsViewModel.getDatabase().getSessionDao().saveUser(userBean);
                        UserFriendBean userFriend = userBean.getUserFriend();
                        if (userFriend != null) {
                            // Old labels for this uid are deleted before saving, so a label
                            // removed on the server does not stay cached.
                            contactsTagsViewModel.getDatabase().getCacheDao().deleteByUid(userBean.getUid());
                            contactsTagsViewModel.getDatabase().getCacheDao().saveLabels(userBean.getUid(), userFriend.getLabelNames());
                        }
                    }
                }
                // TRUE is posted only after every friend is written, so observers can read the
                // database right away; it is also posted when the list is empty.
                mutableLiveData.postValue(Boolean.TRUE);
            }

            @Override
            public void handleError(int code, String msg) {
                super.handleError(code, msg);
                result.postValue(Boolean.FALSE);
            }

            @Override
            public void onBusinessResult(int code, String msg, String token, long l, String data) {
                ObjectUtils2.checkNotNullParameter(msg, "msg");
                ObjectUtils2.checkNotNullParameter(token, "token");
                ObjectUtils2.checkNotNullParameter(data, "data");
                // Parsing and database writes go to diskIO, and from there result is completed by
                // postValue.
                AppExecutors.getInstance().diskIO().execute(() -> saveFriends(data, ContactsTagsViewModel.this, result));
            }
        });
        return result;
    }
}
