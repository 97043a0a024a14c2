package com.zenririx.android.minutapominute.utils.glide;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;
import com.zenririx.android.minutapominute.R;

public class GlideUtils {

    private static final String TAG = "GlideUtils";

    /**
     * Tells the user that the image did not load and logs why. The toast uses the application
     * context, because the callers finish the screen right after.
     */
    public static void showLoadError(Activity activity, @Nullable GlideException e) {
        Log.e(TAG, "Image load failed", e);
        Toast.makeText(activity.getApplicationContext(), R.string.connection_error_network_error_message, Toast.LENGTH_SHORT).show();
    }
}
