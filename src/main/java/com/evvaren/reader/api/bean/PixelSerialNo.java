/*
 * Serializable value pair filled by a px reader's serial-number read: the serial as text plus the
 * status word that came with it, with no checks in its setters.
 */
package com.evvaren.reader.api.bean;

import java.io.Serializable;

/**
 * 简要描述：px系列读卡器底码
 */
public class PixelSerialNo implements Serializable {

    private String serialNo;//底码，大写十六进制
    private int status;//状态字

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
