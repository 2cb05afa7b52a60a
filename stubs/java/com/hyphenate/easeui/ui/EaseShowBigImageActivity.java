// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.ui): shows a chat
// picture full screen on black, built from a plain ImageView. Extras: "uri" (a Uri of the picture
// on this device), else "localUrl" (a file path or a web address), and "messageId" (the message
// whose attachment is fetched first when the file is not yet on this device). A tap closes it.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;

public class EaseShowBigImageActivity extends EaseBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Uri uri = getIntent().getParcelableExtra("uri");
        String localUrl = getIntent().getStringExtra("localUrl");
        String messageId = getIntent().getStringExtra("messageId");
        if (uri != null) {
            Glide.with(this).load(uri).into(imageView);
            return;
        }
        if (localUrl == null) {
            return;
        }
        if (localUrl.startsWith("http://") || localUrl.startsWith("https://")) {
            Glide.with(this).load(localUrl).into(imageView);
            return;
        }
        if (!new File(localUrl).exists() && messageId != null) {
            EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
            if (message != null) {
                EMClient.getInstance().chatManager().downloadAttachment(message);
            }
        }
        if (new File(localUrl).exists()) {
            Glide.with(this).load(new File(localUrl)).into(imageView);
        }
    }
}
