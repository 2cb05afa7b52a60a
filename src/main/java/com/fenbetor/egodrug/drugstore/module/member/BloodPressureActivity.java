/*
 * Runs a Bluetooth LE blood pressure session on top of the glucometer screen, swapping fragments
 * in one container as the device moves from unconnected to connected, then measuring, then a
 * result. Once Bluetooth is present and on, scanAndConnect scans and connects through BleManager
 * and subscribes to notifications on one characteristic. Each notified frame goes to handleData,
 * which tells frame kinds apart by their length and third byte. An error frame shows a note,
 * pressure frames switch to the measuring view, and a final frame is decoded into high, low and
 * rate values, graded by getStage and getDescription, and passed to the result fragment.
 * isStopped, set in onResume and onStop, decides whether scans and lost connections are retried.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.fenbetor.egodrug.drugstore.R;

/**
 * 血压计
 */
public class BloodPressureActivity extends GlucometerActivity {
    /**
     * Null until the first onResume; the Boolean.TRUE.equals check in onScanFinished treats that
     * null as not stopped.
     */
    private Boolean isStopped;
    /**
     * Holds the last frame that the error and result paths handled; the check compares array
     * identity, not content.
     */
    private byte[] lastData;

    /**
     * Launches this screen with the member id and store id as long extras.
     */
    public static void start2(Context context, long shopMemberId, long drugStoreInfoId) {
        Intent intent = new Intent(context, BloodPressureActivity.class);
        intent.putExtra("shopMemberId", shopMemberId);
        intent.putExtra("drugStoreInfoId", drugStoreInfoId);
        context.startActivity(intent);
    }

