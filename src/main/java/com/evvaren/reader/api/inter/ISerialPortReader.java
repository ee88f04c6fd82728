package com.evvaren.reader.api.inter;

import com.evvaren.reader.api.bean.CardInfo;

/**
 * 串口阅读机接口
 */
public interface ISerialPortReader {

    //设置timeout,单位毫秒
    void setTimeout(long ms);

    /**
     * 获取所有设备
     * @return 所有设备
     */
    String[] getAllDevices();

    /**
     * 获取所有设备的路径
     * @return 所有设备的路径
     */
    String[] getAllDevicesPath();

    /**
     * 打开指定路径下的设备
     * @param devicePath 路径
     * @return 返回码
     */
    int open(String devicePath);

    /**
     * 关闭设备
     * @return 返回码
     */
    int close();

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

}
