/*
 * Receives a request's lifecycle: preRequest before sending, then exactly one success or fail.
 */
package com.solrerel.voice.net.base;

import com.solrerel.voice.entity.base.BaseResultBean;

public interface NetCallback {

    void success(int code, String showMsg, String token, long sysTime,
            String data, BaseResultBean resultBean);

    void fail();

    void preRequest();
}
