/*
 * Shows a single photo full screen, opening it with a shared-element transition from the view that
 * was tapped. start() puts a thumbnail URL and a main URL into the intent, and onCreate reads them
 * back before calling showPhoto. showPhoto postpones the enter transition and loads the thumbnail
 * first. When the thumbnail is ready, it resumes the transition, shows a progress holder and posts
 * a second Glide load of the main image into the same PhotoView. Zoom is turned on only after the
 * main image arrives, and a tap on the photo or on the toolbar's home button goes back.
 */
package com.zenririx.android.minutapominute.ui;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.glide.GlideUtils;
import com.zenririx.android.minutapominute.utils.photo_view.PhotoView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity {
    /**
     * Intent extra keys, written by start() and read in onCreate.
     */
    private static final String PARAM_THUMBNAIL_URL = "PARAM_THUMBNAIL_URL";
    private static final String PARAM_MAIN_URL = "PARAM_MAIN_URL";

    /**
     * Length in milliseconds of the scale-out animation in hideProgress.
     */
    private static final int PROGRESS_ANIMATION_DURATION = 300;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.photo) PhotoView mPhotoImage;
    @BindView(R.id.photo_progress_holder) View mProgressHolder;
    private String mThumbnailUrl;
    private String mMainUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // bind must run after setContentView, so that the @BindView ids exist in the layout.
        ButterKnife.bind(this);
        setupToolbarNavigationBack(mToolbar);

        mMainUrl = getIntent().getStringExtra(PARAM_MAIN_URL);
        mThumbnailUrl = getIntent().getStringExtra(PARAM_THUMBNAIL_URL);

        showPhoto();
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public boolean overideTheme() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home. It is routed through
            // onBackPressed, so it gets the same reverse transition and error handling as the back
            // key.
            case android.R.id.home:
                onBackPressed();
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
            // Any exception from clearing the view's Glide request is sent to Crashlytics instead
            // of escaping onDestroy.
            Glide.with(getApplicationContext()).clear(mPhotoImage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            // If the normal back handling throws, the error is recorded and finish() still closes
            // the screen.
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

    private void closeScreen() {
    }

    private void showPhoto() {
        // The enter transition waits for the thumbnail, so the shared element animates into a view
        // that already holds an image. The transition is resumed in the thumbnail's
        // onResourceReady.
        supportPostponeEnterTransition();

        // Zoom stays off while only the thumbnail is on screen.
        mPhotoImage.setZoomable(false);
        Glide.with(this)
                .load(mThumbnailUrl)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(final GlideException e, final Object o, final Target<Drawable> target, final boolean b) {
                        // When the thumbnail fails, an error is shown and the screen closes.
                        // Returning false leaves Glide to run its own failure handling on the
                        // target.
                        GlideUtils.showLoadError(PhotoActivity.this, e);
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable drawable, final Object o, final Target<Drawable> target, final DataSource dataSource, final boolean b) {

                        supportStartPostponedEnterTransition();

                        showProgress();
                        // The main request is posted instead of started inside this callback. It
                        // therefore runs after Glide has finished delivering the thumbnail to the
                        // same view, and then replaces it there.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have finished before the posted runnable runs,
                                // for example after a quick back press. Glide.with rejects a
                                // destroyed activity, so the load is skipped then.
                                if (!isFinishing() && !isDestroyed()) {
                                    // The main image has a 30000 ms timeout. Its source data is
                                    // kept in the disk cache, and the memory cache is bypassed.
                                    Glide.with(PhotoActivity.this)
                                            .load(mMainUrl)
                                            .timeout(30000)
                                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                                            .skipMemoryCache(true)
                                            .dontAnimate()
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                                    // On failure only the progress holder goes away; the
                                                    // thumbnail stays shown and zoom stays off.
                                                    hideProgress();
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                                                    // Zoom is enabled only once the full image has
                                                    // replaced the thumbnail.
                                                    mPhotoImage.setZoomable(true);
                                                    hideProgress();
                                                    supportStartPostponedEnterTransition();

                                                    return false;
                                                }
                                            })
                                            .into(mPhotoImage);
                                }
                            }
                        });
                        return false;
                    }
                })
                .into(mPhotoImage);
        // A tap on the photo leaves the screen the same way as the back key.
        mPhotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
    }

    private void showProgress() {
        mProgressHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks the holder from full size to nothing around its own centre over
     * PROGRESS_ANIMATION_DURATION, then sets it GONE in onAnimationEnd. clearAnimation first
     * cancels any animation still running on it.
     */
    private void hideProgress() {
        mProgressHolder.clearAnimation();
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(PROGRESS_ANIMATION_DURATION);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mProgressHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        mProgressHolder.startAnimation(scale);
    }

    /**
     * context is cast to BaseActivity, so any other Context throws ClassCastException. view may be
     * null, and then no photo shared element is added.
     */
    public static void start(Context context, String thumbnailUrl, String mainUrl, View view) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(PARAM_THUMBNAIL_URL, thumbnailUrl);
        intent.putExtra(PARAM_MAIN_URL, mainUrl);

        BaseActivity activity = (BaseActivity) context;

        // Either system bar background can be missing, so each pair is added only when its view
        // was found.
        View statusBarBackground = activity.findViewById(android.R.id.statusBarBackground);
        View navigationBarBackground = activity.findViewById(android.R.id.navigationBarBackground);

        List<Pair<View,String>> pairs = new ArrayList<>();
        if (statusBarBackground != null) {
            pairs.add(Pair.create(statusBarBackground, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
        }
        if (navigationBarBackground != null) {
            pairs.add(Pair.create(navigationBarBackground, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
        }
        if (view != null) {
            // The tapped view is paired with the transition_photo name, which ties it to the photo
            // in this screen's layout.
            pairs.add(Pair.create(view, context.getString(R.string.transition_photo)));
        }

        // The list is copied into a raw Pair array, which may be empty when no view qualified.
        context.startActivity(intent, ActivityOptions
                .makeSceneTransitionAnimation(activity, pairs.toArray(new Pair[pairs.size()]))
                .toBundle());
    }

    @Override
    public String getScreenName() {
        return "Galeria";
    }
}
