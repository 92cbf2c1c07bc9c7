package com.welraria.papercloud.pen;

/**
 * 笔连接状态
 */
public enum ZBPenStateEnum {
    UnConnected,
    Connecting,
    Connected
}
