/*
 * Holds typed references to the views of the activity_itemfull layout. Either inflate overload
 * builds the view tree from that layout and passes its root to bind. bind looks up ten child views
 * by id and hands them, with the root, to the private constructor. bind can also be called
 * directly on a tree inflated elsewhere.
 */
package com.syrafen.kangbaitest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Every field is final and set once, so an instance always refers to the views of one inflated
 * tree.
 */
public final class ActivityItemfullBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView clear;

  @NonNull
  public final LinearLayout dataLayout;

  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final RecyclerView recyclerView4;

  @NonNull
  public final SwitchButton sbUnupload;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final TextView tvUnupload;

  /**
   * Private, so instances come only from bind, after each view has been found.
   */
  private ActivityItemfullBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull TextView clear, @NonNull LinearLayout dataLayout, @NonNull LinearLayout empty,
      @NonNull ImageView ivClear, @NonNull RecyclerView recyclerView4,
      @NonNull SwitchButton sbUnupload, @NonNull TextView title, @NonNull LinearLayout titleLayout,
      @NonNull TextView tvUnupload) {
    this.rootView = rootView;
    this.back = back;
    this.clear = clear;
    this.dataLayout = dataLayout;
    this.empty = empty;
    this.ivClear = ivClear;
    this.recyclerView4 = recyclerView4;
    this.sbUnupload = sbUnupload;
    this.title = title;
    this.titleLayout = titleLayout;
    this.tvUnupload = tvUnupload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent layout params and stays unattached.
   */
  @NonNull
  public static ActivityItemfullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemfullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from it without attaching
    // the view. addView below does the attaching, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_itemfull, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, because it is cast to one when the binding is built.
   */
  @NonNull
  public static ActivityItemfullBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Ids are checked in a fixed order, and only the first missing one is reported. For example,
    // if back and clear are found but data_layout is not, id holds R.id.data_layout at the break.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.clear;
      TextView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.data_layout;
      LinearLayout dataLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataLayout == null) {
        break missingId;
      }

      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.recyclerView4;
      RecyclerView recyclerView4 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView4 == null) {
        break missingId;
      }

      id = R.id.sb_unupload;
      SwitchButton sbUnupload = ViewBindings.findChildViewById(rootView, id);
      if (sbUnupload == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.tv_unupload;
      TextView tvUnupload = ViewBindings.findChildViewById(rootView, id);
      if (tvUnupload == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view.
      return new ActivityItemfullBinding((ConstraintLayout) rootView, back, clear, dataLayout,
          empty, ivClear, recyclerView4, sbUnupload, title, titleLayout, tvUnupload);
    }
    // Runs only after a break; the numeric id is turned into its resource name so the message
    // names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
