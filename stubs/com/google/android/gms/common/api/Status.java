/*
 * Stand-in for Google Play services (not rebuilt): the status a PendingResult hands on.
 */
package com.google.android.gms.common.api;

public class Status {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
