/*
 * Wraps the FastBle BleManager singleton: the constructor initializes and configures it with the
 * host Activity's Application, and the other methods ask about Bluetooth support and whether it is
 * enabled, or set up a scan rule filtered to one service.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.clj.fastble.BleManager;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.UUID;

public class BluetoothHelper {
    public BluetoothHelper(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        BleManager.getInstance().init(((Activity) context).getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000L)
                .setOperateTimeout(5000);
    }

    public Boolean isBluetoothAvailable()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter reports false before BleManager is asked about BLE
        // support.
        if (bluetoothAdapter == null)
            return false;
        else
            return BleManager.getInstance().isSupportBle();
    }

    public Boolean isReady()
    {
        return BleManager.getInstance().isBlueEnable();
    }

    public void startScan(String serviceUUID)
    {
        UUID[] serviceUuids = { java.util.UUID.fromString(serviceUUID) };
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuids)  //只扫描指定的服务的设备，可选
                .setAutoConnect(false)
                .setScanTimeOut(10000L)
                .build();
        // Only registers the rule with the manager; no scan is started here.
        BleManager.getInstance().initScanRule(scanRuleConfig);

    }
}
