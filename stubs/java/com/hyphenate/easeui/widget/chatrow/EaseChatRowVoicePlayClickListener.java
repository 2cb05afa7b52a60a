// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.widget.chatrow): plays
// a voice message's recording with a MediaPlayer (through the speaker or the earpiece, as the EaseUI
// settings say) and stops it on a second tap or when another one starts. playMsgId and isPlaying
// tell which message is playing; a received message is marked listened when it starts.
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;

import java.io.File;

/**
 * When the recording's file is not on the device, the click only shows a toast. EaseUI instead
 * downloads a received recording first, or reports that the download is still under way, and then
 * plays it. While a recording plays, the icon is a still pause picture rather than EaseUI's
 * animated voice icon.
 */
public class EaseChatRowVoicePlayClickListener implements View.OnClickListener {
    public static boolean isPlaying = false;
    public static String playMsgId;
    public static EaseChatRowVoicePlayClickListener currentPlayListener;

    private final EMMessage message;
    private final ImageView voiceIconView;
    private final ImageView readStatusView;
    private final BaseAdapter adapter;
    private final Activity activity;
    private MediaPlayer mediaPlayer;

    public EaseChatRowVoicePlayClickListener(EMMessage message, ImageView voiceIconView, ImageView readStatusView,
                                             BaseAdapter adapter, Activity activity) {
        this.message = message;
        this.voiceIconView = voiceIconView;
        this.readStatusView = readStatusView;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            boolean same = message.getMsgId().equals(playMsgId);
            if (currentPlayListener != null) {
                currentPlayListener.stopPlayVoice();
            }
            if (same) {
                return;
            }
        }
        if (!(message.getBody() instanceof EMVoiceMessageBody)) {
            return;
        }
        String path = ((EMVoiceMessageBody) message.getBody()).getLocalUrl();
        if (path == null || !new File(path).isFile()) {
            if (activity != null) {
                Toast.makeText(activity, "语音文件不存在", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        playVoice(path);
    }

    public void playVoice(String filePath) {
        if (activity == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        if (EaseUI.getInstance().getSettingsProvider().isSpeakerOpened()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            Toast.makeText(activity, "无法播放语音", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayVoice();
            }
        });
        isPlaying = true;
        playMsgId = message.getMsgId();
        currentPlayListener = this;
        mediaPlayer.start();
        if (voiceIconView != null) {
            voiceIconView.setImageResource(android.R.drawable.ic_media_pause);
        }

        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
            message.setListened(true);
            EMClient.getInstance().chatManager().setMessageListened(message);
            if (readStatusView != null) {
                readStatusView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void stopPlayVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (voiceIconView != null) {
            voiceIconView.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
        }
        isPlaying = false;
        playMsgId = null;
        currentPlayListener = null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
