/*
 * Backs label selection for one friend: it keeps the account's label list in sync with the server,
 * adds and deletes labels, and reads or writes the labels given to a friend. The ContactDao comes
 * from a DBManager chosen lazily by the same foreground-sub-account test used for the request
 * token, so both target the same account. Label list changes go to the server first and touch the
 * local cache only on success. Friend label reads and writes go through FriendLabelCallback and
 * LabelResultCallback.
 */
package com.solrerel.voice.module.speaker.label;

import android.app.Application;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solrerel.voice.EvdenexIMApp;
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
public final class SelectLabelViewModel extends AndroidViewModel {

    public final Application application;
    /**
     * Lazy ContactDao; the database behind it is opened on the first getLabelManager() call, not
     * in the constructor.
     */
    public final Lazy labelManager;
    /**
     * One list per view model, set first from the cache and then from the server by getLabels().
     */
    public final MutableLiveData<List<String>> labels;

    public SelectLabelViewModel(Application context) {
        super(context);
        ObjectUtils2.checkNotNullParameter(context, "context");
        this.application = context;
        this.labelManager = LazyKt.lazy(() -> openLabelManager(this));
        this.labels = new MutableLiveData<>();
    }

    private final ContactDao getLabelManager() {
        return (ContactDao) this.labelManager.getValue();
    }

    /** Uses the database of the active sub account, or of the main account otherwise. */
    public static final ContactDao openLabelManager(SelectLabelViewModel selectLabelViewModel) {
        SubAccountActivity.Companion companion = SubAccountActivity.Companion;
        return companion.isForeground()
                ? new DBManager(selectLabelViewModel.application, companion.getCurrentUser().getId()).getContactDao()
                : new DBManager(selectLabelViewModel.application).getContactDao();
    }

    /**
     * The label is cached locally only after the server accepts it; on error the observer receives
     * FALSE once the default handling has run.
     */
    public final void addLabel(String label, Observer<Boolean> result) {
        ObjectUtils2.checkNotNullParameter(label, "label");
        ObjectUtils2.checkNotNullParameter(result, "result");
        AccountApi.getInstance().insertLabel(label, new DefaultNetCallback(application, true) {
            @Override
            public void onBusinessResult(int code, String msg, String token, long l, String data) {
                getLabelManager().addLabel(label);
                result.onChanged(Boolean.TRUE);
            }

            @Override
            public void handleError(int code, String msg) {
                super.handleError(code, msg);
                result.onChanged(Boolean.FALSE);
            }
        });
    }

    /**
     * Mirrors addLabel: the local row is removed only when the server delete succeeds.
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
        // setValue requires the main thread, so getLabels() must be called there, and the cache
        // read runs on that thread as well.
        labels.setValue(getLabelManager().queryLabels());
        AccountApi.getInstance().fetchLabelList(new DefaultNetCallback(application) {
            // Clearing first makes the cache an exact copy of the server list rather than a union
            // with older labels.
            public static final void replaceCachedLabels(SelectLabelViewModel selectLabelViewModel, List list) {
                selectLabelViewModel.getLabelManager().clearLabels();
                selectLabelViewModel.getLabelManager().insertLabels(list);
            }

            @Override
            public void onBusinessResult(int code, String msg, String token, long l, String data) {
                List list = JsonUtil.parseArray(data, String.class);
                labels.setValue(list);
                // The view gets the new list before the cache rewrite, which runs on diskIO.
                AppExecutors.getInstance().diskIO().execute(() -> replaceCachedLabels(SelectLabelViewModel.this, list));
            }
        });
        return labels;
    }

    public final void fetchFriendLabels(long friendId, Observer<String> result) {
        ObjectUtils2.checkNotNullParameter(result, "result");
        SubAccountActivity.Companion companion = SubAccountActivity.Companion;
        // Uses the sub account's token when one is in the foreground, else the app's main token.
        String token = companion.isForeground() ? companion.getToken() : EvdenexIMApp.getInstance().token;
        // The friend id is sent as its decimal string, so 42 becomes "42".
        String id = String.valueOf(friendId);
        // The observer gets the friend's label names, or null when none can be read.
        UserApi.getInstance().getUser(token, id, new FriendLabelCallback(result, application));
    }

    public final void updateFriendLabels(long friendId, List labels, Observer<Boolean> result) {
        ObjectUtils2.checkNotNullParameter(labels, "labels");
        ObjectUtils2.checkNotNullParameter(result, "result");
        // Only the server is updated here; the local friend label cache is left as it is.
        UserApi.getInstance().setUserLabel(friendId, labels, new LabelResultCallback(result, application));
    }
}
