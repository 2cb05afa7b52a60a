// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.widget.chatrow): the
// row of an image message: the thumbnail (decoded from the file on this device, cached), and on a
// tap the picture full screen in EaseShowBigImageActivity.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.utils.EaseImageUtils;

import java.io.File;

/**
 * Thumbnails that are not yet cached are decoded right away on the calling thread, within 160 by
 * 160 bounds, and then cached; EaseUI instead loads uncached thumbnails in a background task, so
 * the list is not held up while they decode.
 */
public class EaseChatRowImage extends EaseChatRow {
    protected ImageView imageView;
    protected EMImageMessageBody imgBody;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.LTGRAY);
        imageView.setLayoutParams(new LayoutParams(dp(120), dp(120)));
        setUpRowFrame(imageView);
    }

    @Override
    protected void onFindViewById() {
        if (imageView == null) {
            imageView = (ImageView) findViewByName("image", ImageView.class);
        }
    }

    @Override
    protected void onSetUpView() {
        if (!(message.getBody() instanceof EMImageMessageBody) || imageView == null) {
            return;
        }
        imgBody = (EMImageMessageBody) message.getBody();
        String path = imgBody.thumbnailLocalPath();
        if (path == null || !new File(path).exists()) {
            path = imgBody.getLocalUrl();
        }
        Bitmap bitmap = EaseImageCache.getInstance().get(path);
        if (bitmap == null && path != null && new File(path).exists()) {
            bitmap = EaseImageUtils.decodeScaleImage(path, 160, 160);
            EaseImageCache.getInstance().put(path, bitmap);
        }
        imageView.setImageBitmap(bitmap);
        if (message.direct() == EMMessage.Direct.RECEIVE && progressBar != null) {
            EMFileMessageBody.EMDownloadStatus status = imgBody.thumbnailDownloadStatus();
            progressBar.setVisibility(status == EMFileMessageBody.EMDownloadStatus.DOWNLOADING
                    || status == EMFileMessageBody.EMDownloadStatus.PENDING ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onBubbleClick() {
        if (imgBody == null) {
            return;
        }
        Intent intent = new Intent(context, EaseShowBigImageActivity.class);
        File file = imgBody.getLocalUrl() != null ? new File(imgBody.getLocalUrl()) : null;
        if (file != null && file.exists()) {
            intent.putExtra("uri", Uri.fromFile(file));
        } else {
            intent.putExtra("messageId", message.getMsgId());
            intent.putExtra("localUrl", imgBody.getLocalUrl());
        }
        context.startActivity(intent);
    }
}
