/*
 * Opens a one-to-one chat screen with a Hyphenate chat user, hosting a DrugChatFragment and, when
 * a quote request is passed in, a panel that shows that request as text, image or voice. The
 * static start methods build the intent extras (userId, customInfo, isPrescription, shopInfo and
 * optionally consultInfo) that onCreate reads back. When a quote is supplied the screen is started
 * for result, and onActivityResult hands the quote's message id back to that caller. The static
 * instance and the application's current-activity reference are set on create and resume and
 * cleared in onDestroy.
 */
package com.fenbetor.egodrug.drugstore.ease;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayClickListener;
import com.fenbetor.android.manager.AppActivityManager;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.ForegroundActivityTracker;
import com.fenbetor.android.utils.ToastUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.drugstore.model.ExtChatShopInfo;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;
import com.fenbetor.egodrug.drugstore.module.chat.ChatMessageManager;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.VoicePlayer;
import com.fenbetor.egodrug.drugstore.module.manager.DrugQuoteActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public class ChatActivity extends EaseBaseActivity {

	DrugChatFragment chatFragment;
	/**
	 * Points at the most recently created chat screen and is cleared in onDestroy; with several
	 * instances it holds only the latest.
	 */
	public static ChatActivity instance;
	String hxUserId;

	/**
	 * Read in onCreate from the extra, defaulting to false; when true the quote panel is not shown
	 * and onStop posts no event.
	 */
	private Boolean isPrescription; // 点击处方按钮进来的处方

	private TextView titleView;
	private View backView;
	
	/**
	 * Taken from the "consultInfo" extra; stays null when the chat was opened without a quote, in
	 * which case showQuote is never called.
	 */
	private QuoteHistory currentQuote;

	/**
	 * 开启聊天界面   （指定了当前正在聊天的问药信息，询问的信息从该问药信息中拿取）
	 * @param context
	 * @param hxId
	 * @param custom
	 * @param consult
	 */
	private static void startChat(final Context context, final String hxId, final ExtChatCustomInfo custom, final QuoteHistory consult, Boolean isPrescription) {
		final Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("userId", hxId);
		intent.putExtra("customInfo", custom);
		intent.putExtra("isPrescription", isPrescription);

		UserInfo user = UserInfo.getInstance();
		// A reconnect is attempted only when not connected, but whether the screen opens depends
		// on isLoggedInBefore; when that is false only a toast is shown and nothing is started.
		if(!EMClient.getInstance().isConnected()){
			ChatMessageManager.getInstance().login2(null);
		}
			if(!EMClient.getInstance().isLoggedInBefore()){
				ToastUtils.showShortToast("当前网络状况不佳,请稍后再试");
			} else if(user!=null){
				ExtChatShopInfo shopInfo = new ExtChatShopInfo();
				// An advisory flag of 1 makes the drugstore's shop name and contact phone the
				// sender identity; any other value uses the user's own name and mobile. The shop
				// id always comes from the drugstore info.
				if(user.getIsAdvisory()==1){
					shopInfo.setNICKNAME(user.getDrugstoreInfo().getShopName());
					shopInfo.setPHONE(user.getDrugstoreInfo().getContactPhone());
				} else {
					shopInfo.setNICKNAME(user.getUsername());
					shopInfo.setPHONE(user.getTelMobile());
				}
				shopInfo.setSHOPINFOID(user.getDrugstoreInfo().getShopInfoId() + "");
				intent.putExtra("shopInfo", shopInfo);
				// With a quote, the context is cast to Activity and request code 1002 is used, so
				// the caller's onActivityResult receives the messageId this screen returns.
				if (consult != null){
					intent.putExtra("consultInfo", consult);// 询问的信息在活动返回结果中处理，所以此处使用startActivityForResult
					((Activity) context).startActivityForResult(intent, 1002);
				} else {
					context.startActivity(intent);
				}
			}

	}

	/**
	 * 由问药进来，指定当前正在聊天的问药信息，询问的信息从该问药信息中拿取
	 * @param context
	 * @param custom
	 * @param his
	 * @param isPrescribe
	 */
	public static void startChatFromQuote(final Context context, final ExtChatCustomInfo custom, final QuoteHistory his, Boolean isPrescribe) {
        // The chat partner id comes from the quote's user, so the quote and its user must be
        // non-null.
        startChat(context, his.getUser().getHuanxinid(), custom, his,isPrescribe);
	}

	/**
	 * 不由问药进来（没有指定当前正在聊天的问药信息）
	 * @param context
	 * @param hxId
	 * @param custom
	 */
	public static void startChatWithoutQuote(final Context context, final String hxId, final ExtChatCustomInfo custom,Boolean isPrescription){
		startChat(context, hxId, custom, null, isPrescription);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_the_chat);

		AppActivityManager.getInstance().addActivity(this);
		
		instance = this;
		String title = "";
		if(getIntent()!=null&&getIntent().getExtras()!=null) {
			hxUserId = getIntent().getExtras().getString("userId");
			ExtChatCustomInfo custom = (ExtChatCustomInfo) getIntent().getExtras().getSerializable("customInfo");

			isPrescription = getIntent().getBooleanExtra("isPrescription",false);

			if (custom != null) {
				title = custom.getNICKNAME();
			}
			// Falls back to the customer's phone when there is no nickname.
			if(title==null) {
				title=custom.getPHONE();
			}

				// 将会话的所有消息都置为“已读”
				EMConversation conversation = EMClient.getInstance()
						.chatManager().getConversation(hxUserId);
				if (conversation != null) {
					List<EMMessage> msgs = conversation.getAllMessages();
					// Each still-unread message lowers the shared unread counter by one, never
					// below zero; with 3 unread and a counter of 2 it ends at 0. This must run
					// before markAllMessagesAsRead, or isUnread would already be false for every
					// message.
					for (EMMessage msg : msgs) {
						if (msg.isUnread()) {// 判断是聊天页面的记录之前未读
							if (ChatMessageManager.unreadChatCount > 0) {
								--ChatMessageManager.unreadChatCount;// 聊天信息未读数-1
							}
						}
					}
					conversation.markAllMessagesAsRead();
				}
		}

		chatFragment = new DrugChatFragment();
		// The fragment gets the same extras as this screen, or an empty bundle when there are
		// none.
		Bundle bundle = getIntent().getExtras();
		if(bundle==null){
			bundle = new Bundle();
		}
		chatFragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
		
		titleView = (TextView) findViewById(R.id.module_title);
		titleView.setText(title);
		backView = (View) findViewById(R.id.top_left_value);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		QuoteHistory hic = (QuoteHistory) getIntent().getSerializableExtra(
				"consultInfo");
		if (hic != null) {
			currentQuote = hic;
			if(!isPrescription) {
				showQuote();
			}
		}

		// Tells the listeners that count messages that the unread totals have changed after the
		// decrements above.
		ChatMessageManager.getInstance().notifyChatCleared();// 通知参与消息统计的对象 聊天信息有变化
	}

	/**
	 * 显示询问的信息
	 */
	private void showQuote() {
		findViewById(R.id.quoteLayout).setVisibility(View.VISIBLE);
		TextView textViewDrugName = (TextView) findViewById(R.id.textView_drugName);
		LinearLayout linearLayout_text_images = (LinearLayout) findViewById(R.id.linearLayout_text_images);
		RelativeLayout relativeLayout_qimages = (RelativeLayout) findViewById(R.id.relativeLayout_qimages);
		LinearLayout linearLayout_voice = (LinearLayout) findViewById(R.id.linearLayout_voice);
		ImageView qimage0 = (ImageView) findViewById(R.id.imageView_q0);
		final TextView textView_percentage = (TextView) findViewById(R.id.tv_length);
		final ImageView imageView_voice = (ImageView) findViewById(R.id.iv_voice);
		final ImageView imageView_read_status= (ImageView) findViewById(R.id.iv_unread_voice);
		final ProgressBar progressBar_pb = (ProgressBar) findViewById(R.id.pb_sending);
		final ImageView downloadImageView = (ImageView) findViewById(R.id.iv_download);
		// 配送服务
		LinearLayout deliveryLayout = (LinearLayout) findViewById(R.id.deliveryLayout);

		// Opens DrugQuoteActivity in choosing mode with request code 1001; a RESULT_OK from it
		// makes onActivityResult return this quote's message id and close the chat.
		findViewById(R.id.chat_quote).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent choose = new Intent(ChatActivity.this,
								DrugQuoteActivity.class);
						choose.putExtra("isChoosing", true);
						choose.putExtra("history",
								currentQuote);
						startActivityForResult(choose,
								1001);
					}
				});

		Integer isDelivery = currentQuote.getIsdelivery();
		// The delivery row is shown only when the quote's delivery flag equals 1.
		deliveryLayout.setVisibility(isDelivery == 1 ? View.VISIBLE
				: View.GONE);

		if (currentQuote.getContent() != null && currentQuote.getContent().length() > 0) {
			textViewDrugName.setVisibility(View.VISIBLE);
			textViewDrugName.setText(currentQuote.getContent());
		} else {
			textViewDrugName.setVisibility(View.GONE);
		}

		// The resource type code picks the layout: 1 shows text only, 2 shows text plus one image,
		// 3 shows the voice row and hides the text block.
		if (Integer.parseInt(currentQuote.getResourceTypeCode()) == 1) {
			linearLayout_text_images.setVisibility(View.VISIBLE);
			relativeLayout_qimages.setVisibility(View.GONE);
			linearLayout_voice.setVisibility(View.GONE);
		} else if (Integer.parseInt(currentQuote.getResourceTypeCode()) == 2) {
			linearLayout_text_images.setVisibility(View.VISIBLE);
			relativeLayout_qimages.setVisibility(View.VISIBLE);
			qimage0.setImageResource(R.drawable.default_image);
			// 图像显示
			if(currentQuote.getDownloadPath()!=null) {
				String localPath = currentQuote.getDownloadPath();

				Bitmap bm = BitmapFactory.decodeFile(localPath);
				qimage0.setImageBitmap(bm);
			} else {
				qimage0.setImageResource(R.drawable.default_image);
				String urlPath = currentQuote.getResourcesLocal();
				Glide.with(this).load(urlPath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_image).into(qimage0);
			}
			qimage0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openQuoteImage(currentQuote);
				}

			});
			
			linearLayout_voice.setVisibility(View.GONE);
		} else if (Integer.parseInt(currentQuote.getResourceTypeCode()) == 3) {
			linearLayout_voice.setVisibility(View.VISIBLE);
			linearLayout_text_images.setVisibility(View.GONE);
			 int len = currentQuote.getVoiceLen();
			 if (len > 0) {
			 // A length of 12 is shown as 12"; a length of zero or less hides the label but keeps
			 // its space.
			 String lengthString = currentQuote.getVoiceLen() + "\"";
			 textView_percentage.setText(lengthString);
			 textView_percentage.setVisibility(View.VISIBLE);
			 } else {
			 textView_percentage.setVisibility(View.INVISIBLE);
			 }
			 
			 imageView_voice.setOnClickListener(new VoicePlayer(currentQuote, imageView_voice, imageView_read_status,
			 downloadImageView, progressBar_pb, null , ChatActivity.this));
			 
			 // If the shared voice player is currently playing this quote's message, the animated
			 // icon is shown and started so the panel matches playback; otherwise the static icon
			 // is used.
			 if (EaseChatRowVoicePlayClickListener.playMsgId != null
			 && EaseChatRowVoicePlayClickListener.playMsgId.equals(currentQuote.getMsgId())
			 && EaseChatRowVoicePlayClickListener.isPlaying) {
			 imageView_voice
			 .setImageResource(R.drawable.voice_from_icon);
			 AnimationDrawable voiceAnimation = (AnimationDrawable) imageView_voice
			 .getDrawable();
			 voiceAnimation.start();
			 } else {
			 imageView_voice
			 .setImageResource(R.drawable.ego_voice3);
			 }
			
			 // The quote's message is looked up in the local chat store. If it is found and was
			 // received, the unheard marker follows isListened, and while it is still in progress
			 // a spinner is shown and hidden on success or error on the UI thread.
			 EMMessage msg = EMClient.getInstance().chatManager()
			 .getMessage(currentQuote.getMsgId());
			 if (msg != null) {
			 if (msg.direct() == EMMessage.Direct.RECEIVE) {
			 if (msg.isListened()) {
			 // 隐藏语音未听标志控件
			 imageView_read_status.setVisibility(View.INVISIBLE);
			 } else {
			 imageView_read_status.setVisibility(View.VISIBLE);
			 }
			
			 if (msg.status() == EMMessage.Status.INPROGRESS) {
			 progressBar_pb.setVisibility(View.VISIBLE);
			 msg.setMessageStatusCallback(new EMCallBack() {
			
			 @Override
			 public void onSuccess() {
			 runOnUiThread(new Runnable() {
			 public void run() {
			 progressBar_pb.setVisibility(View.INVISIBLE);
			 }
			 });
			 }
			
			 @Override
			 public void onProgress(int progress,
			 String status) {
			 }
			
			 @Override
			 public void onError(int code, String message) {
			 runOnUiThread(new Runnable() {
			 public void run() {
			 progressBar_pb.setVisibility(View.INVISIBLE);
			 }
			 });
			 }
			 });
			 } else {
			 progressBar_pb.setVisibility(View.INVISIBLE);
			 }
			
			 }
			 } else {
			 // When the message is not in the local store, the download icon is shown instead.
			 downloadImageView.setVisibility(View.VISIBLE);
			 }
		}
	}

	/**
	 * 大图显示
	 * 
	 * @param history
	 */
	private void openQuoteImage(QuoteHistory history) {
		Intent intent = new Intent(ChatActivity.this,
				EaseShowBigImageActivity.class);
		// A "uri" extra is added only when the downloaded file still exists; without a download
		// path the remote resourcesLocal path is passed as "localUrl".
		if(history.getDownloadPath()!=null) {

			File file = new File(history.getDownloadPath());
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				intent.putExtra("uri", uri);
			}
		} else {
			intent.putExtra("localUrl", history.getResourcesLocal());
		}

		startActivity(intent);
    
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppActivityManager.getInstance().removeActivity(this);
		EgoDrugApplication.setCurrentActivity((Activity)null);
		instance = null;
	}

	/** 此处用于消除正在播放的聊天记录中的录音 **/
	@Override
    public void onStop(){
    	super.onStop();
    	// For a voice quote outside prescription mode, a "voice_playing" event is posted when the
    	// screen stops, so subscribers can stop the recording that is playing.
    	if(!isPrescription && currentQuote!=null && Integer.parseInt(currentQuote.getResourceTypeCode()) == 3) {
			EventMessage event = new EventMessage();
			event.setEventType("voice_playing");
			EventBus.getDefault().post(event);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		String username = intent.getStringExtra("userId");
		// The same partner keeps this screen; a different partner finishes it and starts a fresh
		// chat with the new intent.
		if (hxUserId.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 1001:
				// Only a successful choice from DrugQuoteActivity (request 1001) is handled. It
				// returns this screen's own intent, carrying the quote's message id, to the caller
				// that used request 1002.
				if (resultCode != Activity.RESULT_OK) break;
				Intent intent = getIntent();
				intent.putExtra("messageId", currentQuote.getMsgId());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

    @Override
    public void onBackPressed() {
        // Back handling is left to the fragment, which decides whether the screen closes.
        chatFragment.onBackPressed();
    }

	@Override
	public void onResume(){
		super.onResume();
		// Registers this screen as the foreground activity; onDestroy clears the application's
		// reference.
		EgoDrugApplication.setCurrentActivity(this);
		ForegroundActivityTracker.getInstance().onResume(this);
	}
}
