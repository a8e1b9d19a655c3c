/*
 * Binds the activity_sound_effects layout. An inflate overload inflates it and calls bind, which
 * looks up the NavView and then the RecyclerView below the root and throws NullPointerException
 * naming the first id it cannot find. On success the constructor keeps both views and the root,
 * which must be a ConstraintLayout, in final fields.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivitySoundEffectsBinding implements ViewBinding {
  public final ConstraintLayout root;

  public final NavView navView;

  public final RecyclerView recyclerSoundEffects;

  public ActivitySoundEffectsBinding(ConstraintLayout root,
      NavView navView, RecyclerView recyclerSoundEffects) {
    this.root = root;
    this.navView = navView;
    this.recyclerSoundEffects = recyclerSoundEffects;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static ActivitySoundEffectsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySoundEffectsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout root, not the parent;
    // attaching, when asked for, happens separately.
    View root = inflater.inflate(R.layout.activity_sound_effects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySoundEffectsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.NavView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.rvSoundEffects;
      RecyclerView recyclerSoundEffects = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSoundEffects == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both lookups, so a root of another type
      // fails with ClassCastException.
      return new ActivitySoundEffectsBinding((ConstraintLayout) rootView, navView,
          recyclerSoundEffects);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
