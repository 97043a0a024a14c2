/*
 * Sets up networking for the app: one OkHttp client that adds fixed app headers to each request,
 * and Retrofit adapters that use that client and a Gson converter, one per backend base URL. Every
 * adapter factory goes through createAdapter, which passes the base URL through toServerUrl. A
 * non-empty "mpm.server" system property can therefore send all backends to one server while
 * keeping each URL's path. It also checks connectivity, finds a local IP address and holds a
 * Parcelable error body for server replies.
 */
package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenririx.android.minutapominute.BaseApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkingUtils {

    /**
     * The trailing space separates the scheme word from the token placed after it in an
     * Authorization header value.
     */
    public static final String AUTH_BEARER = "Bearer ";
    /**
     * Base URLs for the fixed backends; none is used directly, each goes through toServerUrl when
     * an adapter is built.
     */
    private static final String URL_USTORE_API = "https://store.mainsite.example/api/v2/";
    private static final String URL_FOLLOW_API = "https://accounts.mainsite.example/api/v2/";
    private static final String URL_AUTH = "https://accounts.mainsite.example/";
    private static final String URL_NEW_DENIKN = "https://mainsite.example";
    private static final String URL_YOUTUBE = "https://noembed.com/";


    /**
     * A null active network means no default network, so the result is false; a network that is
     * still connecting already counts as connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static Retrofit createNewRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter(URL_NEW_DENIKN, okHttpClient, gsonConverterFactory);
    }

    public static Retrofit createYoutubeRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter(URL_YOUTUBE, okHttpClient, gsonConverterFactory);
    }


    public static Retrofit createAuthRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter(URL_AUTH, okHttpClient, gsonConverterFactory);
    }

    public static Retrofit createFollowRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter(URL_FOLLOW_API, okHttpClient, gsonConverterFactory);
    }

    public static Retrofit createBookmarksRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter(URL_USTORE_API, okHttpClient, gsonConverterFactory);
    }

    /**
     * Unlike the other factories, the base URL is read from the stored tracker settings at call
     * time, so an adapter built before those settings change keeps the old URL.
     */
    public static Retrofit createBeamRestAdapter(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return createAdapter(BaseApplication.getInstance().getSharedPrefsData().getTracker().getUrl(), okHttpClient, gsonConverterFactory);
    }

    /**
     * Shared path for every factory above, so the server override in toServerUrl applies to all
     * backends alike.
     */
    private static Retrofit createAdapter(String url, OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(toServerUrl(url))
                .client(okHttpClient)
                .addConverterFactory(gsonConverterFactory);
        return builder.build();
    }

    /**
     * With the system property "mpm.server" set (e.g. "http://127.0.0.1:41234", the local stand-in
     * server), the scheme, host and port of url become its value and the path and query stay;
     * unset, url is returned as it is.
     */
    public static String toServerUrl(String url) {
        // Read on every call, so setting or clearing the property affects adapters built
        // afterwards and not ones already built.
        String server = System.getProperty("mpm.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Skips past "://" and then scans to the first '/', '?' or '#', or to the end, so
        // pathStart marks where the path begins. If url has no "://", indexOf gives -1 and the
        // scan starts at index 2.
        int pathStart = url.indexOf("://") + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        return server.replaceAll("/+$", "") + url.substring(pathStart);
    }

    /**
     * A new client is built on each call; the adapters receive whichever client the caller passes
     * in.
     */
    public static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The logging interceptor is added before the header interceptor, so as the outer
        // application interceptor it logs each request before the X-App headers are added.
        if (BaseApplication.getInstance().getSharedPrefsData().isDeveloperMode()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }

        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(15, TimeUnit.SECONDS);

        // Requests are immutable, so a copy is built with the app headers and passed on in place
        // of the original. addHeader appends, so a header the request already carries gets a
        // second value rather than being replaced.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builderTmp = request.newBuilder();
                RetrofitHeaders.addRequestHeaders(builderTmp);
                request = builderTmp.build();
                return chain.proceed(request);
            }
        });

        return builder.build();
    }


    /**
     * Every interface and every one of its addresses is scanned, and each site-local match
     * overwrites ip, so the last one found wins. If nothing matches or any exception is thrown,
     * the result is null.
     */
    public static String getIpAddress() {
        String ip = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addrs = networkInterface.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress address = addrs.nextElement();
                    if (address.isSiteLocalAddress()) {
                        ip = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;

    }

    /**
     * Error body from a server reply, made Parcelable so it can be passed in a Bundle or Intent.
     */
    public static class ServerErrorResponse implements Parcelable {

        public static Parcelable.Creator<NetworkingUtils.ServerErrorResponse> CREATOR = new Parcelable.Creator<ServerErrorResponse>() {
            @Override
            public ServerErrorResponse createFromParcel(Parcel source) {
                return new ServerErrorResponse(source);
            }

            @Override
            public ServerErrorResponse[] newArray(int size) {
                return new ServerErrorResponse[size];
            }
        };
        public Integer code;
        public String message;

        public String getMessage() {
            return message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The code is written as a boxed value, so a missing code stays null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, code then message, must match the read order in the Parcel
            // constructor, or the fields come back swapped or garbled.
            dest.writeValue(this.code);
            dest.writeString(this.message);
        }

        public ServerErrorResponse() {
        }

        private ServerErrorResponse(Parcel in) {
            // readValue returns the boxed value or null, matching writeValue, so a null code
            // survives the round trip.
            this.code = (Integer) in.readValue(Integer.class.getClassLoader());
            this.message = in.readString();
        }
    }
}
