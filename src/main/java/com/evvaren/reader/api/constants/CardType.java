package com.evvaren.reader.api.constants;

/**
 * 常用卡种 int 型标识
 */
public class CardType {

    // 内地居民身份证
    public static final int MAIN_LAND = 0x01;
    // 港澳台居住证
    public static final int GANG_AO_TAI = 0x02;
    // 外国人永久居留证
    public static final int FOREIGN = 0x04;

}
