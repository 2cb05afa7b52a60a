/*
 * Lets a drugstore price each medicine on a prescription and send the quote back to the asking
 * user. The medicine rows come from the QuoteHistory in the intent. Choosing a row opens
 * DrugQuoteActivity, whose result fills that row's shop medicine and offer detail, and removing a
 * row clears both. Sending runs as a chain: a confirmation dialog, then submitOffer saves the
 * offer on the server, then on success sendReplyMessage sends a chat message carrying the quote.
 * That message's success posts message 9 to the handler, which calls sendNotification, and only
 * when that push succeeds does the activity finish with RESULT_OK. The progress HUD shown in
 * submitOffer is dismissed by whichever step fails, or at the very end.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.PrescriptionApi;
import com.fenbetor.egodrug.drugstore.api.ShopOfferApi;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.OutpatientMedicine;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;
import com.fenbetor.egodrug.drugstore.model.ShopMedicineDTO;
import com.fenbetor.egodrug.drugstore.model.ShopOfferDetailDTO;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.adapter.MedicineListAdapter;
import com.fenbetor.egodrug.drugstore.module.manager.DrugQuoteActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the adapter's action listener, so the row buttons call onChooseClick and
 * onRemoveClick with the row's index.
 */
public class PrescribeSendActivity extends BaseActivity implements
		MedicineListAdapter.OnMedicineActionListener {

	private ListView listView;
	private Button pushButton;
	RelativeLayout bottomView;
	private TextView totalPriceView;
	private MedicineListAdapter adapter;
	private QuoteHistory history;
	private List<OutpatientMedicine> medicines;
	/**
	 * Matches DrugQuoteActivity results in onActivityResult; other request codes are ignored
	 * there.
	 */
	private int medicineRequestCode = 100;
	/**
	 * Reset to zero on each submitOffer call and rebuilt as the sum of the quoted rows' rounded
	 * totals.
	 */
	private float totalPrice;

	/**
	 * The history travels as the serializable extra "history", which onCreate reads back. After a
	 * complete send, the caller's result carries "messageId".
	 */
	public static void start(Activity activity, QuoteHistory history,
			int requestCode) {
		Intent intent = new Intent(activity, PrescribeSendActivity.class);
		intent.putExtra("history", history);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.prescribe_send);

		// The "history" extra is required, because its medicine list backs both the adapter and
		// every later step.
		history = (QuoteHistory) getIntent().getSerializableExtra("history");
		medicines = history.getOutpatientMedicineList();
		initViews();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView_prescribe_field);
		pushButton = (Button) findViewById(R.id.button_push);
		bottomView = (RelativeLayout) findViewById(R.id.bottomView);
		totalPriceView = (TextView) findViewById(R.id.textView_totalPrice);

		setTitleText("处方药报价");
		adapter = new MedicineListAdapter(this, false);
		adapter.setMedicines(medicines);
		adapter.setActionListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onChooseClick(int index) {
		// The row index goes along as "order" and comes back in the result, so the picked drug is
		// written onto the same row.
		Intent intent = new Intent(context, DrugQuoteActivity.class);
		intent.putExtra("isPrescribe", true);
		intent.putExtra("order", index);
		intent.putExtra("outpatientMedicine", medicines.get(index));
		startActivityForResult(intent, medicineRequestCode);
	}

	@Override
	public void onRemoveClick(int index) {
		// Clearing both DTOs marks the row as unquoted. updateTotal, submitOffer and
		// sendReplyMessage all skip rows whose offer detail is null.
		OutpatientMedicine medicine = medicines.get(index);
		medicine.setShopMedicineDTO(null);
		medicine.setShopOfferDetailDTO(null);
		adapter.notifyDataSetChanged();
		updateTotal();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted result from the drug picker changes anything. A cancelled pick leaves
		// the row as it was.
		if (requestCode == medicineRequestCode && resultCode == Activity.RESULT_OK) {

			DrugBean drugInfo = (DrugBean) data.getSerializableExtra("drugInfo");
			float price = data.getFloatExtra("price", 0);
			Integer quantity = data.getIntExtra("quantity", 0);
			// A missing "order" extra defaults to 0, which would target the first row.
			Integer index = data.getIntExtra("order", 0);
			if (medicines.size() > 0) {
				// 查重
				for (OutpatientMedicine medicine : medicines) {
					if (medicine.getShopMedicineDTO() != null
							&& medicine.getShopMedicineDTO().getShopMedicineId()
									.intValue() == (drugInfo.getShopMedicineId()
									.intValue())) {
						showMessage("该药品已添加，请选择其他药品。");
						return;
					}
				}
			}
			OutpatientMedicine outpatienMedicine = medicines.get(index);
			ShopOfferDetailDTO detail = new ShopOfferDetailDTO();
			detail.setPrice(price);
			detail.setQuantity(quantity);
			// The row total is rounded to two decimals by formatting and parsing back. For
			// example, quantity 3 at price 3.333 gives about 9.999, formatted as "10.00" and
			// stored as 10.0.
			DecimalFormat floatFormat = new DecimalFormat("0.00");
			String formatString = floatFormat.format(quantity * price);
			detail.setTotalPrice(Float.parseFloat(formatString));
			outpatienMedicine.setShopOfferDetailDTO(detail);

			// Copies the picked drug's fields into the row's shop medicine, turning the
			// prescription flag into 1 or 0.
			ShopMedicineDTO dto = new ShopMedicineDTO();
			dto.setCommonName(drugInfo.getCommonName());
			dto.setImgUrl(drugInfo.getImgUrl());
			dto.setIsPrescription(drugInfo.isPrescription() ? 1 : 0);
			dto.setSpecification(drugInfo.getSpecification());
			dto.setShopMedicineId(drugInfo.getShopMedicineId());
			dto.setManufacturer(drugInfo.getManufacturerName());
			outpatienMedicine.setShopMedicineDTO(dto);

			adapter.notifyDataSetChanged();
			updateTotal();

		}
	}

	/**
	 * Counts units, not money: it sums the quantities of the quoted rows. For example, quantities
	 * 2 and 3 plus one unquoted row show "共5件药品". The bottom bar is hidden when the count is 0.
	 */
	private void updateTotal() {
		// 统计数量
		int count = 0;
		for (OutpatientMedicine medicine : medicines) {
			if (medicine.getShopOfferDetailDTO() != null) {
				count = count + medicine.getShopOfferDetailDTO().getQuantity();
			}
		}
		if (count > 0) {
			bottomView.setVisibility(View.VISIBLE);
			totalPriceView.setText(String.format("共%d件药品", count));
		} else {
			bottomView.setVisibility(View.GONE);
		}
	}

	private void submitOffer() {

		// The HUD is kept across the whole chain and is not dismissed when the server call
		// succeeds.
		progressHud = KProgressHUD.create(PrescribeSendActivity.this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("请稍候...").show();

		UserInfo shopInfo = UserInfo.getInstance();
		// The request carries the shop, message and prescription ids, plus one detail map for each
		// quoted row.
		Map params = new HashMap<>();
		params.put("shopInfoId", shopInfo.getDrugstoreInfo().getShopInfoId());
		params.put("msgId", history.getMsgId());
		params.put("prescriptionInfoId", history.getPrescriptionInfoId());

		totalPrice = 0;
		List offerArray = new ArrayList();

		for (OutpatientMedicine outpatientMedicine : medicines) {
			if (outpatientMedicine.getShopOfferDetailDTO() != null) {
				Map shopOfferDetailObject = new HashMap<>();
				shopOfferDetailObject.put("outpatientMedicineId",
						outpatientMedicine.getOutpatientMedicineId());
				shopOfferDetailObject.put("price", outpatientMedicine
						.getShopOfferDetailDTO().getPrice());
				shopOfferDetailObject.put("quantity", outpatientMedicine
						.getShopOfferDetailDTO().getQuantity());
				shopOfferDetailObject.put("totalPrice", outpatientMedicine
						.getShopOfferDetailDTO().getTotalPrice());
				// The shop medicine is read without a null check. onActivityResult sets it
				// together with the offer detail, and onRemoveClick clears both together.
				shopOfferDetailObject.put("shopMedicineId",
						outpatientMedicine.getShopMedicineDTO()
								.getShopMedicineId());

				// The total is the sum of the already rounded row totals. For example, rows of
				// 10.0 and 37.5 send 47.5.
				totalPrice = totalPrice
						+ outpatientMedicine.getShopOfferDetailDTO()
								.getTotalPrice();
				offerArray.add(shopOfferDetailObject);
			}

		}
		params.put("totalPrice", totalPrice);
		params.put("shopOfferDetailList", offerArray);

		PrescriptionApi.savePrescriptionOffer(params, new ResponseCallback(
				PrescribeSendActivity.this) {
			@Override
			public void onSuccess(ResponseEntity response) {
				// A return code of 1 moves straight on to the chat reply. A failure message
				// containing that text is shown as the user having cancelled the consultation.
				if (response.getReturnCode() == 1) {
					sendReplyMessage();
				} else {
					if (response.getReturnMsg().contains("保存报价信息失败")) {
						showMessage("抱歉，用户已取消当前询药");
						progressHud.dismiss();
					} else {
						showMessage(response.getReturnMsg());
						progressHud.dismiss();
					}
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				showMessage("请求失败");
				progressHud.dismiss();
			}
		});
	}

	/**
	 * Builds the reply from the current user info, serialized by Gson into a JSONObject. It then
	 * adds drugList, messageId and userConsultationId, and sends the result as an attribute of a
	 * chat text message.
	 */
	private void sendReplyMessage() {

		UserInfo shopInfo = UserInfo.getInstance();

		JSONObject replyInfo = null;
		try {
			replyInfo = new JSONObject(new Gson().toJson(shopInfo));

			JSONArray jsonDrugList = new JSONArray();
			// Only quoted rows are sent. Each entry pairs the shop's drug and price with the
			// prescription's own medicine data, which is nested under "matchDrug".
			for (OutpatientMedicine medicine : medicines) {
				JSONObject drugObject = new JSONObject();
				ShopOfferDetailDTO detailDTO = medicine.getShopOfferDetailDTO();
				if (detailDTO != null) {
					ShopMedicineDTO dto = medicine.getShopMedicineDTO();
					drugObject.put("imgUrl", dto.getImgUrl());
					drugObject.put("commonName", dto.getCommonName());
					drugObject.put("isPrescription", dto.getIsPrescription());
					drugObject.put("specification", dto.getSpecification());
					drugObject.put("manufacturer", dto.getManufacturer());
					drugObject.put("shopMedicineId", dto.getShopMedicineId());
					drugObject.put("price", detailDTO.getPrice());
					drugObject.put("totalPrice", detailDTO.getTotalPrice());
					drugObject.put("quantity", detailDTO.getQuantity());

					JSONObject pobj = new JSONObject();
					pobj.put("commonName", medicine.getCommonName());
					pobj.put("dosageForm", medicine.getDosageForm());
					pobj.put("specification", medicine.getSpecification());
					pobj.put("medicineTypeName",
							medicine.getMedicineTypeName());
					pobj.put("totalQuantity", medicine.getTotalQuantity());
					pobj.put("totalUnit", medicine.getTotalUnit());
					pobj.put("doseQuantity", medicine.getDoseQuantity());
					pobj.put("doseUnit", medicine.getDoseUnit());
					pobj.put("totalDay", medicine.getTotalDay());
					pobj.put("methodDetail", medicine.getMethodDetail());
					pobj.put("freqName", medicine.getFreqName());
					pobj.put("freqCode", medicine.getFreqCode());
					pobj.put("method", medicine.getMethod());
					pobj.put("orgId", medicine.getOrgId());
					pobj.put("outpatientId", medicine.getOutpatientId());
					pobj.put("outpatientMedicineId",
							medicine.getOutpatientMedicineId());
					pobj.put("prescriptionInfoId",
							medicine.getPrescriptionInfoId());
					pobj.put("startDate", medicine.getStartDate());
					pobj.put("endDate", medicine.getEndDate());

					drugObject.put("matchDrug", pobj);
					jsonDrugList.put(drugObject);
				}

			}
			replyInfo.put("drugList", jsonDrugList);
			replyInfo.put("messageId", history.getMsgId());
			replyInfo.put("userConsultationId",
					history.getUserConsultationId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Strips the credential fields that the Gson copy of the user info brought along before
		// the object is attached to the message.
		replyInfo.remove("huanxinpassword");
		replyInfo.remove("pushid");
		replyInfo.remove("pushpassword");
		replyInfo.remove("loginPassword");
		// The visible text is fixed. The quote itself rides in the "quoteReply" attribute, tagged
		// with TYPE "prescribe".
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		EMTextMessageBody txtBody = new EMTextMessageBody("处方报价");
		message.addBody(txtBody);
		message.setAttribute("TYPE", "prescribe");
		message.setAttribute("isPrivate", "1");
		message.setAttribute("quoteReply", replyInfo);
		message.setAttribute("em_ignore_notification", true);

		// The recipient is the consulting user's chat id, taken from the history.
		message.setReceipt(history.getUser().getHuanxinid());
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				// Going through the handler, which was created with the activity, runs
				// sendNotification on the main thread.
				handler.sendEmptyMessage(9);

				EMConversation conver = EMClient.getInstance().chatManager()
						.getConversation(history.getUser().getHuanxinid());
				// Once delivered, the sent quote message is removed from the local conversation
				// with that user.
				conver.removeMessage(message.getMsgId());

			}

			@Override
			public void onProgress(int arg0, String lastMessage) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				showMessage("请求失败");
				progressHud.dismiss();
			}
		});
		EMClient.getInstance().chatManager().sendMessage(message);
	}

	/**
	 * Checks the rows from history. If any row lacks an offer detail, a warning dialog appears,
	 * and its "确定" button (position 0) submits directly. The loop returns after showing that first
	 * dialog. A fully quoted list goes to the plain confirmation instead.
	 */
	public void OnCheckPushClicked(View v) {
		for (OutpatientMedicine medicine : history.getOutpatientMedicineList()) {
			if (medicine.getShopOfferDetailDTO() == null) {
				new AlertView(
						null,
						"\r\n您还有药品未报价，确定发送报价？",
						"取消",
						new String[] { "确定" },
						null,
						context,
						AlertView.Style.Alert,
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position == 0) {
									submitOffer();
								}
							}
						}).show();
				return;
			}
		}
		confirmSend();
	}

	private void confirmSend() {
		// Position 0 is the "确定" button. "取消" only closes the dialog.
		new AlertView("确定发送报价？", null, "取消", new String[] { "确定" }, null,
				this, AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position == 0) {
							submitOffer();
						}
					}
				}).show();
	}

	/**
	 * Last step of the send chain. It pushes a fixed notice to the user id from the history. On
	 * success it returns the message id to the caller and finishes.
	 */
	private void sendNotification() {

		EMClient.getInstance().chatManager().getMessage(history.getMsgId());

		Map params = new HashMap<>();
		params.put("msg", "您有一条新的处方报价信息。");
		params.put("msgType", "chufang");
		// The user id is sent as a string inside a one-element list of maps.
		String userId = "" + history.getUserid();
		Map object = new HashMap<>();
		object.put("userid", userId);
		List<Map> ids = new ArrayList<>();
		ids.add(object);
		params.put("userids", ids);

		ShopOfferApi.pushShopOfferMsg(params, new ResponseCallback(
				PrescribeSendActivity.this) {
			@Override
			public void onSuccess(ResponseEntity response) {
				if (response.getReturnCode() == 1) {
					progressHud.dismiss();
					Intent intent = getIntent();
					intent.putExtra("messageId", history.getMsgId());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showMessage(response.getReturnMsg());
					progressHud.dismiss();
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				showMessage("请求失败");
				progressHud.dismiss();
			}
		});
	}

	/**
	 * Message 9 comes from the chat send's success callback and starts the notification push.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				sendNotification();
				break;
			}
		}
	};
}
