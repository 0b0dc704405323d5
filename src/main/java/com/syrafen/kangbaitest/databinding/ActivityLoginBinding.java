/*
 * Holds typed references to the views of the activity_login layout. The inflate overloads build
 * the tree from that layout and pass its root to bind. bind finds five children by id, reuses the
 * root itself as main, and hands all of them to the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrafen.kangbaitest.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etPwdLogin;

  @NonNull
  public final EditText etUsernameLogin;

  @NonNull
  public final ImageView ivIconLogin;

  /**
   * Refers to the same object as rootView, because bind assigns the root to it instead of
   * searching for a child.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView tvLoginLogin;

  @NonNull
  public final View viewBgLogin;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etPwdLogin,
      @NonNull EditText etUsernameLogin, @NonNull ImageView ivIconLogin,
      @NonNull ConstraintLayout main, @NonNull TextView tvLoginLogin, @NonNull View viewBgLogin) {
    this.rootView = rootView;
    this.etPwdLogin = etPwdLogin;
    this.etUsernameLogin = etUsernameLogin;
    this.ivIconLogin = ivIconLogin;
    this.main = main;
    this.tvLoginLogin = tvLoginLogin;
    this.viewBgLogin = viewBgLogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Lookups stop at the first missing view. For example, if et_pwd_login and et_username_login
    // are found but iv_icon_login is not, the exception names iv_icon_login.
    missingId: {
      id = R.id.et_pwd_login;
      EditText etPwdLogin = ViewBindings.findChildViewById(rootView, id);
      if (etPwdLogin == null) {
        break missingId;
      }

      id = R.id.et_username_login;
      EditText etUsernameLogin = ViewBindings.findChildViewById(rootView, id);
      if (etUsernameLogin == null) {
        break missingId;
      }

      id = R.id.iv_icon_login;
      ImageView ivIconLogin = ViewBindings.findChildViewById(rootView, id);
      if (ivIconLogin == null) {
        break missingId;
      }

      // Needs no null check, since the root is always present. The cast throws ClassCastException
      // if the layout's root is not a ConstraintLayout.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.tv_login_login;
      TextView tvLoginLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginLogin == null) {
        break missingId;
      }

      id = R.id.view_bg_login;
      View viewBgLogin = ViewBindings.findChildViewById(rootView, id);
      if (viewBgLogin == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ConstraintLayout) rootView, etPwdLogin, etUsernameLogin,
          ivIconLogin, main, tvLoginLogin, viewBgLogin);
    }
    // Runs only after a break, turning the numeric id left in id into a readable resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
