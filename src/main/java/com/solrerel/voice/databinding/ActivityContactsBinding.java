/*
 * Binds the activity_contacts layout, resolving an IndexableLayout, a NavView and a
 * SmartRefreshLayout under a ConstraintLayout root. Both inflate overloads go through bind. bind
 * checks the three ids in field order and throws a NullPointerException carrying the resource name
 * of the first missing id.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

import me.yokeyword.indexablerv.IndexableLayout;

public final class ActivityContactsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final IndexableLayout lvContacts;

  @NonNull
  public final NavView navView;

  @NonNull
  public final SmartRefreshLayout srlRefresh;

  public ActivityContactsBinding(@NonNull ConstraintLayout rootView,
      @NonNull IndexableLayout lvContacts, @NonNull NavView navView,
      @NonNull SmartRefreshLayout srlRefresh) {
    this.rootView = rootView;
    this.lvContacts = lvContacts;
    this.navView = navView;
    this.srlRefresh = srlRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is added to it solely when attachToParent
    // is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.lv_contacts;
      IndexableLayout lvContacts = ViewBindings.findChildViewById(rootView, id);
      if (lvContacts == null) {
        break missingId;
      }

      // This id is navView in camelCase, unlike the snake_case ids around it, so the layout must
      // declare exactly that name.
      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.srl_refresh;
      SmartRefreshLayout srlRefresh = ViewBindings.findChildViewById(rootView, id);
      if (srlRefresh == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout, even if all
      // three children were found.
      return new ActivityContactsBinding((ConstraintLayout) rootView, lvContacts, navView,
          srlRefresh);
    }
    // Example: with lv_contacts present but navView absent, id is R.id.navView here, and
    // srl_refresh is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
