/*
 * Builds a two-slot table once, when the class loads. After ProtocolCodes.load(), slot 0 becomes 1
 * and slot 1 becomes 2 only if the matching ProtocolCodes field resolves at run time; otherwise
 * the slot stays 0.
 */
package com.evvaren.reader.usb;

import com.evvaren.reader.cardreader.pixel.ProtocolCodes;

/**
 * 命令类型的映射类
 */
final class CommandSwitchMap {

    final static int[] commandMap;

    static {
        ProtocolCodes.load();
        commandMap = new int[2];
        try {
            // 访问字段以检查其是否存在
            int code = ProtocolCodes.protocolFrameCode;
            commandMap[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            int code = ProtocolCodes.commandFrameCode;
            commandMap[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
