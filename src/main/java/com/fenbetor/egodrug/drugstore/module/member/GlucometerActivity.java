/*
 * Runs the screen that finds a Bluetooth LE glucometer, subscribes to its notifications and turns
 * each incoming packet into the fragment shown in fragmentContainer. Startup order matters:
 * onCreate sets the layout, adds the connect fragment, asks for location permission and builds the
 * helper, and then onResume checks Bluetooth and starts the scan. After a connection, two
 * notifications are enabled one after the other, and both feed handleData. handleData swaps
 * between the connected, measuring and result fragments. The fields measuring, lastData, timer and
 * stopped are shared between the BLE callbacks, the timeout task and the lifecycle methods.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 血糖仪连接界面
 */
public class GlucometerActivity extends BaseActivity {

    /**
     * Set when a status packet with 0xc6 at index 2 starts a measurement, and cleared when a
     * 15-byte result is accepted. While it is false, handleData ignores 15-byte packets, so only
     * one result is taken per measurement.
     */
    protected Boolean measuring = false;

    protected BluetoothHelper bluetoothHelper;

    protected long shopMemberId, drugStoreInfoId;

    /**
     * Measurement timeout timer, created in handleData for each measurement. It is cancelled by a
     * result, by its own fifteenth tick or by onStop, and it is null when none is running.
     */
    private Timer timer;

    /**
     * True from onStop until the next onResume. onScanFinished checks it so that an empty scan
     * does not start another scan while the screen is hidden.
     */
    private boolean stopped;

    /**
     * Counts the timeout task's ticks. It is incremented on the Timer thread and reset to zero
     * just before each schedule.
     */
    private int timeoutCount;

    /**
     * The last packet that was acted on, checked before handling a mismatched-strip status or a
     * result.
     */
    private byte[] lastData;

