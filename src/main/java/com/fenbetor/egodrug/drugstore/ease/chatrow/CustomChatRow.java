/*
 * Text chat row that can instead show one of three cards, chosen per message by the integer
 * attribute egMessageType: 1 for a medicine, 2 for an order, 3 for an offer, and anything else for
 * the plain text. onSetUpView first resets all four sections to the plain-text state, then calls
 * the matching show method. That method reads the egData JSON attribute, parses it again with Gson
 * and fills the card. The medicine and order methods keep the parsed object in fields that
 * onBubbleClick uses to open the matching screen, while offer taps read egData again.
 */
package com.fenbetor.egodrug.drugstore.ease.chatrow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.exceptions.HyphenateException;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.SenderInfo;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.PrescriptionHistoryActivity;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.QuoteDetailActivity;
import com.fenbetor.egodrug.drugstore.module.manager.EditPriceActivity;
import com.fenbetor.egodrug.drugstore.module.order.OrderDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * custom define chat row
 * 
 *
 */
public class CustomChatRow extends EaseChatRowText {

	public CustomChatRow(Context context, EMMessage message, int position,
						 BaseAdapter adapter) {
		super(context, message, position, adapter);
		// The constructor's context is kept for starting activities when a bubble is tapped.
		hostContext = context;
	}

	/**
	 * Holds the parsed egData from the last bind. onBubbleClick reads these fields, and null means
	 * nothing usable was bound.
	 */
	private JsonObject medicineJson;
	private JsonObject offerJson;
	private JsonObject orderJson;
	private View contentLayout;
	private View medicineLayout;
	private View offerLayout;
	private View orderLayout;
	private Context hostContext;

