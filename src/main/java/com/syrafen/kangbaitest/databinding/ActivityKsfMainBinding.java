/*
 * Creates the view holder for the activity_ksf_main layout. inflate builds the view tree without
 * attaching it, optionally adds it to a parent, and passes the root to bind. bind looks up the ten
 * child views by id in a fixed order and stops at the first one that is absent, turning its id
 * into a resource name for a NullPointerException. Only after every lookup succeeds does it cast
 * the root to ConstraintLayout and call the private constructor, so a binding never exists with
 * only part of its views.
 */
package com.syrafen.kangbaitest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrafen.kangbaitest.R;
import com.syrafen.kangbaitest.widget.SwitchButton;

/**
 * Holds the views of the activity_ksf_main layout. Every field is set once, in bind, and none of
 * them is ever null.
 */
public final class ActivityKsfMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etFreezeType;

  @NonNull
  public final ImageView ivImg;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final SwitchButton sbAuto;

  @NonNull
  public final SwitchButton sbHb;

  @NonNull
  public final TextView tvAll;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvStart;

  @NonNull
  public final TextView tvState;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityKsfMainBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etFreezeType,
      @NonNull ImageView ivImg, @NonNull RecyclerView rvItems, @NonNull SwitchButton sbAuto,
      @NonNull SwitchButton sbHb, @NonNull TextView tvAll, @NonNull TextView tvCount, @NonNull
      TextView tvSave, @NonNull TextView tvStart, @NonNull TextView tvState) {
    this.rootView = rootView;
    this.etFreezeType = etFreezeType;
    this.ivImg = ivImg;
    this.rvItems = rvItems;
    this.sbAuto = sbAuto;
    this.sbHb = sbHb;
    this.tvAll = tvAll;
    this.tvCount = tvCount;
    this.tvSave = tvSave;
    this.tvStart = tvStart;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKsfMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no ViewGroup to build layout parameters for the root, so the
    // root element's own layout_ attributes are dropped until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKsfMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so parent only supplies layout parameters. When
    // attachToParent is true the root is added by hand, which needs a non-null parent or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_ksf_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKsfMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each lookup writes its id before searching, so after a break id names the view that failed.
    // The block never ends normally, because its last step returns.
    missingId: {
      id = R.id.et_freeze_type;
      EditText etFreezeType = ViewBindings.findChildViewById(rootView, id);
      if (etFreezeType == null) {
        break missingId;
      }

      id = R.id.iv_img;
      ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
      if (ivImg == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.sb_auto;
      SwitchButton sbAuto = ViewBindings.findChildViewById(rootView, id);
      if (sbAuto == null) {
        break missingId;
      }

      id = R.id.sb_hb;
      SwitchButton sbHb = ViewBindings.findChildViewById(rootView, id);
      if (sbHb == null) {
        break missingId;
      }

      id = R.id.tv_all;
      TextView tvAll = ViewBindings.findChildViewById(rootView, id);
      if (tvAll == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.tv_start;
      TextView tvStart = ViewBindings.findChildViewById(rootView, id);
      if (tvStart == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityKsfMainBinding((ConstraintLayout) rootView, etFreezeType, ivImg, rvItems,
          sbAuto, sbHb, tvAll, tvCount, tvSave, tvStart, tvState);
    }
    // getResourceName gives the full package:type/entry form, for example
    // com.syrafen.kangbaitest:id/tv_state when the state text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
