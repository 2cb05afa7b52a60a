/*
 * Shows the details of one shop medicine and lets the user change its price, take it on or off the
 * shelf, or remove it. The intent's "drugbean" is shown at first, then loadDrugDetail fetches
 * fresh data for the same medicineId and bindDrugInfo fills the fields and attaches the price
 * input filter. The "type" and "hidebottom" extras decide whether the price row and the footer
 * buttons appear. Each button sends a JSON update through submitUpdate. The screen finishes with
 * RESULT_OK only when the server returns code 1.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.BaseBean;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi;
import com.fenbetor.egodrug.drugstore.model.DrugBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 价格编辑页面
 */
public class EditPriceActivity extends BaseActivity{

	/**
	 * Replaced by the server copy when loadDrugDetail succeeds, so later updates use the fetched
	 * shopMedicineId and isAdded.
	 */
	DrugBean drug;
	EditText priceEdit;

	RelativeLayout onOffLayout;

	private TableRow priceRow;
	private View footerView;
	/**
	 * When true, it hides the price row and footer even when source is 100.
	 */
	private Boolean hideBottom;
	/**
	 * Read from the "type" extra, which defaults to 100 when absent. Only 100 shows the price row
	 * and footer.
	 */
	private int source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_editprice);
		initTitle();
		drug = (DrugBean) getIntent().getSerializableExtra("drugbean");
		source = getIntent().getIntExtra("type", 100);
		hideBottom = getIntent().getBooleanExtra("hidebottom",false);
		initViews();
		loadDrugDetail();
	}
	
	private void initTitle() {
		setTitle("药品详情");
	}

	/**
	 * 加载绑定视图数据
	 */
	private void initViews() {
		findViewById(R.id.rl_edit_delete).setOnClickListener(this);
		findViewById(R.id.rl_edit_save).setOnClickListener(this);
		// The on/off row is hidden here but keeps its click listener, so a click on it is handled
		// by the same branch as delete.
		onOffLayout = (RelativeLayout) findViewById(R.id.rl_edit_onoff);
		onOffLayout.setVisibility(View.GONE);
		onOffLayout.setOnClickListener(this);

		ImageView iv_onoff = (ImageView) findViewById(R.id.imageView_onoff);
		TextView tv_onoff = (TextView) findViewById(R.id.textView_onoff);

		// A drug that is not on the shelf shows the "online" icon and label instead of the
		// layout's default.
		if(!drug.isAdded()){
			iv_onoff.setImageResource(R.drawable.icon_drugonline);
			tv_onoff.setText(R.string.online);
		}

		priceRow = (TableRow) findViewById(R.id.tr_price);
		footerView = findViewById(R.id.foot_linearLayout);
		priceEdit = (EditText) findViewById(R.id.ed_drugprice);

		// 类型为100时显示价格行和底部栏
		if(source == 100){
			priceRow.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
		}else{
			priceRow.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
		}
		
		if(hideBottom){
			findViewById(R.id.tr_price).setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
		}
	}
	
	private void bindDrugInfo() {
		if(drug.getMedicineName()!=null){
			((TextView)findViewById(R.id.tv_goodsname)).setText(drug.getMedicineName());
		}
		if(drug.getCommonName()!=null){
			((TextView)findViewById(R.id.tv_commonname)).setText(drug.getCommonName());
		}
		// The price field is looked up again here because this runs from the network callback.
		priceEdit = ((EditText)findViewById(R.id.ed_drugprice));
		// Prices of 0 or below leave the field empty. Otherwise the field shows two decimals, e.g.
		// 12.5 becomes "12.50", with the cursor placed at the end.
		if(drug.getPrice()>0){
			String priceString = String.format("%.02f", drug.getPrice());
			priceEdit.setText(priceString);
			priceEdit.setSelection(priceString.length());

		}

		/*
		将金额输入限制为两位小数以内
		 */
		priceEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// Each setText inside this watcher triggers it again, and the second pass finds
				// nothing left to change.
				if (s.toString().contains(".")) {
					// Keeps at most two digits after the dot: "12.345" has its dot at index 2 and
					// 3 digits after it, so it is cut to subSequence(0, 5), giving "12.34".
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						priceEdit.setText(s);
						priceEdit.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					priceEdit.setText(s);
					priceEdit.setSelection(2);
				}

				// A leading zero may only be followed by a dot. For example, "05" is reset to "0"
				// with the cursor at 1.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						priceEdit.setText(s.subSequence(0, 1));
						priceEdit.setSelection(1);
						return;
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		
		TextView tv_prescribe= (TextView) findViewById(R.id.tv_drugatt);
		tv_prescribe.setText(drug.isPrescription() ? "处方药" : "非处方药");
		if(drug.getMedicineTypeName()!=null){
			TextView tv_type = (TextView) findViewById(R.id.tv_drugtype);
			tv_type.setText(drug.getMedicineTypeName());
		}
		if(drug.getMedicineClassName()!=null){
			TextView tv_goodstype = (TextView) findViewById(R.id.tv_goodtype);
			tv_goodstype.setText(drug.getMedicineClassName());
		}
		if(drug.getSpecification()!=null){
			TextView tv_spec = (TextView) findViewById(R.id.tv_drugspec);
			tv_spec.setText(drug.getSpecification());
		}
		if(drug.getDosageForm()!=null){
			TextView tv_form = (TextView) findViewById(R.id.tv_drugform);
			tv_form.setText(drug.getDosageForm());
		}
		if(drug.getManufacturerName()!=null){
			TextView tv_factory = (TextView) findViewById(R.id.tv_factory);
			tv_factory.setText(drug.getManufacturerName());
		}
		if(drug.getIndications()!=null){
			TextView tv_indications = (TextView) findViewById(R.id.tv_indications);
			tv_indications.setText(drug.getIndications());
		}
		if(drug.getApprovalNumber()!=null){
			TextView tv_approval = (TextView) findViewById(R.id.tv_approval);
			tv_approval.setText(drug.getApprovalNumber());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		JSONObject paramsObj;
		switch (v.getId()) {
			case R.id.rl_edit_delete:
			case R.id.rl_edit_onoff:
				paramsObj = new JSONObject();
				try {
					// Flips the shelf state: a drug on the shelf is sent isAdded 0, and a drug off
					// the shelf is sent isAdded 1.
					paramsObj.put("isAdded", drug.isAdded()?0:1);
					paramsObj.put("shopMedicineId", drug.getShopMedicineId());
					// A price is checked and sent only when putting an off-shelf drug online with
					// a non-empty field. Every other case sends "0".
					if(!drug.isAdded() && priceEdit.length() > 0){
						if (priceEdit.length() < 1 || priceEdit.getText().toString().equals(".")) {
							showToast("请正确填写价格");
							return;
						}
						float price = Float.parseFloat(priceEdit.getText().toString().trim());
						// The upper limit is 99999.99, which is five integer digits once the
						// watcher has capped the decimals.
						if (price > 99999.99f) {
							showToast("药品价格最高5位数");
							return;
						}
						// The trimmed text is sent as it was typed, not the parsed float.
						paramsObj.put("price",priceEdit.getText().toString().trim());
					}else{
						paramsObj.put("price","0");
					}
					submitUpdate(paramsObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rl_edit_save:
				// An empty field or a lone "." is rejected before parsing.
				if(priceEdit.length() < 1 || priceEdit.getText().toString().equals(".")){
					showToast("请正确填写价格");
				}else{
					float price = Float.parseFloat(priceEdit.getText().toString().trim());
					if( price > 99999.99f){
						showToast("药品价格最高5位数");
						break;
					}
					paramsObj = new JSONObject();
					try {
						// The save request carries only price and shopMedicineId, and leaves the
						// shelf state as it is.
						paramsObj.put("price", priceEdit.getText().toString().trim());
						paramsObj.put("shopMedicineId", drug.getShopMedicineId());
						submitUpdate(paramsObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}

	private void submitUpdate(JSONObject paramsObj) {
		request("shop/auth/medicine/update", new RequestCallback() {
			public void onSuccess(String data) {
				// The HUD is set to null after dismissing, so a later callback in the same request
				// skips it.
				if(progressHud != null){
					progressHud.dismiss();
					progressHud = null;
				}
				Gson gson = new Gson();
				BaseBean baseBean = gson.fromJson(data, BaseBean.class);
				// Only return code 1 closes the screen with RESULT_OK. Any other code keeps the
				// screen open without a message.
				if(baseBean.getReturnCode() == 1){
					Intent intent = new Intent();
					setResult(RESULT_OK,intent);
					finish();
				}
			}

			public void onStart() {

			}

			public void onFinish() {
				if(progressHud != null){
					progressHud.dismiss();
					progressHud = null;
				}
			}

			public void onNetworkError() {
				if(progressHud != null){
					progressHud.dismiss();
					progressHud = null;
				}
			}

			public void onTimeout() {
				if(progressHud != null){
					progressHud.dismiss();
					progressHud = null;
				}
			}
		}, paramsObj);
	}

	/**
	 * 加载药品信息
	 */
	private void loadDrugDetail() {
		// Requests one page of one medicine, filtered by medicineId, to refresh the data passed in
		// the intent.
		Map params = new HashMap();
		params.put("medicineId",drug.getMedicineId());
		params.put("limit",1);
		MedicineApi.getMedicineList(params,new ResponseCallback(context){
			@Override
			public void onResponse(ResponseEntity response) {
				if(response.getSuccess()){
					PageEntity entity = (PageEntity) response.getEntity();
					List<DrugBean> drugBeans = (List) entity.getList();
					// The first result replaces the intent's drug before the fields are bound.
					drug = drugBeans.get(0);
					bindDrugInfo();
				}else{
					// On failure the fields are still filled, using the drug from the intent.
					bindDrugInfo();
				}
			}
		});
	}
}
