/*
 * Retrofit interface for the authentication and account endpoints: password, magic-link and Google
 * sign-in, account creation, token check and subscription loading. Retrofit builds the
 * implementation and resolves each relative path against its configured base URL. Each method
 * returns an unexecuted Call, so callers choose between execute() and enqueue(). Every endpoint
 * sends a "source" value naming the client.
 */
package com.zenririx.android.minutapominute.callers.auth;

import com.zenririx.android.minutapominute.services.auth.CheckTokenService;
import com.zenririx.android.minutapominute.services.newauth.auth.GoogleLoginService;
import com.zenririx.android.minutapominute.services.newauth.auth.LoginWithPassService;
import com.zenririx.android.minutapominute.services.newauth.auth.MagicLinkLoginService;
import com.zenririx.android.minutapominute.services.newauth.auth.SendMagicLinkService;
import com.zenririx.android.minutapominute.services.newauth.auth.SubscriptionsResponse;
import com.zenririx.android.minutapominute.services.newauth.auth.UserCreateService;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthServiceCaller {

    @FormUrlEncoded
    @POST("api/v1/users/login/")
    Call<LoginWithPassService.LoginResponse> login(@Field("device_token") String deviceToken,
                                                   @Field("email") String email,
                                                   @Field("password") String password,
                                                   @Field("source") String source);

    /**
     * Unlike login, account creation carries the credential in the Authorization header and sends
     * no password field.
     */
    @FormUrlEncoded
    @POST("api/v1/users/create/")
    Call<UserCreateService.UserCreateResponse> createUser(@Header("Authorization") String header,
                                                          @Field("device_token") String deviceToken,
                                                          @Field("email") String email,
                                                          @Field("source") String source);

    /**
     * The same token goes out twice, once as a form field and once in the URL query, so callers
     * supply it in both parameters.
     */
    @FormUrlEncoded
    @POST("api/v1/users/autologin-token-login")
    Call<MagicLinkLoginService.MagicLinkLoginResponse> loginWithMagicLinkToken(@Field("autologin_token") String magicLinkToken,
                                                                               @Query("autologin_token") String magicLinkTokenQuery,
                                                                           @Field("device_token") String deviceToken,
                                                                           @Field("source") String source);

    @POST("api/v1/user/info/")
    Call<CheckTokenService.CheckTokenResponse> checkToken(@Header("Authorization") String header,
                                                     @Body String null_body);

    /**
     * GET on a v3 path, unlike the v1 endpoints here, with source sent as a query parameter.
     */
    @GET("api/v3/users/subscriptions")
    Call<SubscriptionsResponse> loadSubscriptions(@Header("Authorization") String header,
                                                  @Query("source") String source);

    /**
     * The boolean field is sent as its text form, "true" or "false".
     */
    @FormUrlEncoded
    @POST("api/v1/users/google-token-sign-in")
    Call<GoogleLoginService.GoogleLoginResponse> loginWithGoogle(@Field("device_token") String deviceToken,
                                                                 @Field("id_token") String idToken,
                                                                 @Field("gsi_auth_code") String authCode,
                                                                 @Field("create_access_token") boolean createAcessToken,
                                                                 @Field("source") String source);

    /**
     * Requests a sign-in link for the given email; no device token is sent.
     */
    @FormUrlEncoded
    @POST("api/v1/magic-link/send")
    Call<SendMagicLinkService.SendMagicLinkResponse> sendMagicLink(@Field("email") String email,
                                                                   @Field("source") String source);
}
