package com.tstudy.blepenlib;

import com.tstudy.blepenlib.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pen SDK (com.tstudy.blepenlib), written from what ZBPenManager needs of it, not
 * from the maker's SDK. It is a device driver with no radio behind it: it scans, connects and
 * disconnects a pen by name, reports the battery and delivers dots to the callbacks, and what a real
 * pen would send is fed to it by a run or a test through the calls at the bottom:
 * addPen(name, mac) makes a pen appear in range, setBattery(percent) sets the pen's battery,
 * writeDot(pageAddress, x, y, dotType) writes a dot on paper, failNextConnect() makes the next
 * connect fail. A connect runs on the driver's own thread: it looks for the pen for up to SCAN_TIME
 * and then takes CONNECT_TIME to link, as a radio does; the other callbacks run on the thread of the
 * call that caused them.
 */
public class BlePenManager {
    public static final int DOT_DOWN = 0;
    public static final int DOT_MOVE = 1;
    public static final int DOT_UP = 2;
    private static final long SCAN_TIME = 10000;
    private static final long CONNECT_TIME = 1000;

    public interface ScanCallback {
        void onScanFound(BleDevice device);
    }

    public interface PenCallback {
        void onConnected(BleDevice device);

        void onConnectFailed(String penName);

        void onDisconnected(BleDevice device);

        void onBattery(BleDevice device, int battery);

        /**
         * x and y in stroke units; dotType is DOT_DOWN, DOT_MOVE or DOT_UP.
         */
        void onDot(String pageAddress, int x, int y, int dotType);
    }

    private static final BlePenManager instance = new BlePenManager();
    private final List<BleDevice> pens = new ArrayList<>();
    private PenCallback penCallback;
    private ScanCallback scanCallback;
    private BleDevice connectedDevice;
    private int battery = 100;
    private boolean failNextConnect = false;

    public static BlePenManager getInstance() {
        return instance;
    }

    public synchronized void init(PenCallback callback) {
        penCallback = callback;
    }

    /**
     * Reports the pens in range now, then each pen that appears until stopScan.
     */
    public synchronized void scan(ScanCallback callback) {
        scanCallback = callback;
        for (BleDevice pen : pens) {
            callback.onScanFound(pen);
        }
    }

    public synchronized void stopScan() {
        scanCallback = null;
    }

    /**
     * Connects to the pen with this name once it is in range (failing after SCAN_TIME without it).
     * One pen at a time: a connected pen is dropped first; the pen already connected answers at
     * once. After connecting, the pen reports its battery.
     */
    public synchronized void connect(String penName) {
        if (connectedDevice != null && connectedDevice.getName().equals(penName)) {
            penCallback.onConnected(connectedDevice);
            penCallback.onBattery(connectedDevice, battery);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (long waited = 0; findPen(penName) == null && waited < SCAN_TIME; waited += 100) {
                        Thread.sleep(100);
                    }
                    Thread.sleep(CONNECT_TIME);
                } catch (InterruptedException e) {
                    return;
                }
                finishConnect(penName);
            }
        }).start();
    }

    private synchronized BleDevice findPen(String penName) {
        for (BleDevice pen : pens) {
            if (pen.getName().equals(penName)) {
                return pen;
            }
        }
        return null;
    }

    private synchronized void finishConnect(String penName) {
        disconnect();
        BleDevice device = findPen(penName);
        if (device == null || failNextConnect) {
            failNextConnect = false;
            penCallback.onConnectFailed(penName);
            return;
        }
        connectedDevice = device;
        penCallback.onConnected(device);
        penCallback.onBattery(device, battery);
    }

    public synchronized void disconnect() {
        if (connectedDevice != null) {
            BleDevice device = connectedDevice;
            connectedDevice = null;
            penCallback.onDisconnected(device);
        }
    }

    // What the pen does, fed by a run or a test.

    public synchronized BleDevice addPen(String name, String mac) {
        BleDevice device = new BleDevice(name, mac);
        pens.add(device);
        if (scanCallback != null) {
            scanCallback.onScanFound(device);
        }
        return device;
    }

    public synchronized void setBattery(int percent) {
        battery = percent;
        if (connectedDevice != null) {
            penCallback.onBattery(connectedDevice, percent);
        }
    }

    public synchronized void writeDot(String pageAddress, int x, int y, int dotType) {
        if (connectedDevice != null) {
            penCallback.onDot(pageAddress, x, y, dotType);
        }
    }

    public synchronized void failNextConnect() {
        failNextConnect = true;
    }
}
