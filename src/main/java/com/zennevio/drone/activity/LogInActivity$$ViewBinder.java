/*
 * Connects LogInActivity's views to its fields and click handlers. bind looks up each required
 * view in source through the finder and casts it into the target's field. For the three text views
 * it also attaches a debouncing click listener that calls the matching target method. unbind
 * clears the same five fields so the target stops referencing the views.
 */
package com.zennevio.drone.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zennevio.drone.R;

public class LogInActivity$$ViewBinder<T extends LogInActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One view variable is reused for each clickable view, so the instance that fills the field is
    // the same one that receives the listener.
    View view;
    view = finder.findRequiredView(source, R.id.tv_sign_in, "field 'tvSignIn' and method 'gotoSignIn'");
    target.tvSignIn = finder.castView(view, R.id.tv_sign_in, "field 'tvSignIn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoSignIn();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_sign_up, "field 'tvSignUp' and method 'gotoSignUp'");
    target.tvSignUp = finder.castView(view, R.id.tv_sign_up, "field 'tvSignUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoSignUp();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_retrieve_pwd, "field 'tvRetrievePwd' and method 'gotoRetrievePwd'");
    target.tvRetrievePwd = finder.castView(view, R.id.tv_retrieve_pwd, "field 'tvRetrievePwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoRetrievePwd();
      }
    });
    // The two input fields get no click listener, so their lookup and cast are done inline in one
    // expression.
    target.etGetPhoneNumber = finder.castView(finder.findRequiredView(source, R.id.et_get_phone_number, "field 'etGetPhoneNumber'"), R.id.et_get_phone_number, "field 'etGetPhoneNumber'");
    target.etGetpwd = finder.castView(finder.findRequiredView(source, R.id.et_getpwd, "field 'etGetpwd'"), R.id.et_getpwd, "field 'etGetpwd'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the five fields that bind assigned; the listeners stay on the views
    // themselves.
    target.tvSignIn = null;
    target.tvSignUp = null;
    target.tvRetrievePwd = null;
    target.etGetPhoneNumber = null;
    target.etGetpwd = null;
  }
}
