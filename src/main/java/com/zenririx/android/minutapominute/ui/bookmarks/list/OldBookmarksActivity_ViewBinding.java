/*
 * Binds the activity's annotated view fields to views found under a root and clears them again on
 * unbind. The one-argument constructor uses the window's decor view as that root. The superclass
 * binding runs first and is unbound last. Every lookup is required: a missing id or a view of the
 * wrong type throws an error naming the field.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.ShareView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OldBookmarksActivity_ViewBinding extends BaseActivity_ViewBinding {

    /**
     * Bound activity; nulled on unbind so a second unbind can be detected.
     */
    private OldBookmarksActivity target;

    public OldBookmarksActivity_ViewBinding(OldBookmarksActivity bindTarget) {
        this(bindTarget, bindTarget.getWindow().getDecorView());
    }

    public OldBookmarksActivity_ViewBinding(OldBookmarksActivity bindTarget, View view) {
        super(bindTarget, view);
        this.target = bindTarget;

        // Fields are assigned directly, so they must stay non-private in the activity.
        bindTarget.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field \'mToolbar\'", Toolbar.class);
        bindTarget.mListView = Utils.findRequiredViewAsType(view, android.R.id.list, "field \'mListView\'", StickyListHeadersListView.class);
        bindTarget.mSwipeRefresh = Utils.findRequiredViewAsType(view, R.id.swipeRefresh, "field \'mSwipeRefresh\'", SwipeRefreshLayout.class);
        bindTarget.mActivityBackground = Utils.findRequiredView(view, R.id.activity_background, "field \'mActivityBackground\'");
        bindTarget.mNoDataTitle = Utils.findRequiredViewAsType(view, R.id.bookmarksNoDataTitle, "field \'mNoDataTitle\'", TextView.class);
        bindTarget.mNoDataHolder = Utils.findRequiredView(view, R.id.bookmarksNoDataHolder, "field \'mNoDataHolder\'");
        bindTarget.mShareView = Utils.findRequiredViewAsType(view, R.id.share_view, "field \'mShareView\'", ShareView.class);
    }

    @Override
    public void unbind() {
        OldBookmarksActivity bindTarget = this.target;

        // unbind may run only once; a repeated call throws instead of silently clearing nothing.
        if (bindTarget == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        bindTarget.mToolbar = null;
        bindTarget.mListView = null;
        bindTarget.mSwipeRefresh = null;
        bindTarget.mActivityBackground = null;
        bindTarget.mNoDataTitle = null;
        bindTarget.mNoDataHolder = null;
        bindTarget.mShareView = null;

        super.unbind();
    }
}
