package com.welraria.papercloud.pen;

/**
 * 一次笔事件：类型和参数。参数：onConnectSuccess 为 Object[]{笔名, Mac}；onBatteryChanged 为
 * String[]{笔名, 电量}；onPointWrite 为 Object[]{页地址, ZBStrokePoint, MotionEvent 动作}；
 * onStartConnect、onConnectFailed、onDisConnected 为 Object[]{笔名}。
 */
public class ZBPenEventObject {
    private ZBPenEventEnum penEventEnum;
    private Object eventParams;

    public ZBPenEventObject(ZBPenEventEnum penEventEnum, Object eventParams) {
        this.penEventEnum = penEventEnum;
        this.eventParams = eventParams;
    }

    public ZBPenEventEnum getPenEventEnum() {
        return penEventEnum;
    }

    public Object getEventParams() {
        return eventParams;
    }
}
