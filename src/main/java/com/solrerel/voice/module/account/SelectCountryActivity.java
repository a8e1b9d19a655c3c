/*
 * Country and region picker that shows a list, supports search, and applies the chosen region's
 * server settings. The full list starts with one built-in entry and is replaced by regions fetched
 * from the network. Search edits go through SearchTextWatcher, which posts a delayed MSG_FILTER to
 * a main-looper handler; the handler calls filterCountries, which copies matching entries from the
 * full list into the search adapter. Tapping a row in either list calls verifyCountry. When the
 * launching intent asks for an email-login check, verifyCountry asks the chosen region's server
 * first and then calls finishWithCountry. finishWithCountry updates ApiConfig and global prefs,
 * then either returns a result or restarts login.
 */
package com.solrerel.voice.module.account;

import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.base.LViewHolder;
import com.solrerel.voice.databinding.ActivitySelectCountryBinding;
import com.solrerel.voice.entity.CountryCode;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AccountApi;
import unnamed.ApiConfig;
import unnamed.JsonUtil;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Ref.LongRef;
import unnamed.StringUtil;

@StabilityInferred(parameters = 0)
public final class SelectCountryActivity extends BaseSwipeBackActivity {
    /**
     * Static access point for building the launch intent; the static createIntent below delegates
     * to it.
     */
    public static final Launcher Companion = new Launcher();
    public static final int $stable = 8;
    // Message that triggers filtering of the country list by the search input
    static final int MSG_FILTER = 555;
    /**
     * Every delegate builds its object on first use and then reuses it, so all callers share one
     * binding, one adapter of each kind, one handler and one watcher.
     */
    public final Lazy bindingDelegate = LazyKt.lazy(() -> ActivitySelectCountryBinding.inflate(getLayoutInflater()));
    public final Lazy countryAdapterDelegate = LazyKt.lazy(() -> new CountryListAdapter());
    public final Lazy searchAdapterDelegate = LazyKt.lazy(() -> new SearchResultAdapter());
    public final Lazy handlerDelegate = LazyKt.lazy(() -> new Launcher.SearchHandler(this));
    public final Lazy isSupportEmailLoginDelegate;
    public final Lazy searchWatcherDelegate;

    public static final class Launcher {
        public Launcher() {
        }

        public final Intent createIntent(Activity activity) {
            return new Intent(activity, SelectCountryActivity.class);
        }

        /**
         * Runs on the main looper, so filterCountries touches views on the UI thread. Messages
         * other than MSG_FILTER are ignored.
         */
        public static final class SearchHandler extends Handler {
            public final SelectCountryActivity activity;

