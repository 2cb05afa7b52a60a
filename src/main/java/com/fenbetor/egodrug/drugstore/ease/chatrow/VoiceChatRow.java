/*
 * Customises the voice chat row: it gives the same avatar and read-receipt handling as the video
 * row, and also measures the local audio file, marking the message failed when the measurement
 * falls short of the length stored in the message. getVoiceDuration walks the file frame by frame
 * from byte 6 and returns whole seconds.
 */
package com.fenbetor.egodrug.drugstore.ease.chatrow;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;

public class VoiceChatRow extends EaseChatRowVoice {

    public VoiceChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        super.onSetUpView();
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody)message.getBody();
        int len = voiceBody.getLength();

        String localPath = voiceBody.getLocalUrl();
        File file = new File(localPath);
        if (file.exists() && file.isFile()){
            int realLen = VoiceChatRow.getVoiceDuration(voiceBody.getLocalUrl());
            // Two units of slack are allowed: with len 10, a measured 7 marks FAIL while 8 marks
            // SUCCESS. When there is no local file, the status is left unchanged.
            if(realLen < (len - 2)){
                message.setStatus(EMMessage.Status.FAIL);
            }else{
                message.setStatus(EMMessage.Status.SUCCESS);
            }
        }
    }

    @Override
    protected void setUpBaseView() {
        super.setUpBaseView();
        if (message.direct() == EMMessage.Direct.SEND) {
            AvatarLoader.getInstance().setUserAvatar(context, userAvatarView, true);
        } else {
            AvatarLoader.getInstance().setUserAvatar(context, userAvatarView, false);
        }

        if (ackedView != null)
            ackedView.setVisibility(View.GONE);
    }

    /**
     * Returns 0 if the file cannot be opened or read, because duration then stays -1, and -1 /
     * 1000 rounded to one decimal is 0.0.
     */
    public static int getVoiceDuration(String fileName) {
        File file = new File(fileName);
        long duration = -1;
        int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();// 文件的长度
            int pos = 6;// 设置初始位置
            int frameCount = 0;// 初始帧数
            int packedPos = -1;
            byte[] datas = new byte[1];// 初始数据值
            // Each step reads one header byte, uses bits 3 to 6 as an index into packedSize, and
            // skips that many bytes plus the header byte; for a byte 0x3C the index is 7, so pos
            // advances by 32.
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // Reaching end of file, for example at pos equal to length, lands here:
                    // duration becomes (length - 6) / 650 in integer division, and the frame time
                    // is still added after the loop.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            duration += frameCount * 20;// 帧数*20
        } catch (FileNotFoundException e) {
            Log.e("", "找不到音频文件");
        } catch (IOException e) {
            Log.e("", "解析音频失败");
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    Log.e("", "关闭流失败");
                }
            }
        }
        // Converts to seconds with one decimal, rounding half up, then rounds again to an int:
        // 3460 becomes 3.5 and then 4.
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(duration));
        return Math.round(Float.valueOf(bigDecimal.divide(new BigDecimal("1000"), 1, BigDecimal.ROUND_HALF_UP).toString()));
    }
}
