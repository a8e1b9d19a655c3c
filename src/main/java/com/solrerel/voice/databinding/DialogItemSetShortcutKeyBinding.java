/*
 * Binds the dialog_item_set_shortcut_key layout, whose root is a CardView holding a LinearLayout,
 * a NestedScrollView and an AppCompatTextView. bind finds these three by id and returns the
 * binding only when all of them exist. The inflate overloads create the tree first and then call
 * bind.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;

public final class DialogItemSetShortcutKeyBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  /**
   * llItems and nsv are found separately by id, so bind does not check whether llItems sits inside
   * nsv.
   */
  @NonNull
  public final LinearLayout llItems;

  @NonNull
  public final NestedScrollView nsv;

  @NonNull
  public final AppCompatTextView tvTitle;

  public DialogItemSetShortcutKeyBinding(@NonNull CardView rootView, @NonNull LinearLayout llItems,
      @NonNull NestedScrollView nsv, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.llItems = llItems;
    this.nsv = nsv;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns CardView, a narrower type than the View the interface declares, so callers get card
   * methods without a cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemSetShortcutKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because the root is inflated detached and then
   * added with parent.addView.
   */
  @NonNull
  public static DialogItemSetShortcutKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_item_set_shortcut_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemSetShortcutKeyBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run ll_items, nsv, tv_title; a break at any of them skips the rest and goes straight
    // to the exception.
    missingId: {
      id = R.id.ll_items;
      LinearLayout llItems = ViewBindings.findChildViewById(rootView, id);
      if (llItems == null) {
        break missingId;
      }

      id = R.id.nsv;
      NestedScrollView nsv = ViewBindings.findChildViewById(rootView, id);
      if (nsv == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView; it runs only after all three
      // children are found.
      return new DialogItemSetShortcutKeyBinding((CardView) rootView, llItems, nsv, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
