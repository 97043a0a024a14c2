package com.zenririx.android.minutapominute;

import java.io.IOException;

/**
 * What a service posts to the screens: either ok, or a failure, which is an exception or a server
 * error that Gson reads from the reply body ({"status":"error","error":"<id>","message":"..."}).
 * Gson creates some subclasses without running their constructors, so nothing here relies on them.
 */
public class BaseResponse {

    private static final String STATUS_OK = "ok";
    private static final String ERROR_UNEXISTING_TAG = "tag_not_found";

    protected String status;
    protected String error;
    protected String message;

    private transient Exception exception;

    public BaseResponse() {
    }

    public BaseResponse(Exception exception) {
        this.exception = exception;
    }

    public void setStatusOk() {
        status = STATUS_OK;
    }

    public boolean isOk() {
        return STATUS_OK.equals(status);
    }

    public boolean isNetworkError() {
        return isNetworkError(exception);
    }

    /**
     * No connection, an unknown host or a timeout all reach the app as an IOException.
     */
    public static boolean isNetworkError(Exception e) {
        return e instanceof IOException;
    }

    /**
     * The server's message, else the message of the exception; null when there is neither.
     */
    public String getErrorMessage() {
        if (message == null && exception != null) {
            return exception.getMessage();
        }
        return message;
    }

    public boolean isUnExistingTag() {
        return ERROR_UNEXISTING_TAG.equals(error);
    }

    public void showNetworkError(BaseActivity activity) {
        activity.showNetworkErrorView(isNetworkError() ? null : getErrorMessage());
    }
}
