package com.lorretra.sdk_mrd2019.send;

import java.util.Collections;
import java.util.List;

/**
 * The frames of one command: most commands are one frame (datas), a push may take several
 * (dataList, in sending order).
 */
public class MrdSendRequest {
    private final List<byte[]> dataList;

    public MrdSendRequest(byte[] datas) {
        this(Collections.singletonList(datas));
    }

    public MrdSendRequest(List<byte[]> dataList) {
        this.dataList = dataList;
    }

    public byte[] getDatas() {
        return dataList.get(0);
    }

    public List<byte[]> getDataList() {
        return dataList;
    }
}
