/*
 * Shows one photo, full screen, from a URL passed in the launching Intent, and shares it. start()
 * puts the URL and an item id into the Intent, and onCreate reads them back before beginning a
 * Glide load with the progress overlay visible. On success, mImageLoaded and invalidateOptionsMenu
 * make the share action appear, the overlay shrinks away and a share starts; on failure an error
 * is shown and the activity finishes. Sharing runs ShareTask, which downloads the original file
 * off the main thread, turns it into a FileProvider content URI and passes it to ShareUtils with
 * the item id.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.ShareUtils;
import com.zenririx.android.minutapominute.utils.glide.GlideUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Presentation of MPM photo.
 */
public class MpmPhotoActivity extends BaseActivity {

    /**
     * Assigned by ButterKnife.bind in onCreate, so these four view fields are null until that call
     * returns.
     */
    @BindView(R.id.photo)
    ImageView mPhotoImage;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.photo_progress_holder)
    View mProgressHolder;

    @BindView(R.id.photo_progress_bar)
    ProgressWheel mProgressWheel;

    /**
     * Intent extra keys written by start() and read back in onCreate.
     */
    private static final String PARAM_MAIN_URL = "PARAM_MAIN_URL";
    private static final String PARAM_ITEM_ID = "PARAM_ITEM_ID";
    /**
     * Milliseconds for the scale-out animation in hideProgress.
     */
    private static final int PROGRESS_ANIMATION_DURATION = 300;

    // internal variables
    private String mItemId;
    private String mImageUrl;

    /**
     * Set to true only in onResourceReady; onCreateOptionsMenu checks it, so the share action
     * exists only once the photo has loaded.
     */
    private boolean mImageLoaded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpm_photo);
        // Binding has to come before setupToolbarNavigationBack and showPhoto, because both use
        // bound views.
        ButterKnife.bind(this);

        setupToolbarNavigationBack(mToolbar);

        // photo url
        mImageUrl = getIntent().getStringExtra(PARAM_MAIN_URL);
        // Either value is null if the extra is absent; start() always puts both keys, though the
        // values it puts may be null.
        mItemId = getIntent().getStringExtra(PARAM_ITEM_ID);

        // show photos
        showPhoto();

    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On the first menu build the menu is empty; invalidateOptionsMenu after the load rebuilds
        // it, and this time it includes the share item.
        if (mImageLoaded) {
            getMenuInflater().inflate(R.menu.menu_photo, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_share:
                sharePhoto();
                return true;

            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Cancels or releases the Glide request bound to the ImageView; any exception is sent
            // to Crashlytics so that teardown carries on.
            Glide.with(getApplicationContext()).clear(mPhotoImage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void sharePhoto() {
        // A fresh task is created on each call, because an AsyncTask instance can be executed only
        // once.
        ShareTask task = new ShareTask(this);
        task.execute(mImageUrl);
    }

    private void showPhoto() {
        showMainPhoto();
    }

    private void showMainPhoto() {
        // show progress
        showProgress();

        // DATA keeps the downloaded source bytes in the disk cache, so the later downloadOnly in
        // ShareTask can be served from disk; the memory cache is skipped, and the load gives up
        // after 30000 ms.
        Glide.with(this)
                .load(mImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(true)
                .timeout(30000)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Shows the error and closes the screen; returning false lets Glide still
                        // apply its default failure handling to the target.
                        GlideUtils.showLoadError(MpmPhotoActivity.this, e);
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The flag is set before invalidateOptionsMenu so that the rebuilt menu
                        // includes share.
                        mImageLoaded = true;
                        invalidateOptionsMenu();

                        hideProgress();

                        // Sharing starts automatically as soon as the photo is displayed, in
                        // addition to the menu action.
                        sharePhoto();
                        return false;
                    }
                })
                .into(mPhotoImage);

    }

    /**
     * Declared as an inner (non-static) class so that share() can read the activity's mItemId.
     */
    class ShareTask extends AsyncTask<String, Void, File> {

        private final Context context;

        public ShareTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... url) {
            // Only the first argument is used; sharePhoto always passes exactly one URL.
            String imageUrl = url[0];

            File cacheFile;
            try {
                // SIZE_ORIGINAL downloads the unresized source file, and get() blocks this
                // background thread until it is available; any failure or interruption returns
                // null.
                FutureTarget<File> futureTarget = Glide.with(context)
                        .load(imageUrl)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                cacheFile = futureTarget.get();
            } catch (Exception ex) {
                return null;
            }

            return cacheFile;
        }

        @Override
        protected void onPostExecute(File cacheFile) {
            // A null file means the download failed, so nothing is shared and no message is shown.
            // The FileProvider authority built next is the package name plus ".provider", and it
            // must match a declared provider or getUriForFile throws.
            if (cacheFile == null) {
                return;
            }

            // get URI
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", cacheFile);

            // share URI!
            share(contentUri);
        }

        /**
         * Copies src to dst in 1024-byte chunks; the nested finally blocks close out before in,
         * and they close in even when opening dst throws.
         */
        public void copy(File src, File dst) throws IOException {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }

        private void share(Uri uri) {
            ShareUtils.sharePhotoUri(context, uri, mItemId);
        }
    }

    // progress

    private void showProgress() {
        // first show progress holder
        mProgressHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any running animation, then scales the holder from full size to zero around its
     * centre over 300 ms.
     */
    private void hideProgress() {
        mProgressHolder.clearAnimation();
        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(PROGRESS_ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting the view to GONE after the scale is needed, because a view animation
                // changes only drawing, so the holder would otherwise keep its layout space and
                // touches.
                mProgressHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mProgressHolder.startAnimation(animation);
    }

    /*
     * Public
     */

    public static void start(Context context, String url, String itemId) {
        // Builds the Intent that onCreate reads, starts the activity, and then logs the share
        // click with the same item id.
        Intent intent = new Intent(context, MpmPhotoActivity.class);
        intent.putExtra(MpmPhotoActivity.PARAM_MAIN_URL, url);
        intent.putExtra(MpmPhotoActivity.PARAM_ITEM_ID, itemId);
        context.startActivity(intent);
        BaseApplication.getInstance().getAnalyticsTrackers().logMpmPhotoShareClick(itemId);
    }

    @Override
    public String getScreenName() {
        // Screen name reported to the base activity.
        return "Galeria";
    }

    @Override
    public boolean overideTheme() {
        return false;
    }
}