    @Override
    protected void initFragment() {
        setBarTitle("血压记录");

        // 初始化连接血压仪
        FragmentManager fm = getSupportFragmentManager();
        // The connect fragment is added with the tag "connect" only when the container is empty;
        // checkBluetoothState and onDisConnected look it up by that tag.
        Fragment current = fm.findFragmentById(R.id.fragmentContainer);
        GlucometerConnectFragment fragment = current instanceof GlucometerConnectFragment ? (GlucometerConnectFragment) current : null;

        // 若已经有该Fragment,则直接使用,否则新建一个
        if (current == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = new GlucometerConnectFragment();
            Bundle bundle = new Bundle();
            // Every fragment this activity creates gets isbptype set to true in its arguments.
            bundle.putBoolean("isbptype", true);
            fragment.setArguments(bundle);
            ft.add(R.id.fragmentContainer, fragment, "connect");
            // commitAllowingStateLoss lets the transaction go through even after the state has
            // been saved, at the cost of the change being lost if that state is restored.
            ft.commitAllowingStateLoss();
        }

        requestLocationPermission();
        bluetoothHelper = new BluetoothHelper(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void checkBluetoothState() {
        // There are three cases: if the helper reports Bluetooth unavailable, the connect fragment
        // shows a hint; if Bluetooth is not ready, the user is asked to turn it on with request
        // code 1, which onActivityResult handles; otherwise scanning starts at once.
        if (!bluetoothHelper.isBluetoothAvailable()) {
            FragmentManager fm = getSupportFragmentManager();
            GlucometerConnectFragment fragment = (GlucometerConnectFragment) fm.findFragmentByTag("connect");
            fragment.showBleHint();
        } else if (!bluetoothHelper.isReady()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            // Starts the helper's scan with the UUID that is later used as the notify service,
            // then runs BleManager's combined scan and connect; onActivityResult runs the same
            // pair.
            bluetoothHelper.startScan("0000fff0-0000-1000-8000-00805f9b34fb");
            // 扫描,连接设备
            scanAndConnect();
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_bloodpressure);
        // Both rows share clickListener2, which branches on the view id.
        findViewById(R.id.ll_history_recrod).setOnClickListener(clickListener2);
        findViewById(R.id.ll_add_record).setOnClickListener(clickListener2);
    }

    /**
     * 扫描,连接设备
     */
    @Override
    protected void scanAndConnect() {
        // Several callbacks below call scanAndConnect again, so scanning repeats after an empty
        // scan, a disconnect or a failure with code 100.
        BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {

            @Override
            public void onStartConnect() {

            }

            @Override
            public void onScanFinished(BleDevice bleDevice) {
                // A scan that finishes with no device starts again at once unless the screen has
                // stopped.
                if (bleDevice == null && !Boolean.TRUE.equals(isStopped)) {
                    scanAndConnect();
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // On connection, subscribes to notifications on the second UUID within the first;
                // every changed value is passed to handleData.
                BleManager.getInstance().notify(bleDevice, "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff4-0000-1000-8000-00805f9b34fb", new BleNotifyCallback() {
                    @Override
                    public void onNotifyFailure(BleException exception) {
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        handleData(data);
                    }

                    @Override
                    public void onNotifySuccess() {
                        // The fragment swap is posted with runOnUiThread so the replace runs on
                        // the main thread, whatever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 已经连接设备
                                FragmentManager fm = getSupportFragmentManager();
                                GlucometerConnectedFragment fragment = new GlucometerConnectedFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("note", "准备好开始测量吧");
                                bundle.putBoolean("isbptype", true);
                                fragment.setArguments(bundle);
                                FragmentTransaction ft = fm.beginTransaction();
                                // The tag "connected" lets handleData find this fragment later and
                                // update its status instead of creating another one.
                                ft.replace(R.id.fragmentContainer, fragment,
                                        "connected");
                                ft.commitAllowingStateLoss();
                            }
                        });
                    }
                });
            }

            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Log.i("scan device", String.valueOf(bleDevice.getName()));
            }

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // While the activity is alive, the connect fragment is put back if none tagged
                // "connect" exists; isDestroyed needs API 17, which the TargetApi annotation
                // matches.
                if (!isDestroyed()) {
                    // 连接断开,提示用户
                    FragmentManager fm = getSupportFragmentManager();
                    GlucometerConnectFragment fragment = (GlucometerConnectFragment) fm.findFragmentByTag("connect");
                    if (fragment == null) {
                        FragmentTransaction ft = fm.beginTransaction();
                        fragment = new GlucometerConnectFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isbptype", true);
                        fragment.setArguments(bundle);
                        ft.replace(R.id.fragmentContainer, fragment, "connect");
                        ft.commitAllowingStateLoss();
                    }
                }
                // 若意外断开连接,直接重新连接
                if (!isStopped) {
                    scanAndConnect();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.i("连接失败", exception.toString());
                // 若连接失败,直接重新扫描
                if (exception.getCode() == 100) {
                    BleManager.getInstance().cancelScan();
                    scanAndConnect();
                }
            }
        });
    }

    /**
     * 处理血压仪返回数据
     *
     * @param data
     */
    private void handleData(byte[] data) {
        // 处理返回状态数据
        if (data.length == 6 && data[2] == 0x04) {
            // A 6-byte frame whose third byte is 0x04 is treated as an error report: measuring
            // ends, and data[5] picks the note for codes 1 through 7, while any other code leaves
            // the note empty.
            measuring = false;
            String note = "";
            switch (data[5]) {
                case 1:
                    note = "7S内打气不上30mmHg(气袋没绑好)";
                    break;
                case 2:
                    note = "气袋压力超过295mmHg超压保护";
                    break;
                case 3:
                    note = "测量不到有效的脉搏";
                    break;
                case 4:
                    note = "干预过多（测量中移动、说话等）";
                    break;
                case 5:
                    note = "测量结果数值有误";
                    break;
                case 6:
                    note = "电池低电压";
                    break;
                case 7:
                    note = "EEPROM有误";
                    break;
            }
            Log.i("测量错误", note);
            // 直接显示提示,重新测量
            if (lastData == data) {
                return;
            } else {
                lastData = data;
            }
            // If no fragment tagged "connected" is present, for example while "measuring" is
            // showing, a new one is created with the note in its arguments; otherwise the existing
            // fragment just gets setStatus(note).
            FragmentManager fm = getSupportFragmentManager();
            GlucometerConnectedFragment fragment = (GlucometerConnectedFragment) fm.findFragmentByTag("connected");
            if (fragment == null) {
                fragment = new GlucometerConnectedFragment();
                Bundle bundle = new Bundle();
                bundle.putString("note", note);
                bundle.putBoolean("isbptype", true);
                fragment.setArguments(bundle);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragmentContainer, fragment, "connected");
                ft.commitAllowingStateLoss();
            } else {
                fragment.setStatus(note);
            }
        } else if (data.length == 7 && data[2] == 0x05) {
            // 数据实时查询,返回血压仪当前气压
            if (!measuring) {
                // Only the first pressure frame of a measurement swaps in the "measuring"
                // fragment; the measuring flag set below stops later frames from doing it again
                // and also lets the length-10 result frame through.
                FragmentManager fm = getSupportFragmentManager();
                GlucometerMeasureFragment fragment = (GlucometerMeasureFragment) fm.findFragmentByTag("measuring");
                if (fragment == null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    fragment = new GlucometerMeasureFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isbptype", true);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.fragmentContainer, fragment, "measuring");
                    ft.commitAllowingStateLoss();
                }
            }
            measuring = true;
            byte pressure = (byte) (((data[5] & 0xff) & 0x0f) * 256 + (data[6] & 0xff));
        } else if (data.length == 10 && data[2] == 0x08 && measuring) {
            // 实时测量过程中反馈结束标记位,返回血压最终结果
            if (lastData == data) {
                return;
            } else {
                lastData = data;
            }
            // Clearing measuring means any further length-10 frame is ignored until a new pressure
            // frame sets measuring again.
            measuring = false;
            // 血压仪
            int high = ((data[5] & 0xff) & 0x7F) * 256 + (data[6] & 0xff),
                    low = data[7] * 256 + (data[8] & 0xff),
                    rate = data[9] & 0xff;
            // high is data[5] with its top bit masked off, times 256, plus data[6]: data[5]=0x81
            // and data[6]=0x02 give 1*256+2=258; low with data[7]=0 and data[8]=0x50 is 80; rate
            // is data[9] read unsigned, so 0xFF gives 255.
            int stage = getStage(high, low);

            // 获取血压等级说明
            String desc = getDescription(stage);

            // 获取结果Fragment
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // A new result fragment always replaces the container, carrying the decoded values,
            // the grade, the description and both ids.
            BloodPressureResultFragment fragment = new BloodPressureResultFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("high", high);
            bundle.putInt("low", low);
            bundle.putInt("rate", rate);
            bundle.putInt("stage", stage);
            bundle.putString("desc", desc);
            bundle.putLong("shopMemberId", shopMemberId);
            bundle.putLong("drugStoreInfoId", drugStoreInfoId);
            fragment.setArguments(bundle);
            ft.replace(R.id.fragmentContainer, fragment, "result");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 血压范围
     * 1. 最适合：90-120，60-80
     * 2. 正常：120-130，80-85
     * 3. 正常偏高：130-139，85-89
     * 4. 轻度偏高：140-159，90-99
     * 5. 中度偏高：160-179，100-109
     * 6. 严重偏高：180以上，110以上
     */
    private byte getStage(int high, int low) {
        // Checks run from the highest grade down and each one uses OR, so the worse value decides:
        // high 135 and low 82 fail the 180/110, 160/100 and 140/90 tests and meet high >= 130,
        // giving 3; high 115 and low 85 also give 3, through low >= 85.
        if (high >= 180 || low >= 110) {
            return 6;
        } else if (high >= 160 || low >= 100) {
            return 5;
        } else if (high >= 140 || low >= 90) {
            return 4;
        } else if (high >= 130 || low >= 85) {
            return 3;
        } else if (high >= 120 || low >= 80) {
            return 2;
        } else if (high >= 90 && low >= 60) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 获取血压范围对应标准描述
     */
    private String getDescription(int stage) {
        String desc;
        // Grade 0 and any value outside 1 to 6 both get the invalid-value text.
        switch (stage) {
            case 0:
                desc = "无效血压值";
                break;
            case 1:
                desc = "最适合血压:你的血压处于非常理想的状态，继续保持健康的生活习惯。";
                break;
            case 2:
                desc = "正常血压:保持有规律的体力活动，改变久坐不动的生活方式；注意低盐低脂清淡饮食，合理的作息时间；保持良好的情绪，减少烦恼心绪，乐观。";
                break;
            case 3:
                desc = "正常偏高血压:保持有规律的体力活动，改变久坐不动的生活方式；注意低盐低脂清淡饮食，合理的作息时间；保持良好的情绪，减少烦恼心绪，乐观。";
                break;
            case 4:
                desc = "轻度偏高血压:如果没有什么不适症状，可以不用药物，注意改善生活习惯即可。饮食清淡少盐，避免辛辣刺激性的食物，多吃新鲜的蔬菜水果，避免情绪激动，戒烟酒，适当锻炼，多休息。每天定时监测血压，注意观察血压的变化，随时就医。";
                break;
            case 5:
                desc = "中度偏高血压:低盐饮食，低脂肪饮食。禁烟酒，避免情绪激动。在医生的指导下选择服用降压药。并每天定时监测血压的情况。";
                break;
            case 6:
                desc = "严重高血压:低盐饮食，低脂肪饮食。禁烟酒，避免情绪激动。在医生的指导下选择服用降压药。并每天定时监测血压的情况。";
                break;
            default:
                desc = "无效血压值";
                break;
        }
        return desc;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the enable-Bluetooth request from checkBluetoothState; only RESULT_OK
        // starts scanning, so if the user refuses, nothing is started.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            bluetoothHelper.startScan("0000fff0-0000-1000-8000-00805f9b34fb");
            // 扫描,连接设备
            scanAndConnect();
        }
    }

    private View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The history row opens the record list for this member and store; the add row opens
            // the add-record screen, passing 101 and null along with both ids.
            if(v.getId() == R.id.ll_history_recrod){
                  MemberBPRecordActivity.start(context,BloodPressureActivity.this.shopMemberId,BloodPressureActivity.this.drugStoreInfoId);
            }else if(v.getId() ==  R.id.ll_add_record){
                  MemberAddBloodPressureActivity.start(context,101,null,shopMemberId,drugStoreInfoId);
            }
        }
    };
}
