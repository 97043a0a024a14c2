/*
 * Assigns PhotoActivity's photo view, toolbar and progress holder fields from its layout, and
 * nulls them again in unbind before the parent's unbind runs. The first unbind drops the target,
 * so calling unbind a second time throws IllegalStateException.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.photo_view.PhotoView;

public class PhotoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PhotoActivity target;

  public PhotoActivity_ViewBinding(PhotoActivity target) {
    // The lookups search the activity's whole window, starting at its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PhotoActivity_ViewBinding(PhotoActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mPhotoImage = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhotoImage'", PhotoView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The progress holder is bound as a plain View, since the activity only changes its visibility
    // and animation.
    target.mProgressHolder = Utils.findRequiredView(source, R.id.photo_progress_holder, "field 'mProgressHolder'");
  }

  @Override
  public void unbind() {
    PhotoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoImage = null;
    target.mToolbar = null;
    target.mProgressHolder = null;

    super.unbind();
  }
}
