/*
 * Debounces typing in the country search box. Each edit cancels any pending MSG_FILTER, shows the
 * clear icon only for non-empty text, reveals the result list when text exists, empties the
 * current results and schedules a fresh filter pass 200 ms later, so a burst of keystrokes runs
 * the filter just once.
 */
package com.solrerel.voice.module.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class SearchTextWatcher implements TextWatcher {
    public final SelectCountryActivity activity;

    public SearchTextWatcher(SelectCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.activity.getHandler().removeMessages(SelectCountryActivity.MSG_FILTER);
        this.activity.getBinding().ivClear.setVisibility((editable == null || editable.length() == 0) ? View.INVISIBLE : View.VISIBLE);
        if (editable != null && editable.length() != 0) {
            this.activity.getBinding().rvSearchResult.setVisibility(View.VISIBLE);
        }
        // Results are emptied right away, so matches for the previous text never stay on screen
        // while the new filter waits.
        this.activity.getSearchAdapter().setData(null);
        this.activity.getHandler().sendEmptyMessageDelayed(SelectCountryActivity.MSG_FILTER, 200);
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
