// Stand-in for the Qiniu upload SDK (com.qiniu.android): the outcome of one upload.
package com.qiniu.android.http;

public final class ResponseInfo {

    public static final int NetworkError = -1;
    public static final int InvalidToken = -5;
    public static final int FileError = -3;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "status " + statusCode + (error == null ? "" : ", " + error);
    }
}
