package com.evvaren.reader.api.inter;

import com.evvaren.reader.api.bean.CardInfo;

/**
 * USB阅读机接口
 */
public interface IUsbReader {

    //设置timeout,单位毫秒
    void setTimeout(long ms);

    /**
     * Unlike open and close, this returns a flag rather than a return code.
     */
    boolean isSupport();

    /**
     * 打开设备
     * @return 返回码
     */
    int open();

    /**
     * 读身份证(身份证内容和照片)
     * @return 身份证内容和照片
     */
    CardInfo readIdCard();

    /**
     * 简版读卡,主要读卡号和卡种
     * @return 卡号和卡种
     */
    CardInfo readCardSimple();

    /**
     * 关闭设备
     * @return 返回码
     */
    int close();

}
