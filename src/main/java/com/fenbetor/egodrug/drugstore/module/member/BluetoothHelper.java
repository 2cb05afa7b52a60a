package com.fenbetor.egodrug.drugstore.module.member;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.clj.fastble.a_2;

import java.util.UUID;

public class BluetoothHelper {
    public BluetoothHelper(Context context) {
        a_2.a().a(((Activity) context).getApplication());
        a_2.a()
                .a(true)
                .a(1, 5000L)
                .a(5000);
    }

    public Boolean isBluetoothAvailable()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return false;
        else
            return a_2.a().k();
    }

    public Boolean isReady()
    {
        return a_2.a().l();
    }

    public void startScan(String serviceUUID)
    {
        UUID[] serviceUuids = { java.util.UUID.fromString(serviceUUID) };
        com.clj.fastble.b.b scanRuleConfig = new com.clj.fastble.b.b.a()
                .a(serviceUuids)  //只扫描指定的服务的设备，可选
                .a(false)
                .a(10000L)
                .a();
        a_2.a().a(scanRuleConfig);

    }
}
