package com.solrerel.voice.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solrerel.voice.module.account.management.SubAccountActivity;

/**
 * Base of the app's fragments: context and activity are the host, set when the fragment is
 * attached; isSubAccount tells whether the sub-account screen was up then.
 */
public class BaseFragment extends Fragment {

    public Context context;
    public Activity activity;
    public boolean isSubAccount;
    public boolean isSubAccountTheme;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = requireActivity();
        isSubAccount = SubAccountActivity.Companion.isForeground();
        isSubAccountTheme = isSubAccount;
    }

    /** The view the fragment made last; it keeps its views once the fragment lets it go. */
    private View lastView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lastView = view;
    }

    /**
     * findViewById in the fragment's view, for views a layout may leave out; null before the view
     * exists. Once the view is gone (an answer arriving after the screen closed) it looks in the view
     * the fragment had, as the views it keeps in fields do.
     */
    public <T extends View> T findViewOrNull(int id) {
        View root = getView() != null ? getView() : lastView;
        return root == null ? null : root.findViewById(id);
    }
}
