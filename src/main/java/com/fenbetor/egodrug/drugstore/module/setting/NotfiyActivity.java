/*
 * Lets the user switch message sound and vibration on or off, keeping each button's selected state
 * in step with the flags stored in UserManager. Each tap flips the button, saves the new flag, and
 * then rebuilds the EaseUI settings provider from both buttons.
 */
package com.fenbetor.egodrug.drugstore.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.egodrug.drugstore.R;

/**
 * 消息设置
 * 
 *
 */
public class NotfiyActivity	extends BaseActivity {
	Button soundButton;
	Button vibrateButton;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_notify_setting);
		setTitleText("消息设置");
		
		bindViews();
	}
	
	private void bindViews(){
		soundButton = (Button) findViewById(R.id.iv_sound);
		vibrateButton = (Button) findViewById(R.id.iv_vibretive);
		soundButton.setOnClickListener(this);
		vibrateButton.setOnClickListener(this);
		
		// The selected state mirrors the stored flags, so later toggles start from the saved
		// values.
		soundButton.setSelected(UserManager.getInstance(context).isSoundEnabled());
		vibrateButton.setSelected(UserManager.getInstance(context).isVibrateEnabled());
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.iv_sound:
			soundButton.setSelected(!soundButton.isSelected());
			UserManager.getInstance(context).setSoundEnabled(soundButton.isSelected());
			applyEaseSettings();
			break;
		case R.id.iv_vibretive:
			vibrateButton.setSelected(!vibrateButton.isSelected());
			UserManager.getInstance(context).setVibrateEnabled(vibrateButton.isSelected());
			applyEaseSettings();
			break;
		default:
			break;
		}
	}
	
	private void applyEaseSettings() {
		// The provider captures these values when it is created, so it must be replaced after
		// every change for the change to take effect.
		final Boolean enableSound = soundButton.isSelected();
		final Boolean enableVibretive = vibrateButton.isSelected();
		EaseUI.getInstance().setSettingsProvider( new EaseUI.EaseSettingsProvider() {
			
			@Override
			public boolean isMsgVibrateAllowed(EMMessage message) {
				return enableVibretive;
			}
			
			@Override
			public boolean isMsgSoundAllowed(EMMessage message) {
				return enableSound;
			}
			
			@Override
			public boolean isMsgNotifyAllowed(EMMessage message) {
				// Notifications and the speaker are always allowed; only sound and vibration
				// depend on the user's choice.
				return true;
			}
			
			@Override
			public boolean isSpeakerOpened() {
				return true;
			}
		});		
	}
}