    /**
     * Starts the screen with the member and store ids as extras; onCreate reads them back, using 0
     * when an extra is missing.
     */
    public static void start(Context activity, long shopMemberId, long drugStoreInfoId) {
        Intent intent = new Intent(activity, GlucometerActivity.class);
        intent.putExtra("shopMemberId", shopMemberId);
        intent.putExtra("drugStoreInfoId", drugStoreInfoId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids are only passed on: to the history and manual-entry screens and into the result
        // fragment's arguments.
        shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
        drugStoreInfoId = getIntent().getLongExtra("drugStoreInfoId", 0);

        // initViews must run first because it sets the layout that contains fragmentContainer,
        // which initFragment fills.
        initViews();
        initFragment();
    }

    protected void initFragment() {
        setTitleText("血糖记录");
        FragmentManager fm = getSupportFragmentManager();
        // After a recreate the fragment manager restores the existing fragment, so a new connect
        // fragment is added only when the container is empty. The "connect" tag lets
        // checkBluetoothState find it.
        Fragment f = fm.findFragmentById(R.id.fragmentContainer);
        if (f == null) {
            FragmentTransaction ft = fm.beginTransaction();
            f = new GlucometerConnectFragment();
            ft.add(R.id.fragmentContainer, f, "connect");
            ft.commitAllowingStateLoss();
        }

        requestLocationPermission();

        // The helper is built during onCreate, so it exists before onResume calls
        // checkBluetoothState.
        bluetoothHelper = new BluetoothHelper(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecking on every resume restarts the search after the screen returns, because onStop
        // disconnects every device.
        stopped = false;
        checkBluetoothState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling the timer drops a pending timeout prompt, and disconnecting ends
        // notifications. The flag stops onScanFinished from starting a new scan.
        stopped = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        BleManager.getInstance().disconnectAllDevice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A running scan is cancelled before the BleManager singleton is destroyed.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        BleManager.getInstance().destroy();

        bluetoothHelper = null;
    }

    protected void checkBluetoothState() {
        // There are three outcomes. With no Bluetooth available, the connect fragment shows its
        // hint. If the adapter is off, the system enable dialog opens with request code 1, which
        // onActivityResult handles. If it is ready, the helper scans for the service UUID and
        // scanAndConnect starts.
        if (!bluetoothHelper.isBluetoothAvailable()) {
            GlucometerConnectFragment f = (GlucometerConnectFragment) getSupportFragmentManager().findFragmentByTag("connect");
            f.showBleHint();
        } else {
            if (!bluetoothHelper.isReady()) {
                // 蓝牙未开启，请求用户开启
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 1);
            } else {
                bluetoothHelper.startScan("00001808-0000-1000-8000-00805f9b34fb");
                scanAndConnect();
            }
        }
    }

    protected void initViews() {
        setContentView(R.layout.activity_glucometer);

        findViewById(R.id.ll_history_recrod).setOnClickListener(clickListener);
        findViewById(R.id.ll_add_record).setOnClickListener(clickListener);
    }

    /**
     * Both rows pass the member and store ids on; the manual-entry screen is launched with request
     * code 101.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_history_recrod) {
                //跳转到血糖列表
                MemberSugarRecordActivity.start(context, shopMemberId, drugStoreInfoId);
            } else if (v.getId() == R.id.ll_add_record) {
                //手动录入
                MemberAddBloodSugarActivity.launch(context, 101, null, shopMemberId, drugStoreInfoId);
            }
        }
    };

    @TargetApi(23)
    public void requestLocationPermission() {
        // Runtime permission requests exist only from API 23. Both location permissions are
        // requested together with code 3, which onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //先判断有没有权限 ，没有就在这里进行权限的申请
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        3);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 3 is consumed here; any other code goes to the base class.
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Hands scanning and connecting to BleManager, and its callbacks drive each next step. The
     * search keeps restarting itself: after an empty scan while the screen is visible, and after a
     * connect failure with code 100. It continues until a device connects or onStop sets stopped.
     */
    protected void scanAndConnect() {
        BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Log.i("scan device", String.valueOf(bleDevice.getName()));
            }

            @Override
            public void onScanFinished(BleDevice bleDevice) {
                // A null device means the scan ended without a match.
                if (bleDevice == null && !stopped) {
                    scanAndConnect();
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Only the first notification is enabled here. subscribeMeasurement enables the
                // second one from this request's success callback, so the two enable requests run
                // one after another rather than at the same time.
                BleManager.getInstance().notify(bleDevice, "00001808-0000-1000-8000-00805f9b34fb", "00002a6d-0000-1000-8000-00805f9b34fb",
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                subscribeMeasurement(bleDevice);
                            }

                            @Override
                            @TargetApi(17)
                            public void onCharacteristicChanged(byte[] data) {
                                // Packets can still arrive after the activity is destroyed, and
                                // skipping them avoids fragment transactions on a dead activity.
                                // isDestroyed needs API 17, hence the annotation.
                                if (!GlucometerActivity.this.isDestroyed()) {
                                    handleData(data);
                                }
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                            }
                        });
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.i("连接失败", exception.toString());
                // Only exception code 100 restarts the search. Other failures are just logged, and
                // searching resumes at the next onResume.
                if (exception.getCode() == 100) {
                    BleManager.getInstance().cancelScan();
                    scanAndConnect();
                }
            }

            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            }
        });
    }

    /**
     * Enables the second notification on the same device. When that succeeds, the connected
     * fragment is shown or updated with the waiting-for-blood note, and its packets also go to
     * handleData.
     */
    private void subscribeMeasurement(final BleDevice bleDevice) {

        BleManager.getInstance().notify(bleDevice, "00001808-0000-1000-8000-00805f9b34fb", "00002a18-0000-1000-8000-00805f9b34fb",
                new BleNotifyCallback() {
                    @Override
                    @TargetApi(17)
                    public void onNotifySuccess() {
                        FragmentManager fm = getSupportFragmentManager();

                        GlucometerConnectedFragment f;

                        // An existing "connected" fragment is updated through setStatus. Otherwise
                        // a new one gets the note in its arguments and replaces the container's
                        // content. handleData and the timeout task repeat this find-or-create
                        // step.
                        f = (GlucometerConnectedFragment) fm.findFragmentByTag("connected");
                        if (f == null) {
                            f = new GlucometerConnectedFragment();

                            Bundle bundle = new Bundle();
                            bundle.putString("note", "待滴血");
                            bundle.putBoolean("isbptype", false);
                            f.setArguments(bundle);

                            FragmentTransaction ft = fm.beginTransaction();
                            ft.replace(R.id.fragmentContainer, f, "connected");
                            ft.commitAllowingStateLoss();
                        } else {
                            f.setStatus("待滴血");
                        }
                    }

                    @Override
                    @TargetApi(17)
                    public void onCharacteristicChanged(byte[] data) {
                        if (!GlucometerActivity.this.isDestroyed()) {
                            handleData(data);
                        }
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {

                    }
                });
    }

    /**
     * Two packet shapes are handled. A 5-byte packet starting with 0x02 is a status message chosen
     * by the byte at index 2. For example, {0x02, x, 0xc5, 0x00, y} shows the waiting-for-blood
     * note, and a non-zero byte at index 3 shows the mismatch note instead. A 15-byte packet with
     * a non-zero first byte is a result, accepted only while measuring.
     */
    private void handleData(byte[] bytein) {
        if (bytein.length == 5 && bytein[0] == 0x02) {
            if (bytein[2] == (byte) 0xc4) {
                FragmentManager fm = getSupportFragmentManager();

                GlucometerConnectedFragment f;

                f = (GlucometerConnectedFragment) fm.findFragmentByTag("connected");
                if (f == null) {
                    f = new GlucometerConnectedFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("note", "请插入试纸");
                    bundle.putBoolean("isbptype", false);
                    f.setArguments(bundle);

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fragmentContainer, f, "connected");
                    ft.commitAllowingStateLoss();
                } else {
                    f.setStatus("请插入试纸");
                }

            } else if (bytein[2] == (byte) 0xc5) {
                //试纸
                if (bytein[3] == 0x00) {
                    FragmentManager fm = getSupportFragmentManager();

                    GlucometerConnectedFragment f;

                    f = (GlucometerConnectedFragment) fm.findFragmentByTag("connected");
                    if (f == null) {
                        f = new GlucometerConnectedFragment();

                        Bundle bundle = new Bundle();
                        bundle.putString("note", "待滴血");
                        bundle.putBoolean("isbptype", false);
                        f.setArguments(bundle);

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.fragmentContainer, f, "connected");
                        ft.commitAllowingStateLoss();
                    } else {
                        f.setStatus("待滴血");
                    }
                } else {
                    //不匹配试纸
                    if (lastData == null || lastData != bytein) {
                        // The packet is remembered and then checked again against lastData before
                        // the mismatch note is shown.
                        lastData = bytein;
                        FragmentManager fm = getSupportFragmentManager();

                        GlucometerConnectedFragment f;

                        f = (GlucometerConnectedFragment) fm.findFragmentByTag("connected");
                        if (f == null) {
                            f = new GlucometerConnectedFragment();

                            Bundle bundle = new Bundle();
                            bundle.putString("note", "试纸不匹配或已被使用");
                            bundle.putBoolean("isbptype", false);
                            f.setArguments(bundle);

                            FragmentTransaction ft = fm.beginTransaction();
                            ft.replace(R.id.fragmentContainer, f, "connected");
                            ft.commitAllowingStateLoss();
                        } else {
                            f.setStatus("试纸不匹配或已被使用");
                        }
                    }
                }
            } else if (bytein[2] == (byte) 0xc6) {
                //测量中
                measuring = true;
                // A fresh measuring fragment, tagged "measuring", replaces whatever is shown.
                FragmentManager fm = getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                GlucometerMeasureFragment f = new GlucometerMeasureFragment();
                ft.replace(R.id.fragmentContainer, f, "measuring");
                ft.commitAllowingStateLoss();

                // The first tick comes 100 ms after scheduling and then one every 1000 ms. The
                // fifteenth tick, about 100 + 14 × 1000 = 14,100 ms in, cancels the timer and asks
                // the user to confirm the strip is inserted. Ticks run on the Timer's thread, so
                // the fragment work is posted with runOnUiThread.
                timer = new Timer();
                timeoutCount = 0;
                TimerTask measureTimeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        timeoutCount++;
                        if (timeoutCount >= 15) {
                            timer.cancel();
                            timer = null;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager fm = getSupportFragmentManager();

                                    GlucometerConnectedFragment f;

                                    f = (GlucometerConnectedFragment) fm.findFragmentByTag("connected");
                                    if (f == null) {
                                        f = new GlucometerConnectedFragment();

                                        Bundle bundle = new Bundle();
                                        bundle.putString("note", "请确认试纸是否已插入");
                                        bundle.putBoolean("isbptype", false);
                                        f.setArguments(bundle);

                                        FragmentTransaction ft = fm.beginTransaction();
                                        ft.replace(R.id.fragmentContainer, f, "connected");
                                        ft.commitAllowingStateLoss();
                                    } else {
                                        f.setStatus("请确认试纸是否已插入");
                                    }
                                }
                            });
                        }
                    }
                };
                timer.schedule(measureTimeoutTask, 100, 1000);
            }
        } else if (measuring && lastData != bytein && bytein.length == 15 && bytein[0] != 0x00) {
            lastData = bytein;

            //测量结果，测量结果可能有多次
            measuring = false;

            // Index 0 holds the type code and index 1 the glucose value.
            Float[] result = parseData(bytein);

            //分型
            int stage = getStage(result[0].intValue(), result[1]);
            //描述
            String desc = getDescription(stage);

            // Without this, a later tick could find no "connected" fragment and replace the result
            // screen with the strip prompt.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            GlucometerResultFragment f = new GlucometerResultFragment();
            Bundle bundle = new Bundle();
            // The type is passed as a float, exactly as parseData produced it.
            bundle.putFloat("type", result[0]);
            bundle.putInt("stage", stage);
            bundle.putFloat("value", result[1]);
            bundle.putString("desc", desc);
            bundle.putLong("shopMemberId", shopMemberId);
            bundle.putLong("drugStoreInfoId", drugStoreInfoId);
            f.setArguments(bundle);
            ft.replace(R.id.fragmentContainer, f, "result");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Returns a two-element array of type and value. Both entries stay null unless the packet is
     * 15 bytes long with a non-zero first byte.
     */
    private Float[] parseData(byte[] bytein) {
        Float[] buffer = new Float[2];
        if (bytein.length == 15 && bytein[0] != 0x00) {
            // The low nibble of byte 12 and all of byte 13 form a 12-bit count, and the high
            // nibble n sets the divisor 10^(16 − n). Example: byte 12 = 0xF0 and byte 13 = 0x3C
            // give count 0 × 256 + 60 = 60 with n = 15, so 60 / 10 = 6.0.
            double value = ((((bytein[12] & 0xff) & 0x0f) * 256) + (bytein[13] & 0xff)) / Math.pow(10,
                    16 - (((bytein[12] & 0xff) & 0xf0) >> 4));
            buffer[1] = (float) value;
            // The first byte picks the type: 0x07 gives 1, 0x47 gives 2, 0x87 gives 3 and any
            // other value gives 0.
            if (bytein[0] == 0x07) {
                buffer[0] = 1f;
            } else if (bytein[0] == 0x47) {
                buffer[0] = 2f;
            } else if (bytein[0] == (byte) 0x87) {
                buffer[0] = 3f;
            } else {
                buffer[0] = 0f;
            }
        }
        return buffer;
    }

    /**
     * Stage starts at 2 and the range checks overwrite it, so the result is always between 1 and
     * 4. Types 0 and 2 use the 6.1 and 7.0 bounds, and every other type uses 7.8 and 11.1; below
     * 3.9 gives 1 for all. Example: a value of 6.5 gives stage 3 for type 0 and stage 2 for type
     * 1, while 12.0 gives stage 4 for type 3.
     */
    private int getStage(int type, float value) {
        int stage = 0;
        //空腹、餐前
        if (type == 0 || type == 2) {
            stage = 2;
            if (value >= 7.0) {
                stage = 4;
            }
            if (value < 7.0 && value >= 6.1) {
                stage = 3;
            }
            if (value < 3.9) {
                stage = 1;
            }
        } else {
            //饭后
            stage = 2;
            if (value >= 11.1) {
                stage = 4;
            }
            if (value < 11.1 && value >= 7.8) {
                stage = 3;
            }
            if (value < 3.9) {
                stage = 1;
            }
        }
        return stage;
    }

    /**
     * Maps a stage to the advice text passed to the result fragment.
     */
    private String getDescription(int stage) {
        String desc = "";
        switch (stage) {
            case 0:
                desc = "模拟液";
                break;
            case 1:
                desc = "血糖偏低:外出办事要注意按时吃饭，如果能预见到无法按时吃饭，则应事先吃点东西；"
                        + "血糖偏低症较轻的，可随时喝点甜饮料，吃点饼干，严重的患者则应随身携带一些糖块。"
                        + "有血糖偏低病史的人应当在活动量增加时，及时少量加餐";
                break;
            case 2:
                desc = "正常血糖（NGR）:保持有规律的体力活动，改变久坐不动的生活方式；注意低盐低脂清淡饮食，"
                        + "合理的作息时间；保持良好的情绪，减少烦恼心绪，乐观。";
                break;
            case 3:
                desc = "空腹血糖受损（IFG）:需继续糖耐量测试，饮食应选少油少盐的清淡食品，配合长期性且适当的运动、"
                        + "药物、饮食的控制，注意定时监测血糖值，";
                break;
            case 4:
                desc = "血糖偏高（DM）:饮食应选少油少盐的清淡食品，配合长期性且适当的运动、药物、饮食的控制，注意定时"
                        + "监测血糖值，有必要的情况下配合医院医治。";
                break;
            default:
                desc = "无效血糖值";
                break;
        }
        return desc;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the enable-Bluetooth dialog from checkBluetoothState. On RESULT_OK the
        // same scan start runs as in its ready branch.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            bluetoothHelper.startScan("00001808-0000-1000-8000-00805f9b34fb");

            scanAndConnect();
        }
    }
}
