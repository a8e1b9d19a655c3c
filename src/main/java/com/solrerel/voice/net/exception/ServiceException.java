package com.solrerel.voice.net.exception;

/**
 * A request refused before it is sent (a form field empty or malformed); code tells which check
 * failed and msg is the text shown to the user.
 */
public class ServiceException extends RuntimeException {

    private final int code;
    private final String msg;

    public ServiceException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
