package com.welraria.papercloud.pen;

/**
 * 笔事件类型
 */
public enum ZBPenEventEnum {
    onStartConnect,
    onConnectSuccess,
    onConnectFailed,
    onDisConnected,
    onBatteryChanged,
    onPointWrite
}