            public SearchHandler(SelectCountryActivity activity) {
                super(Looper.getMainLooper());
                this.activity = activity;
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SelectCountryActivity.MSG_FILTER) {
                    this.activity.filterCountries();
                }
            }
        }
    }

    public SelectCountryActivity() {
        // The extra is read lazily, on first call to isSupportEmailLogin, rather than while the
        // activity is being constructed. A missing extra gives false.
        this.isSupportEmailLoginDelegate = LazyKt.lazy(() -> getIntent().getBooleanExtra("EXTRA_KEY_CHECK_SUPPORT_EMAIL_LOGIN", false));
        // One lazily created instance, so the watcher added in setListener is the same object
        // removed in onDestroy.
        this.searchWatcherDelegate = LazyKt.lazy(() -> new SearchTextWatcher(this));
    }

    public static final Intent createIntent(Activity activity) {
        return Companion.createIntent(activity);
    }

    public final ActivitySelectCountryBinding getBinding() {
        return (ActivitySelectCountryBinding) this.bindingDelegate.getValue();
    }

    public final CountryListAdapter getCountryAdapter() {
        return (CountryListAdapter) this.countryAdapterDelegate.getValue();
    }

    public final SearchResultAdapter getSearchAdapter() {
        return (SearchResultAdapter) this.searchAdapterDelegate.getValue();
    }

    public final Launcher.SearchHandler getHandler() {
        return (Launcher.SearchHandler) this.handlerDelegate.getValue();
    }

    public final boolean isSupportEmailLogin() {
        return ((Boolean) this.isSupportEmailLoginDelegate.getValue()).booleanValue();
    }

    public final SearchTextWatcher getSearchWatcher() {
        return (SearchTextWatcher) this.searchWatcherDelegate.getValue();
    }

    /**
     * Leaves search mode by clearing the text and focus, restoring the nav bar, and hiding the
     * cancel button, mask and results. Clearing the text also fires the watcher, which schedules a
     * filter pass; that pass returns at once on empty text.
     */
    public static final void onMaskClicked(SelectCountryActivity activity, View view) {
        Editable text = activity.getBinding().etSearch.getText();
        if (text != null) {
            text.clear();
        }
        activity.getBinding().etSearch.clearFocus();
        activity.getBinding().tvCancel.setVisibility(View.GONE);
        activity.getBinding().NavView.setVisibility(View.VISIBLE);
        activity.getBinding().vMask.setVisibility(View.INVISIBLE);
        activity.getBinding().rvSearchResult.setVisibility(View.INVISIBLE);
    }

    /**
     * Seeds the list with one built-in entry so a choice is available before the network replies.
     * A successful reply replaces the whole list through setData.
     */
    public void loadCountries() {
        CountryListAdapter countryAdapter = getCountryAdapter();
        CountryCode countryCode = new CountryCode();
        countryCode.setAreaCode("+86");
        countryCode.setNameCn("中国大陆");
        countryCode.setNameEn("China");
        countryCode.setDomain("cn.host.example");
        countryCode.setPort("8978");
        countryAdapter.setData(CollectionsKt.listOf(countryCode));
        AccountApi.getInstance().fetchRegions(new DefaultNetCallback(this.context, true) {
            @Override
            public void onBusinessResult(int code, String message, String result, long time, String dataStr) {
                try {
                    // The "regions" array is turned back into a JSON string and parsed into
                    // CountryCode objects. Any exception here is only printed, and the list keeps
                    // whatever it held before.
                    List regions = JsonUtil.fromJson(JsonUtil.parseObject(dataStr).getArray("regions").toJsonString(), CountryCode.class);
                    SelectCountryActivity.this.getCountryAdapter().setData(regions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wires the nav bar, search box, clear, cancel and mask buttons, and both lists. It is called
     * from onCreate after the content view is set.
     */
    public void setListener() {
        getBinding().NavView.setOnNavListener(navButton -> onNavClicked(this, navButton));
        // Shared by every focus callback to remember the last handled change. It starts at 0, so
        // the first focus change always passes the 200 ms check.
        final LongRef lastInputTime = new LongRef();
        getBinding().etSearch.setOnFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(lastInputTime, this, view, hasFocus));
        getBinding().etSearch.addTextChangedListener(getSearchWatcher());
        getBinding().ivClear.setOnClickListener(view -> onClearClicked(this, view));
        getBinding().tvCancel.setOnClickListener(view -> onCancelClicked(this, view));
        getBinding().vMask.setOnClickListener(view -> onMaskClicked(this, view));
        getBinding().countryListView.setLayoutManager(new LinearLayoutManager(this));
        getBinding().countryListView.setAdapter(getCountryAdapter());
        getBinding().rvSearchResult.setAdapter(getSearchAdapter());
    }

    /**
     * Only the left icon closes the screen; other nav buttons do nothing here.
     */
    public static final void onNavClicked(SelectCountryActivity activity, NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            activity.finish();
        }
    }

    /**
     * Only clears the text. Search mode stays on, and the watcher hides the clear icon.
     */
    public static final void onClearClicked(SelectCountryActivity activity, View view) {
        Editable text = activity.getBinding().etSearch.getText();
        if (text != null) {
            text.clear();
        }
    }

    public static final void onCancelClicked(SelectCountryActivity activity, View view) {
        Editable text = activity.getBinding().etSearch.getText();
        if (text != null) {
            text.clear();
        }
        activity.getBinding().etSearch.clearFocus();
        activity.getBinding().tvCancel.setVisibility(View.GONE);
        activity.getBinding().NavView.setVisibility(View.VISIBLE);
        activity.getBinding().vMask.setVisibility(View.INVISIBLE);
        activity.getBinding().rvSearchResult.setVisibility(View.INVISIBLE);
    }

    // Focus changes within 200 ms of the previous one are ignored; while in search mode focus is restored instead.
    public static final void onSearchFocusChanged(LongRef lastInputTime, SelectCountryActivity activity, View view, boolean hasFocus) {
        // Example: the last handled change was at t=1000 and this one arrives at t=1150. The gap
        // is 150 ms, below 200, so the else path runs. If the nav bar is hidden (search mode),
        // focus is asked for again.
        if (System.currentTimeMillis() - lastInputTime.element >= 200) {
            if (hasFocus) {
                activity.getBinding().NavView.setVisibility(View.GONE);
                activity.getBinding().tvCancel.setVisibility(View.VISIBLE);
                activity.getBinding().vMask.setVisibility(View.VISIBLE);
            } else {
                // Losing focus leaves search mode only when the box is empty; typed text keeps the
                // mask and results showing.
                Editable text = activity.getBinding().etSearch.getText();
                if (text == null || text.length() == 0) {
                    Editable text2 = activity.getBinding().etSearch.getText();
                    if (text2 != null) {
                        text2.clear();
                    }
                    activity.getBinding().tvCancel.setVisibility(View.GONE);
                    activity.getBinding().NavView.setVisibility(View.VISIBLE);
                    activity.getBinding().vMask.setVisibility(View.INVISIBLE);
                    activity.getBinding().rvSearchResult.setVisibility(View.INVISIBLE);
                }
            }
            // Only handled changes update the timestamp, so ignored ones do not extend the 200 ms
            // window.
            lastInputTime.element = System.currentTimeMillis();
            return;
        }
        if (activity.getBinding().NavView.getVisibility() == View.GONE) {
            // Posted 10 ms later rather than called now, so the request runs after the current
            // focus change has finished being dispatched.
            activity.getBinding().etSearch.postDelayed(() -> requestSearchFocus(activity), 10L);
        }
    }

    public static final void requestSearchFocus(SelectCountryActivity activity) {
        activity.getBinding().etSearch.requestFocus();
    }

    public final void verifyCountry(final CountryCode countryCode) {
        if (isSupportEmailLogin()) {
            String apiAddress = countryCode.getSchema() + "://" + countryCode.getDomain() + ":" + countryCode.getPort();
            AccountApi accountApi = AccountApi.getInstance();
            DefaultNetCallback defaultNetCallback = new DefaultNetCallback(this.context, true) {
                @Override
                public void handleError(int code, String message) {
                    // Error code -111 goes to the default error handling. Any other error is
                    // treated as the region not supporting email login.
                    if (code != -111) {
                        showNotSupportDialog();
                    } else {
                        super.handleError(code, message);
                    }
                }

                @Override
                public void onBusinessResult(int code, String message, String result, long time, String dataStr) {
                    // Only offOnSendMail equal to 1 accepts the region normally; any other value
                    // shows the not-supported dialog.
                    if (JsonUtil.parseObject(dataStr).getInt("offOnSendMail") == 1) {
                        SelectCountryActivity.this.finishWithCountry(countryCode, false);
                    } else {
                        showNotSupportDialog();
                    }
                }

                public final void showNotSupportDialog() {
                    // Cancel just closes the dialog and leaves the picker open. Confirm applies
                    // the region with emailLoginOff set, which turns email login off and restarts
                    // login.
                    new DialogIOSAlert(SelectCountryActivity.this.context).setTitleText(countryCode.getFieldIndexBy()).setMessageText(SelectCountryActivity.this.getString(R.string.current_region_not_support_email_login)).setNegativeButton(SelectCountryActivity.this.getString(R.string.common_cancel), null).setPositiveButton(SelectCountryActivity.this.getString(R.string.common_confirm), view -> SelectCountryActivity.this.finishWithCountry(countryCode, true)).showDialog();
                }
            };
            accountApi.fetchOffOnSendMail(apiAddress, defaultNetCallback);
            return;
        }
        finishWithCountry(countryCode, false);
    }

    /**
     * Points the HTTP and country APIs at the chosen region and saves it in global prefs: the full
     * JSON plus its name, area code and region code. These writes happen on both paths.
     */
    public final void finishWithCountry(CountryCode countryCode, boolean emailLoginOff) {
        ApiConfig.setHttpApi(countryCode.getSchema(), countryCode.getDomain(), countryCode.getPort());
        ApiConfig.setCountryApi(countryCode.getSchema(), countryCode.getDomain(), countryCode.getPort(), countryCode.getFieldIndexBy(), countryCode.getAreaCode(), countryCode.getRegionCode());
        AppPrefs.getGlobalPrefs().putString("countryJson", JsonUtil.toJson(countryCode));
        AppPrefs.getGlobalPrefs().putString("countryName", countryCode.getFieldIndexBy());
        AppPrefs.getGlobalPrefs().putString("countryCode", countryCode.getAreaCode());
        AppPrefs.getGlobalPrefs().putString("countryRegion", countryCode.getRegionCode());
        // In this path no result is set. Email login is turned off in prefs, the login screen is
        // started, every open EmailLoginActivity is closed, and this screen finishes.
        if (emailLoginOff) {
            AppPrefs.getGlobalPrefs().putBoolean("useEmailLogin", false);
            LoginActivity.start(this, false);
            EvdenexIMApp.getInstance().finishActivitiesOfClass(EmailLoginActivity.class);
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("country_name", countryCode.getFieldIndexBy());
        intent.putExtra("country_code", countryCode.getAreaCode());
        intent.putExtra("country_region", countryCode.getRegionCode());
        // The caller receives the display name, area code and region code.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Builds search matches from the full list held by the country adapter, so it searches
     * whatever loadCountries last installed.
     */
    public final void filterCountries() {
        String keyword = String.valueOf(getBinding().etSearch.getText());
        // Empty text returns early and leaves the search adapter as the watcher left it, which is
        // already cleared.
        if (keyword.length() == 0) {
            return;
        }
        ArrayList<CountryCode> results = new ArrayList<>();
        Iterator<CountryCode> it = getCountryAdapter().getItems().iterator();
        while (it.hasNext()) {
            CountryCode countryCode = it.next();
            String areaCode = countryCode.getAreaCode();
            // Checks are tried in order: area code, then getNameCn, getNameEn and
            // getName_translation. The first hit adds the entry once and skips the rest. For
            // example, keyword "86" matches area code "+86" at the first check.
            if (!StringUtil.contains(areaCode, keyword, true)) {
                String nameCn = countryCode.getNameCn();
                if (!StringUtil.contains(nameCn, keyword, true)) {
                    String nameEn = countryCode.getNameEn();
                    if (!StringUtil.contains(nameEn, keyword, true)) {
                        String name_translation = countryCode.getName_translation();
                        if (!StringUtil.contains(name_translation, keyword, true)) {
                            continue;
                        }
                    }
                }
            }
            results.add(countryCode);
        }
        // When nothing matches, the empty list clears the search adapter.
        getSearchAdapter().setData(results);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBinding inflates the layout here on first use. The listeners and adapters set up
        // afterwards rely on this same binding.
        setContentView(getBinding().getRoot());
        setHideKeyboardOnTouch(true);
        setListener();
        // Runs after setListener, so the country adapter is already attached when the built-in
        // entry and the network result arrive.
        loadCountries();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the watcher stops further edits from posting filter messages after the screen
        // is gone.
        getBinding().etSearch.removeTextChangedListener(getSearchWatcher());
    }

    /**
     * Holds the full region list; filterCountries reads its items directly.
     */
    public final class CountryListAdapter extends RecyclerView.Adapter {
        public final ArrayList<CountryCode> items = new ArrayList<>();

        public final ArrayList<CountryCode> getItems() {
            return this.items;
        }

        public void bindItem(LViewHolder vh, int position) {
            CountryCode countryCode = this.items.get(position);
            vh.setText(R.id.text1, countryCode.getFieldIndexBy()).setText(R.id.text2, countryCode.getAreaCode());
            // Each row passes its own entry to verifyCountry, so the region check and the result
            // both use the tapped region.
            vh.itemView.setOnClickListener(view -> SelectCountryActivity.this.verifyCountry(countryCode));
        }

        @Override
        public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return LViewHolder.get(SelectCountryActivity.this.context, parent, R.layout.simple_text_2);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LViewHolder) holder, position);
        }

        /**
         * Replaces the whole list and redraws everything; null leaves it empty.
         */
        public final void setData(List<CountryCode> countries) {
            this.items.clear();
            if (countries != null) {
                this.items.addAll(countries);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds only the current search matches. It is filled by filterCountries and emptied by the
     * watcher on each edit.
     */
    public final class SearchResultAdapter extends RecyclerView.Adapter {
        public final ArrayList<CountryCode> items = new ArrayList<>();

        public void bindItem(LViewHolder holder, int position) {
            CountryCode countryCode = this.items.get(position);
            holder.setText(R.id.text1, countryCode.getFieldIndexBy()).setText(R.id.text2, countryCode.getAreaCode());
            // A tap on a search result goes through the same verifyCountry path as a tap on the
            // full list.
            holder.convertView.setOnClickListener(view -> SelectCountryActivity.this.verifyCountry(countryCode));
        }

        @Override
        public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return LViewHolder.get(SelectCountryActivity.this.context, parent, R.layout.simple_text_2);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LViewHolder) holder, position);
        }

        /**
         * Null or empty input leaves the results empty. Each call redraws the whole list.
         */
        public final void setData(List<CountryCode> countries) {
            this.items.clear();
            if (countries != null && !countries.isEmpty()) {
                this.items.addAll(countries);
            }
            notifyDataSetChanged();
        }
    }
}
