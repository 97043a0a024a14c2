/*
 * Connects MpmPhotoActivity's four view fields to views found by id in a source view, and clears
 * them again. The one-argument constructor searches the window's decor view. Each findRequired
 * call throws if the id is missing or the view has the wrong type, and the field name appears in
 * the message. unbind nulls the fields, fails on a second call and then lets the base binding
 * clean up.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class MpmPhotoActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Nulled by unbind; a null value marks the bindings as already cleared.
   */
  private MpmPhotoActivity target;

  @UiThread
  public MpmPhotoActivity_ViewBinding(MpmPhotoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MpmPhotoActivity_ViewBinding(MpmPhotoActivity target, View source) {
    // The base binding runs first and binds whatever the base activity declares.
    super(target, source);

    this.target = target;

    target.mPhotoImage = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhotoImage'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgressHolder = Utils.findRequiredView(source, R.id.photo_progress_holder, "field 'mProgressHolder'");
    target.mProgressWheel = Utils.findRequiredViewAsType(source, R.id.photo_progress_bar, "field 'mProgressWheel'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    MpmPhotoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so that any later unbind throws.
    this.target = null;

    target.mPhotoImage = null;
    target.mToolbar = null;
    target.mProgressHolder = null;
    target.mProgressWheel = null;

    super.unbind();
  }
}