	@Override
	protected void setUpBaseView() {
		super.setUpBaseView();

		// As in the other rows, AvatarLoader gets true for sent messages and false for received
		// ones, and the acknowledgement view is hidden if the layout has it.
		if (message.direct() == EMMessage.Direct.SEND) {
			AvatarLoader.getInstance().loadAvatar(context, userAvatarView, true);
		} else {
			AvatarLoader.getInstance().loadAvatar(context, userAvatarView, false);
		}

		if (ackedView != null) {
			ackedView.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onInflateView() {
		// Replaces the library's text layout. Received and sent messages inflate different
		// layouts, which matches the separate per-direction view types the adapter assigns.
		inflater.inflate(
		        message.direct() == EMMessage.Direct.RECEIVE 
		        ? R.layout.view_ease_row_custom_received
		        : R.layout.view_ease_row_cuctom_sent, this);
		
	}

	@Override
	protected void onFindViewById() {
		super.onFindViewById();
		// These are the four section containers, and exactly one of them is made visible on each
		// bind.
		contentLayout = findViewById(R.id.lay_content);
		medicineLayout = findViewById(R.id.lay_medicine);
		offerLayout = findViewById(R.id.lay_offer);
		orderLayout = findViewById(R.id.lay_order);
	}

	@Override
	public void onSetUpView() {
		super.onSetUpView();
		// Rows are recycled, so without this reset a card left over from an earlier message could
		// stay visible, or its JSON could answer a bubble tap.
		medicineJson = null;
		orderJson = null;
		contentLayout.setVisibility(View.VISIBLE);
		medicineLayout.setVisibility(View.GONE);
		offerLayout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.GONE);
		// A missing attribute defaults to 0, which matches no case and leaves the plain text
		// showing.
		int type = message.getIntAttribute("egMessageType", 0);
		switch (type) {
		case 1:
			showMedicine();
			break;
		case 2:
			showOrder();
			break;
		case 3:
			showOffer();
			break;
		}


	}

	private void showMedicine(){
		contentLayout.setVisibility(View.GONE);
		medicineLayout.setVisibility(View.VISIBLE);
		offerLayout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.GONE);

		ImageView ivMedicine = findViewById(R.id.iv_medicine);
		TextView tvMedicineName = findViewById(R.id.tv_medicine_name);
		TextView tvMedicineSpec = findViewById(R.id.tv_medicine_specification);
		TextView tvMedicineManufacturer = findViewById(R.id.tv_medicine_manufacture);

		// If egData is missing, the SDK's HyphenateException is caught and strMedicine stays
		// empty. In that case nothing is bound and medicineJson stays null.
		String strMedicine = "";
		try {
			JSONObject medicine = message.getJSONObjectAttribute("egData");
			strMedicine = medicine.toString();
		}catch (HyphenateException ex){
			ex.printStackTrace();
		}
		if(!StringUtils.isEmpty(strMedicine)) {
			// The org.json object is turned into a string and parsed again into Gson's tree, so
			// this method and onBubbleClick work on the same JsonObject form.
			JsonObject medicine = new Gson().fromJson(strMedicine, JsonObject.class);

			if (medicine != null) {
				medicineJson = medicine;

				// imgUrl is optional. Without it the default drug image is set directly; with it,
				// Glide shows the default as a placeholder while the image loads.
				if (medicine.get("imgUrl") != null) {
					Glide.with(context)
							.load(medicine.get("imgUrl").getAsString())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.drug_default)
							.into(ivMedicine);
				} else {
					ivMedicine.setImageResource(R.drawable.drug_default);
				}

				// medicineName, specification and manufacturerName are read without checks, so
				// type-1 egData has to contain all three.
				tvMedicineName.setText(medicineJson.get("medicineName").getAsString());
				tvMedicineSpec.setText(medicineJson.get("specification").getAsString());
				tvMedicineManufacturer.setText(medicineJson.get("manufacturerName").getAsString());
			}
		}
	}

	private void showOffer(){
		contentLayout.setVisibility(View.GONE);
		medicineLayout.setVisibility(View.GONE);
		offerLayout.setVisibility(View.VISIBLE);
		orderLayout.setVisibility(View.GONE);

		TextView tvOfferNum = findViewById(R.id.tv_offer_num);
		LinearLayout layContainer = findViewById(R.id.lay_offer_medicines);

		String strOffer = "";
		try {
			JSONObject offer = message.getJSONObjectAttribute("egData");
			strOffer = offer.toString();
		}catch (HyphenateException ex){
			ex.printStackTrace();
		}
		if(!StringUtils.isEmpty(strOffer)) {
			JsonObject shopOffer = new Gson().fromJson(strOffer, JsonObject.class);
			if(shopOffer!=null) {
				offerJson = shopOffer;
				// Offer payloads may hold the medicines under either of two keys:
				// medicineDetailVOList is tried first, then shopOfferDetVOList.
				JsonArray voList = offerJson.getAsJsonArray("medicineDetailVOList");
				if(voList==null)
					voList = offerJson.getAsJsonArray("shopOfferDetVOList");
				if(voList!=null && voList.size()>0){

					//添加列表
					layContainer.removeAllViews();
						// The container is cleared first because a recycled row may still hold an
						// item from another message. Only the first list entry gets an item view,
						// while the count text shows the full size; for example, three entries
						// show one item and the number 3.
						JsonObject medicine = voList.get(0).getAsJsonObject();
						View view = inflater.inflate(R.layout.item_ease_row_offer,null,false);

						ImageView ivMedicine = view.findViewById(R.id.iv_medicine);
						TextView tvMedicineName = view.findViewById(R.id.tv_medicine_name);
						TextView tvMedicineSpec = view.findViewById(R.id.tv_medicine_specification);
						TextView tvMedicineManufacturer = view.findViewById(R.id.tv_medicine_manufacture);
						TextView tvMedicinePrice = view.findViewById(R.id.tv_price);

						// Item fields come from the keys medicineName, specification, manufacturer
						// and price, and only imgUrl is allowed to be absent.
						if(medicine.get("imgUrl")!=null){
							Glide.with(context)
									.load(medicine.get("imgUrl").getAsString())
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.placeholder(R.drawable.drug_default)
									.into(ivMedicine);
						}else{
							ivMedicine.setImageResource(R.drawable.drug_default);
						}

						tvMedicineName.setText(medicine.get("medicineName").getAsString());
						tvMedicineSpec.setText(medicine.get("specification").getAsString());
						tvMedicineManufacturer.setText(medicine.get("manufacturer").getAsString());
						double price = medicine.get("price").getAsDouble();
						// A price below 0.01 counts as unset, and sumPrice is shown instead. For
						// example, price 0 with sumPrice 12.5 shows the formatted 12.5.
						if(price<0.01) {
						  price = medicine.get("sumPrice").getAsDouble();
						}
						String strPrice = StringUtils.formatPrice(price);
						tvMedicinePrice.setText(strPrice);

						layContainer.addView(view);
					tvOfferNum.setText(""+voList.size());
				}
			}
		}
	}

	private void showOrder(){
		contentLayout.setVisibility(View.GONE);
		medicineLayout.setVisibility(View.GONE);
		offerLayout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.VISIBLE);

		// These views are looked up inside orderLayout rather than in the whole row.
		ImageView ivOrder = orderLayout.findViewById(R.id.iv_order);
		TextView tvOrderNo = orderLayout.findViewById(R.id.tv_order_no_value);
		TextView tvOrderPrice = orderLayout.findViewById(R.id.tv_order_price_value);
		TextView tvOrderTime = orderLayout.findViewById(R.id.tv_order_time_value);
		TextView tvOrderNum = orderLayout.findViewById(R.id.tv_order_num);

		String strOrder = "";
		try {
			JSONObject order = message.getJSONObjectAttribute("egData");
			strOrder = order.toString();
		}catch (HyphenateException ex){
			ex.printStackTrace();
		}
		if(!StringUtils.isEmpty(strOrder)) {
			JsonObject order = new Gson().fromJson(strOrder, JsonObject.class);
			if(order!=null) {
				orderJson = order;

				// The image comes from the first medicine's imgUrl. A JSON null or empty medicines
				// array, or a missing imgUrl, makes Glide load the default drug image instead.
				if (!orderJson.get("medicines").isJsonNull() && orderJson.get("medicines").getAsJsonArray().size() > 0) {
					if (orderJson.get("medicines").getAsJsonArray().get(0).getAsJsonObject().get("imgUrl") != null) {
						String imgUrl = orderJson.get("medicines").getAsJsonArray().get(0).getAsJsonObject().get("imgUrl").getAsString();
						Glide.with(context)
								.load(imgUrl)
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.placeholder(R.drawable.drug_default)
								.into(ivOrder);
					} else {
						Glide.with(context).load(R.drawable.drug_default).into(ivOrder);
					}
				} else {
					Glide.with(context).load(R.drawable.drug_default).into(ivOrder);
				}
				// The count text is built from the size of the medicines array, so 2 entries put 2
				// into the text. An empty array gives 0.
				if (orderJson.get("medicines") != null && orderJson.get("medicines").getAsJsonArray().size() > 0) {
					tvOrderNum.setText("共" + orderJson.get("medicines").getAsJsonArray().size() + "件药品");
				} else {
					tvOrderNum.setText("共0件药品");
				}
				tvOrderNo.setText(orderJson.get("orderNo").getAsString());
				
				// The fixed text is kept unless price is above 0.01. In that case the formatted
				// totalFee is shown instead; for example, price 30 with totalFee 32 shows 32.
				String price = "¥0(待协商改价)";
				if(orderJson.get("price").getAsDouble()>0.01){
					price = StringUtils.formatPrice(orderJson.get("totalFee").getAsDouble());
				}
				tvOrderPrice.setText(price);
				tvOrderTime.setText(orderJson.get("createDate").getAsString());
			}
		}
	}

	@Override
	protected void onBubbleClick() {
		// The type is read again from the message, so the tap action follows the same card that
		// onSetUpView chose.
		int type = message.getIntAttribute("egMessageType", 0);
		switch (type) {
			case 1://药品
				//跳转药品
				if(medicineJson==null)
					break;
				// A null medicineJson, meaning the card was not bound from parsable egData, makes
				// the tap do nothing.
				Intent intent = new Intent(hostContext, EditPriceActivity.class);
				// Each flag below is rewritten the same way: a value whose string form is true or
				// false becomes 1 or 0, and any other value is left alone. Gson then maps the tree
				// into DrugBean with numeric flags. The rewrite changes medicineJson itself, so a
				// later tap finds numbers and skips it.
				if(medicineJson.get("isAdded")!=null){
					String isAdded = medicineJson.get("isAdded").getAsString();
					if(isAdded.equals("false")||isAdded.equals("true")) {
						medicineJson.remove("isAdded");
						medicineJson.addProperty("isAdded",isAdded.equals("true")?1:0);
					}
				}
				if(medicineJson.get("isPrescription")!=null){
					String isMed = medicineJson.get("isPrescription").getAsString();
					if(isMed.equals("false")||isMed.equals("true")) {
						medicineJson.remove("isPrescription");
						medicineJson.addProperty("isPrescription",isMed.equals("true")?1:0);
					}
				}
				if(medicineJson.get("isDelete")!=null){
					String isDelete = medicineJson.get("isDelete").getAsString();
					if(isDelete.equals("false")||isDelete.equals("true")) {
						medicineJson.remove("isDelete");
						medicineJson.addProperty("isDelete",isDelete.equals("true")?1:0);
					}
				}
				if(medicineJson.get("isTcm")!=null){
					String isTcm = medicineJson.get("isTcm").getAsString();
					if(isTcm.equals("false")||isTcm.equals("true")) {
						medicineJson.remove("isTcm");
						medicineJson.addProperty("isTcm",isTcm.equals("true")?1:0);
					}
				}
				if(medicineJson.get("isNarcosis")!=null){
					String isNarcosis = medicineJson.get("isNarcosis").getAsString();
					if(isNarcosis.equals("false")||isNarcosis.equals("true")) {
						medicineJson.remove("isNarcosis");
						medicineJson.addProperty("isNarcosis", isNarcosis.equals("true") ? 1 : 0);
					}
				}
				if(medicineJson.get("isRecommend")!=null){
					String isRecommend = medicineJson.get("isRecommend").getAsString();
					if(isRecommend.equals("false")||isRecommend.equals("true")) {
						medicineJson.remove("isRecommend");
						medicineJson.addProperty("isRecommend",isRecommend.equals("true")?1:0);
					}
				}
				DrugBean bean = new Gson().fromJson(medicineJson, DrugBean.class);
				intent.putExtra("drugbean", bean);
				intent.putExtra("hidebottom", true);
				hostContext.startActivity(intent);
				break;
			case 2://订单
				if(orderJson==null)
					break;
				Intent intent2 = new Intent(hostContext, OrderDetailActivity.class);
				// Only the orderId from the stored order is passed on, as a long, and egData must
				// contain it.
				intent2.putExtra("orderId", orderJson.get("orderId").getAsLong());
				hostContext.startActivity(intent2);
				break;
			case 3://报价
				// These zero defaults remain when egData or a key is missing, and typeCode 0 then
				// leads to the quote screen with consultationId 0. If the JSONException comes
				// after userConsultationId has been read, that id is kept and typeCode stays 0.
				Integer typeCode = 0;
				Integer consultationId = 0;
				try {
					JSONObject quoteInfo = message.getJSONObjectAttribute("egData");
					try {
						consultationId = quoteInfo.getInt("userConsultationId");
						typeCode = quoteInfo.getInt("typeCode");
					}catch (JSONException ex){
						ex.printStackTrace();
					}
				}catch (HyphenateException ex){
					ex.printStackTrace();
				}
				// typeCode 1 opens the prescription history; every other value opens the quote
				// detail along with the sender's details.
				if(typeCode!=null && typeCode==1) {
					Intent intent3 = new Intent(hostContext, PrescriptionHistoryActivity.class);
					intent3.putExtra("userConsultationId", consultationId);
					hostContext.startActivity(intent3);
				}else{
					Intent intent3 = new Intent(hostContext, QuoteDetailActivity.class);
					intent3.putExtra("consultationId", consultationId);

					// The sender id is the message's from field. Nickname, phone and image come
					// from the CustomInfo attribute, and the image is also used as the logo. If a
					// key is missing, it and the fields after it stay unset.
					SenderInfo sender = new SenderInfo();
					sender.setHuanxinid(message.getFrom());
					try{
						JSONObject userInfo = message.getJSONObjectAttribute("CustomInfo");
						try {
							sender.setNickname(userInfo.getString("NICKNAME"));
							sender.setPhonenumber(userInfo.getString("PHONE"));
							sender.setHeadimg(userInfo.getString("IMGURL"));
							sender.setLogo(sender.getHeadimg());
						}catch (JSONException ex){
							ex.printStackTrace();
						}
					}catch (HyphenateException ex){
						ex.printStackTrace();
					}

					intent3.putExtra("senderInfo", sender);
					hostContext.startActivity(intent3);
				}
				break;
		}
	}
}
