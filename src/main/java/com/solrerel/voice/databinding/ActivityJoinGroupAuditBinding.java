/*
 * Binds the activity_join_group_audit layout to its navigation bar, agree and refuse buttons,
 * audit member list and tips text. These sit under a ConstraintLayout root. inflate builds the
 * tree and passes the root to bind. bind resolves each child by id in a fixed order and throws
 * naming the first missing one.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.R;
import com.solrerel.voice.view.NavView;

public final class ActivityJoinGroupAuditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView agreeButton;

  @NonNull
  public final RecyclerView auditMembersList;

  @NonNull
  public final NavView navView;

  @NonNull
  public final AppCompatTextView refuseButton;

  @NonNull
  public final AppCompatTextView tipsText;

  /**
   * navView is the second parameter although it is declared third among fields, so positional
   * callers must follow this signature.
   */
  public ActivityJoinGroupAuditBinding(@NonNull ConstraintLayout rootView,
      @NonNull NavView navView, @NonNull AppCompatTextView agreeButton,
      @NonNull AppCompatTextView refuseButton, @NonNull RecyclerView auditMembersList,
      @NonNull AppCompatTextView tipsText) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
    this.auditMembersList = auditMembersList;
    this.navView = navView;
    this.refuseButton = refuseButton;
    this.tipsText = tipsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJoinGroupAuditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJoinGroupAuditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is done by hand after inflating so bind always gets the layout root; a null parent
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_join_group_audit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJoinGroupAuditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Looks up R.id.NavView; resource ids are case-sensitive, so the layout's navigation bar
      // must carry exactly this id for the lookup to succeed.
      id = R.id.NavView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.btn_agree;
      AppCompatTextView agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.btn_refuse;
      AppCompatTextView refuseButton = ViewBindings.findChildViewById(rootView, id);
      if (refuseButton == null) {
        break missingId;
      }

      id = R.id.rv_audit_members;
      RecyclerView auditMembersList = ViewBindings.findChildViewById(rootView, id);
      if (auditMembersList == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      AppCompatTextView tipsText = ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityJoinGroupAuditBinding((ConstraintLayout) rootView, navView, agreeButton,
          refuseButton, auditMembersList, tipsText);
    }
    // Example: if NavView and btn_agree are found but btn_refuse is not, id is R.id.btn_refuse and
    // the exception names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
