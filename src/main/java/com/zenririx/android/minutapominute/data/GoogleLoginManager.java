/*
 * Lazily builds one GoogleSignInClient and caches it. The client requests an ID token, a server
 * auth code and the email, all using the client id string resource. signOut goes through
 * getClient, so it works even when no client was created before.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;

import com.zenririx.android.minutapominute.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleLoginManager {

    private Context mContext;
    private GoogleSignInClient mGoogleSignInClient;

    public GoogleLoginManager(Context context) {
        this.mContext = context;
    }

    public GoogleSignInClient getClient() {

        // Built on first use only; later calls reuse the same client and its options.
        if (mGoogleSignInClient == null)
        {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mContext.getString(R.string.google_login_client_id))
                    .requestServerAuthCode(mContext.getString(R.string.google_login_client_id))
                    .requestEmail()
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
        }
        return mGoogleSignInClient;
    }

    public void signOut() {
        getClient().signOut();
    }
}
