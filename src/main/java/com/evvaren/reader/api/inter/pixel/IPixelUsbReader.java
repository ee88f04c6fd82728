package com.evvaren.reader.api.inter.pixel;

import com.evvaren.reader.api.bean.PixelSerialNo;
import com.evvaren.reader.api.inter.IUsbReader;

/**
 * px系列的usb读卡机,用于添加特有的方法
 */
public interface IPixelUsbReader extends IUsbReader {

    /**
     * 读底码
     * @return 底码
     */
    PixelSerialNo readSerialNo();
}
