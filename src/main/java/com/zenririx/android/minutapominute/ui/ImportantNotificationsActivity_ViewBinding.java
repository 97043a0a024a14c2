/*
 * Fills the activity's annotated view fields by looking up each id under a source view, and sets
 * them back to null on unbind. Each lookup goes through ButterKnife's required-view helpers, which
 * throw when the id is missing or the view has the wrong type.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

public class ImportantNotificationsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ImportantNotificationsActivity target;

  public ImportantNotificationsActivity_ViewBinding(ImportantNotificationsActivity target) {
    // With only the activity given, the window's decor view is used as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public ImportantNotificationsActivity_ViewBinding(ImportantNotificationsActivity target,
      View source) {
    // The base binding is set up first, then this class assigns its own fields.
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.color_holder, "field 'mColorHolder'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mPaddingHolder = Utils.findRequiredViewAsType(source, R.id.paddingHolder, "field 'mPaddingHolder'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
    target.mImportantCategoriesHolder = Utils.findRequiredViewAsType(source, R.id.important_notif_categories_holder, "field 'mImportantCategoriesHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ImportantNotificationsActivity target = this.target;
    // Calling unbind a second time throws, because the stored target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mColorHolder = null;
    target.mTitle = null;
    target.mPaddingHolder = null;
    target.mScrollView = null;
    target.mImportantCategoriesHolder = null;

    // The base binding is released only after this class's fields have been set to null.
    super.unbind();
  }
}
