// Stand-in for the FastBle library (com.clj.fastble): the Bluetooth LE manager. No radio is
// reached here: a scan finds only the simulated meters that a run or test registered with
// addSimulatedDevice, a connection to one always succeeds, and notify() hands the frames queued
// with addSimulatedFrame to the app's BleNotifyCallback, in the order they were queued, once the
// app has subscribed to their characteristic. All callbacks come on the main thread, as in the
// library.
package com.clj.fastble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    /** A meter set up by a run or test: what it advertises and the frames it will notify. */
    private static class SimulatedDevice {
        final BleDevice device;
        final String serviceUuid;
        final LinkedList<Object[]> frames = new LinkedList<>(); // {characteristic uuid, byte[]}

        SimulatedDevice(String name, String mac, String serviceUuid) {
            this.device = new BleDevice(name, mac);
            this.serviceUuid = serviceUuid.toLowerCase();
        }
    }

    /** A connected meter and the app's subscriptions to its characteristics. */
    private static class Connection {
        final SimulatedDevice meter;
        final BleScanAndConnectCallback callback;
        final Map<String, BleNotifyCallback> subscriptions = new HashMap<>();

        Connection(SimulatedDevice meter, BleScanAndConnectCallback callback) {
            this.meter = meter;
            this.callback = callback;
        }
    }

    private static final BleManager INSTANCE = new BleManager();
    private static final Map<String, SimulatedDevice> SIMULATED = new LinkedHashMap<>();

    private Handler handler;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanAndConnectCallback scanCallback;
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            finishScan(null);
        }
    };
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Makes a meter with this name and address, advertising this service, reachable by scans. */
    public static synchronized void addSimulatedDevice(String name, String mac, String serviceUuid) {
        SIMULATED.put(mac, new SimulatedDevice(name, mac, serviceUuid));
        INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                INSTANCE.lookForDevice();
            }
        });
    }

    /** Queues a frame that the meter with this address will notify on this characteristic. */
    public static synchronized void addSimulatedFrame(String mac, String characteristicUuid, byte[] frame) {
        SimulatedDevice meter = SIMULATED.get(mac);
        if (meter == null) {
            throw new IllegalArgumentException("no simulated device " + mac);
        }
        meter.frames.add(new Object[]{characteristicUuid.toLowerCase(), frame});
        INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                INSTANCE.deliverFrames();
            }
        });
    }

    /** Forgets every simulated meter. */
    public static synchronized void clearSimulatedDevices() {
        SIMULATED.clear();
    }

    public void init(Application app) {
        // callbacks go to the application's main thread
        if (handler == null || handler.getLooper() != app.getMainLooper()) {
            handler = new Handler(app.getMainLooper());
        }
    }

    public BleManager enableLog(boolean enable) {
        // The flag is ignored here. The library switches its log output with it.
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        // connections to a simulated meter do not fail, so there is nothing to retry
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        // operations on a simulated meter answer at once
        return this;
    }

    /** Bluetooth LE is what the simulated meters speak. */
    public boolean isSupportBle() {
        // Always true here, while the library checks whether the device supports Bluetooth LE.
        return true;
    }

    /** The simulated radio is always on. */
    public boolean isBlueEnable() {
        // Always true here, while the library asks whether the Bluetooth adapter is switched on.
        return true;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scanAndConnect(final BleScanAndConnectCallback callback) {
        if (scanState == BleScanState.STATE_SCANNING) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted(false);
                }
            });
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = callback;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
                lookForDevice();
            }
        });
        handler().postDelayed(scanTimeout, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (scanState == BleScanState.STATE_SCANNING) {
            post(new Runnable() {
                @Override
                public void run() {
                    finishScan(null);
                }
            });
        }
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        final Connection connection = connections.get(bleDevice.getMac());
        if (connection == null) {
            failNotify(callback, "This device not connect!");
            return;
        }
        if (!connection.meter.serviceUuid.equalsIgnoreCase(serviceUuid)) {
            failNotify(callback, "this characteristic not support notify!");
            return;
        }
        connection.subscriptions.put(notifyUuid.toLowerCase(), callback);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onNotifySuccess();
            }
        });
        deliverFrames();
    }

    public void disconnectAllDevice() {
        List<Connection> closed = new ArrayList<>(connections.values());
        connections.clear();
        for (final Connection connection : closed) {
            post(new Runnable() {
                @Override
                public void run() {
                    connection.callback.onDisConnected(true, connection.meter.device, null, 0);
                }
            });
        }
    }

    /** Drops the scan, the connections and every callback still pending. */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
        connections.clear();
    }

    private void lookForDevice() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        SimulatedDevice found = null;
        synchronized (BleManager.class) {
            for (SimulatedDevice meter : SIMULATED.values()) {
                if (!connections.containsKey(meter.device.getMac()) && matchesRule(meter)) {
                    found = meter;
                    break;
                }
            }
        }
        if (found != null) {
            scanCallback.onScanning(found.device);
            finishScan(found);
        }
    }

    private boolean matchesRule(SimulatedDevice meter) {
        UUID[] uuids = scanRule.getServiceUuids();
        if (uuids == null || uuids.length == 0) {
            return true;
        }
        for (UUID uuid : uuids) {
            if (uuid.toString().equalsIgnoreCase(meter.serviceUuid)) {
                return true;
            }
        }
        return false;
    }

    private void finishScan(SimulatedDevice found) {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        handler().removeCallbacks(scanTimeout);
        scanState = BleScanState.STATE_IDLE;
        BleScanAndConnectCallback callback = scanCallback;
        scanCallback = null;
        callback.onScanFinished(found == null ? null : found.device);
        if (found != null) {
            callback.onStartConnect();
            connections.put(found.device.getMac(), new Connection(found, callback));
            callback.onConnectSuccess(found.device, null, 0);
        }
    }

    private void deliverFrames() {
        for (Connection connection : connections.values()) {
            synchronized (BleManager.class) {
                LinkedList<Object[]> frames = connection.meter.frames;
                while (!frames.isEmpty()) {
                    final BleNotifyCallback target = connection.subscriptions.get((String) frames.peek()[0]);
                    if (target == null) {
                        // the next frame's characteristic is not subscribed yet: keep the order
                        break;
                    }
                    final byte[] frame = (byte[]) frames.poll()[1];
                    post(new Runnable() {
                        @Override
                        public void run() {
                            target.onCharacteristicChanged(frame);
                        }
                    });
                }
            }
        }
    }

    private void failNotify(final BleNotifyCallback callback, final String description) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, description));
            }
        });
    }

    private Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(Runnable r) {
        handler().post(r);
    }
}
