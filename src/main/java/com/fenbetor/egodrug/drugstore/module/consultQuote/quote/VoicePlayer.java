/*
 * Plays and downloads the voice clip of one quote history entry shown in a list row. The
 * constructor sets the row's unread dot and download icon. A click either starts a download or
 * toggles playback, and play drives a MediaPlayer plus a frame animation on the voice icon. Static
 * fields track the player that is playing, so starting one row first stops the other. Downloads
 * run on a background thread that reports size, progress, failure and completion through a
 * Handler, which updates the progress bar and icon. Files are saved in the external cache
 * directory under the URL's last path segment, which is also where later lookups search.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.util.EMLog;
import com.fenbetor.android.utils.ToastUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoicePlayer implements View.OnClickListener {

    Activity activity;
    ImageView readStatusView;
    ImageView voiceImage;
    ImageView downloadImage;
    private BaseAdapter adapter;
    /**
     * Shared by every instance, so any row can tell whether some clip is playing; set in play and
     * cleared in stopPlaying.
     */
    public static boolean isPlaying = false;
    /**
     * The instance that last started playback; onClick and the event handler call stopPlaying on
     * it, so only one clip plays at a time.
     */
    public static VoicePlayer currentPlayer = null;
    MediaPlayer mediaPlayer;
    /**
     * Message id of the playing clip, compared in onClick so that clicking the row that is already
     * playing stops it instead of restarting it.
     */
    public static String playingMessageId;
    QuoteHistory quoteHistory;
    private ProgressBar progressBar;

    /**
     * Local message codes that the download thread posts to the Handler; they only need to differ
     * from one another.
     */
    private final int msgDownloadFail = 110;
    private final int msgSetMax = 111;
    private final int msgProgress = 112;
    private final int msgDownloadDone = 113;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this player, and its UI updates run there rather than on the download thread.
     */
    private Handler handler;
    /**
     * Both hasLocalFile and downloadFile build paths as cacheDir + "/" + file name, so a finished
     * download is found by the next lookup.
     */
    private String cacheDir;
    private Context context;

    public VoicePlayer(QuoteHistory quoteHistory, ImageView v, ImageView iv_read_status, ImageView downImage, ProgressBar pb, BaseAdapter adapter, Activity ct) {
        this.quoteHistory = quoteHistory;
        this.readStatusView = iv_read_status;
        this.adapter = adapter;
        voiceImage = v;
        this.downloadImage = downImage;
        downloadImage.setOnClickListener(this);
        activity = ct;
        progressBar = pb;
        context=ct;
        cacheDir = context.getExternalCacheDir().getPath();

        // Receives progress reports from downloadFile: msgSetMax sets the bar's maximum to the
        // content length, each msgProgress sets the running byte count, and done or fail hides the
        // bar.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgDownloadFail:
                        progressBar.setVisibility(View.GONE);
                        downloadImage.setImageResource(R.drawable.icon_down_fail);
                        ToastUtils.showShortToast("下载失败");
                        break;
                    case msgSetMax:
                        // msg.obj carries a boxed Integer, which is unboxed here.
                        int fileSize= (int) msg.obj;
                        progressBar.setMax(fileSize);
                        break;
                    case msgProgress:
                        int progress= (int) msg.obj;
                        progressBar.setProgress(progress);
                        break;
                    case msgDownloadDone:
                        ToastUtils.showShortToast("文件下载完成");
                        downloadImage.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        };

        // When the chat SDK still has the message, the unread dot follows its listened flag;
        // otherwise the clip can only come from the cache, so the download icon shows only when no
        // cached copy exists.
        EMMessage mmsg= EMClient.getInstance().chatManager().getMessage(quoteHistory.getMsgId());
        if (mmsg != null) {
            if (!mmsg.isListened()) {
                // 未读提示开启
                iv_read_status.setVisibility(View.VISIBLE);
            } else {
                iv_read_status.setVisibility(View.INVISIBLE);
            }
        }else{  //消息为空
            if(hasLocalFile()){
                downloadImage.setVisibility(View.INVISIBLE);
            }else{
                downloadImage.setVisibility(View.VISIBLE);
            }
            iv_read_status.setVisibility(View.INVISIBLE);
        }
    }

    /*
   *判断本地是否保存有音频文件
    */
    private Boolean hasLocalFile(){
        //根据实体语音路径
        String resourcesLocal=quoteHistory.getResourcesLocal();
        // The name is the text after the last "/", for example "a/b/v.amr" gives "v.amr"; a path
        // with no slash keeps the whole string, because lastIndexOf returns -1 and adding 1 gives
        // 0.
        if (resourcesLocal != null && resourcesLocal.length() > 0) {
            String fileName=resourcesLocal.substring(resourcesLocal.lastIndexOf("/") + 1);
            String filePath=cacheDir+"/"+fileName;
            File file=new File(filePath);
            if(file.exists())
               return true;
        }
        //根据实体语音资源
        String resource=quoteHistory.getResources();
        try {
            // Fallback: only the first object of the resources JSON array is read, and its
            // "huanxinUrl" supplies the file name; a parse failure or a missing key counts as no
            // local file.
            JSONObject jsonObject=new JSONArray(resource).getJSONObject(0);
            String huanxinUrl=jsonObject.getString("huanxinUrl");
            String shareSecret=jsonObject.getString("shareSecret");
            String fileName = huanxinUrl.substring(huanxinUrl.lastIndexOf("/") + 1);
            File file=new File(cacheDir+"/"+fileName);
            if(file.exists()){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Resets the icon, frees the MediaPlayer and clears the shared playing state, then refreshes
     * the adapter so that rows redraw, and stops this player from receiving events.
     */
    public void stopPlaying() {
        animation.stop();
        voiceImage.setImageResource(R.drawable.ego_voice3);
        // The completion listener nulls mediaPlayer after releasing it, so this check skips
        // calling stop on a player that is already released.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;
        playingMessageId = null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBus.getDefault().unregister(currentPlayer);
    }

    /**
     * Does nothing when the file is absent; otherwise it routes audio to the speaker or earpiece,
     * starts playback and the animation, and marks the chat message as listened.
     */
    public void play(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        playingMessageId = quoteHistory.getMsgId();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // With the speaker setting on, audio uses normal mode and the ring stream; with it off, it
        // uses in-call mode and the voice-call stream, so sound comes from the earpiece. The
        // stream type is set before prepare, as MediaPlayer requires.
        if (EaseUI.getInstance().getSettingsProvider().isSpeakerOpened()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);// 关闭扬声器
            // 把声音设定成Earpiece（听筒）出来，设定为正在通话中
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Release and clear the player here so that stopPlaying, which only stops a
                    // non-null player, does not touch a released one.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlaying();
                }

            });
            // The shared state is set before start, so another row clicked during playback sees
            // this player as current.
            isPlaying = true;
            currentPlayer = this;
            mediaPlayer.start();

            //播放开启动画
            startAnimation();

            EMMessage message = EMClient.getInstance().chatManager().getMessage(quoteHistory.getMsgId());
            if (message != null) {
                // The listened flag is set and reported only for an unlistened message whose
                // unread dot is visible.
                if (!message.isListened() && readStatusView != null && readStatusView.getVisibility() == View.VISIBLE) {
                    // 隐藏自己未读标志
                    readStatusView.setVisibility(View.INVISIBLE);
                    message.setListened(true);
                    // 告知对方已读这条消息
                    EMClient.getInstance().chatManager().setMessageListened(message);
                }
            }
            // Registers on EventBus once, so a "voice_playing" event can stop this clip.
            if (!EventBus.getDefault().isRegistered(currentPlayer)) {
                EventBus.getDefault().register(currentPlayer);
            }
        } catch (Exception e) {
            System.out.println();
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        // A "voice_playing" event stops whichever player is current while something is playing;
        // other event types are ignored.
        switch (event.getEventType()) {
            case "voice_playing":
                if (isPlaying)
                    currentPlayer.stopPlaying();
            default:
                break;
        }
    }

    AnimationDrawable animation = null;

    /**
     * voice_from_icon is expected to be an AnimationDrawable; the cast fails for any other
     * drawable type.
     */
    private void startAnimation() {
        voiceImage.setImageResource(R.drawable.voice_from_icon);
        animation = (AnimationDrawable) voiceImage.getDrawable();
        animation.start();
    }

    @Override
    public void onClick(View v) {
        // The download icon starts a download; any other view that uses this listener acts as the
        // play/stop toggle.
        if(v.getId()==R.id.iv_download){
            downloadVoice();
        }else{
            String st = activity.getResources().getString(R.string.Is_download_voice_click_later);
            if (isPlaying) {
                // A second click on the row that is already playing only stops it; a click on
                // another row stops the old clip and goes on to play this one.
                if (playingMessageId != null && playingMessageId.equals(quoteHistory.getMsgId())) {
                    currentPlayer.stopPlaying();
                    return;
                }
                currentPlayer.stopPlaying();
            }

            // Chat-SDK path: a sent message plays its local file, a received one plays only after
            // its attachment downloaded successfully, and an in-progress or failed download shows
            // a "try later" toast.
            EMMessage message = EMClient.getInstance().chatManager().getMessage(quoteHistory.getMsgId());
            if (message != null) {
                EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
                // 发送或收到消息已经下载到本地的情况
                if (message.direct() == EMMessage.Direct.SEND) {
                    // 播放本地语音文件
                    play(voiceBody.getLocalUrl());
                } else {
                    if (message.status() == EMMessage.Status.SUCCESS) {
                        File file = new File(voiceBody.getLocalUrl());
                        if (file.exists() && file.isFile()) {
                            play(voiceBody.getLocalUrl());
                        } else {
                            EMLog.e("VoicePlayClickListener", "file not exist");
                        }

                    } else if (message.status() == EMMessage.Status.INPROGRESS) {
                        Toast.makeText(activity, st, 0).show();
                    } else if (message.status() == EMMessage.Status.FAIL) {
                        Toast.makeText(activity, st, 0).show();

                        // 重新下载
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // A failed attachment is downloaded again off the main thread,
                                // then the list is refreshed so the row can redraw.
                                EMClient.getInstance().chatManager().downloadAttachment(message);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }.execute();
                    }
                }
            }else{
                // No chat message: the clip is played from the cache, checking the same two names
                // in the same order as hasLocalFile, first the local resource path, then the first
                // resource's huanxinUrl.
                if(hasLocalFile()){
                    //根据实体语音路径
                    String resourcesLocal=quoteHistory.getResourcesLocal();
                    if (resourcesLocal != null && resourcesLocal.length() > 0) {
                        String fileName=resourcesLocal.substring(resourcesLocal.lastIndexOf("/") + 1);
                        String filePath=cacheDir+"/"+fileName;
                        File file=new File(filePath);
                        if(file.exists()) {
                            play(filePath);
                            return;
                        }
                    }
                    //根据实体语音资源
                    String resource=quoteHistory.getResources();
                    try {
                        JSONObject jsonObject=new JSONArray(resource).getJSONObject(0);
                        String huanxinUrl=jsonObject.getString("huanxinUrl");
                        String shareSecret=jsonObject.getString("shareSecret");
                        String fName = huanxinUrl.substring(huanxinUrl.lastIndexOf("/") + 1);
                        File f=new File(cacheDir+"/"+fName);
                        if(f.exists()){
                            play(cacheDir+"/"+fName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Prefers the local resource path as the URL; otherwise it takes huanxinUrl and shareSecret
     * from the first object of the resources JSON array, and does nothing if that JSON cannot be
     * parsed.
     */
    private void downloadVoice(){
        //根据实体语音路径
        String path=quoteHistory.getResourcesLocal();
        if(path!=null&&path.length()>0){
           VoiceResource model=new VoiceResource();
            model.url=path;
            startDownload(model);
        }else {
            String resource=quoteHistory.getResources();
            JSONArray jsonArray= null;
            try {
                jsonArray = new JSONArray(resource);
                JSONObject jsonObject=new JSONObject(String.valueOf(jsonArray.getJSONObject(0)));
                String huanxinUrl=jsonObject.getString("huanxinUrl");
                String shareSecret=jsonObject.getString("shareSecret");
                VoiceResource model=new VoiceResource();
                model.url=huanxinUrl;
                model.shareSecret=shareSecret;
                startDownload(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the progress bar and runs the blocking download on a new thread; an IOException is
     * reported to the Handler as a failure.
     */
    private void startDownload(final VoiceResource data){
        progressBar.setVisibility(View.VISIBLE);
        new Thread(){
            @Override
            public void run() {
                try {
                    downloadFile(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(msgDownloadFail);
                }
            }
        }.start();

    }

    /**
     * Streams the URL into cacheDir under the URL's last path segment, in 1024-byte chunks,
     * posting the total size first and then the running byte count after each chunk.
     */
    private void downloadFile(VoiceResource data) throws IOException {
        String fileName =data.url.substring(data.url.lastIndexOf("/") + 1);
        URL myURL = new URL(data.url);
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        int fileSize = conn.getContentLength();
        // getContentLength returns -1 when the server sends no length; that case is treated as a
        // failure before any file is created.
        if (fileSize <= 0) {
            throw new IOException("无法获知文件大小 ");
        }
        if (is == null) {
            throw new RuntimeException("stream is null");
        }
        FileOutputStream fos = new FileOutputStream(cacheDir + "/" + fileName);
        byte[] buf = new byte[1024];
        int downLoadFileSize = 0;
        // The maximum is posted before the first chunk so that the progress values that follow
        // stay within the bar's range.
        Message msg=new Message();
        msg.what=msgSetMax;
        msg.obj=fileSize;
        handler.sendMessage(msg);
        while (true) {
            int numread = is.read(buf);
            // read returns -1 only at end of stream; for example, a 2500-byte file gives chunks of
            // 1024, 1024 and 452 and progress values of 1024, 2048 and 2500, then done.
            if (numread == -1) {
                Message msgf=new Message();
                msgf.what=msgDownloadDone;
                handler.sendMessage(msgf);
                break;
            }
            fos.write(buf, 0, numread);
            downLoadFileSize += numread;
            Message msgp=new Message();
            msgp.what=msgProgress;
            msgp.obj=downLoadFileSize;
            handler.sendMessage(msgp);
        }
        is.close();
        fos.close();
    }

    /**
     * Carries the download URL, and the share secret when the URL comes from the resources JSON.
     */
    class VoiceResource{
        public String url;
        public String shareSecret;
    }
}
