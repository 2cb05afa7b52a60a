/*
 * Scans bar codes and QR codes with the camera, looks up the drug for recognized codes, and hands
 * it to a listener before closing. The listener lives in a static field set by startScan and
 * cleared in onDestroy, so a result is delivered only when the screen is opened through startScan.
 * The camera runs from onStart to onStop, and recognition runs from onResume to onPause, restarted
 * every scanInterval by rescanTask. A found drug, a drug with no name, or a network error closes
 * the screen; a rejected response keeps it open so scanning continues.
 */
package com.fenbetor.egodrug.drugstore.module.barCode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi2;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.ScanResultModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码界面
 */
public class ScanActivity extends BaseActivity {
	/**
	 * Static, so it outlives the instance until onDestroy resets it; only one pending scan can
	 * hold a listener.
	 */
	private static ScanResultListener resultListener;
	private QRCodeView scanView;

	private final String failMessage = "扫码失败，请重试";

	private Handler handler = new Handler();
	/**
	 * Milliseconds between forced restarts of recognition.
	 */
	private final int scanInterval = 2000;
	/**
	 * rescanTask reposts itself only while this is true, so clearing it in onPause ends the cycle
	 * at the task's next run.
	 */
	private boolean scanning;

	/**
	 * 打开扫码界面
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            扫码结果监听
	 */
	public static void startScan(Context context, ScanResultListener listener) {
		Intent starter = new Intent(context, ScanActivity.class);
		resultListener = listener;
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_scan);
		initViews();
		setScanListener();
		placeholder();
	}

	private void initViews() {
		scanView = (ZBarView) findViewById(R.id.v_zbar);
		setHeaderTitle("扫码条形码/二维码");
	}

	private void setScanListener() {
		scanView.setDelegate(new QRCodeView.Delegate() {

			@Override
			public void onScanQRCodeSuccess(String result) {
				handleCode(result);
			}

			@Override
			public void onScanQRCodeOpenCameraError() {
				showToast("请打开相机权限");
				finish();
			}
		});
	}

	private void placeholder() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		scanView.startCamera();
		scanView.showScanRect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 需要重复自动扫码
		scanView.startSpot();
		// 定时重启扫码
		scanning = true;
		Log.e("scan", "扫码开始");
		// The first restart comes 2000 ms after resuming; each run then schedules the next.
		handler.postDelayed(rescanTask, scanInterval);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 关闭定时重启
		scanning = false;
		Log.e("scan", "扫码暂停");
		scanView.stopSpot();
	}

	@Override
	protected void onStop() {
		scanView.stopCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		resultListener = null;
		scanView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 处理扫码结果：20位以8开头的编码与13位以69开头的条形码分别查询药品，其他结果忽略
	 * 
	 * @param code
	 *            扫码结果
	 */
	private void handleCode(String code) {
		Log.e("scan", "扫码返回：" + code);
		if (StringUtils.isEmpty(code)) {
			showToast(failMessage);
		} else if (code.length() == 20 && code.startsWith("8")) {
			lookupByCode(code);
		} else if (code.length() == 13 && code.startsWith("69")) {
			lookupByBarCode(code);
		}

	}

	/**
	 * 查询药品信息
	 */
	private void lookupByCode(String code) {
		MedicineApi2.queryDrugByBarcode(code, new ResponseCallback(this) {
			@Override
			public void onResponse(ResponseEntity response) {
				// Return code 1 counts as success here and the drug is read from getData, unlike
				// lookupByBarCode, which uses getSuccess and getEntity.
				if (response.getReturnCode() == 1) {
					DrugBean medicine = (DrugBean) response.getData();
					String name = medicine.getMedicineName();
					// A name of 无 counts the same as an empty name: the drug is reported not found
					// and the screen closes.
					if (StringUtils.isEmpty(name) || name.equals("无")) {
						showToast("未扫描到药品信息");
						finish();
					} else {
						if (resultListener != null) {
							ScanResultModel result = new ScanResultModel();
							result.setScanType(0);
							result.setMedicine(medicine);
							resultListener.onResult(result);
						}
						finish();
					}
				} else {
					// Not finishing keeps the scanner open, so the next restart can read a code
					// again.
					showToast(failMessage);
				}
			}

			@Override
			public void onError(VolleyError error) {
				showToast(failMessage);
				finish();
			}
		});
	}

	/** 处理条形码 */
	private void lookupByBarCode(String code) {
		Map<String, Object> inMap = new HashMap<String, Object>();
		inMap.put("barCode", code);

		MedicineApi2.getDrugByBarcode(inMap, new ResponseCallback(this) {
			@Override
			public void onResponse(ResponseEntity response) {
				if (response.getSuccess()) {
					DrugBean medicine = (DrugBean) response.getEntity();

					String name = medicine.getMedicineName();
					if (StringUtils.isEmpty(name) || name.equals("无")) {
						showToast("未扫描到药品信息");
						finish();
					} else {
						if (resultListener != null) {
							ScanResultModel result = new ScanResultModel();
							result.setScanType(0);
							result.setMedicine(medicine);
							resultListener.onResult(result);
						}
						finish();
					}
				} else if (!StringUtils.isEmpty(response.getReturnMsg())) {
					showToast(response.getReturnMsg());
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				finish();
			}
		});
	}

	/**
	 * 设置扫码结果监听
	 * 
	 */
	public interface ScanResultListener {
		void onResult(ScanResultModel result);
	}

	/** 定时重启扫码任务 */
	private Runnable rescanTask = new Runnable() {
		@Override
		public void run() {
			if (scanning) {
				scanView.startSpot();
				Log.e("scan", "扫码刷新");
				handler.postDelayed(this, scanInterval);
			}
		}
	};

}
