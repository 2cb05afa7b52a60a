/*
 * Shows the store's signboard image and lets the user replace it with one from the gallery or
 * camera, then uploads it and returns the new URL to the caller. The current image URL arrives in
 * the "signboard" extra. Picked images come back through the ImagePickView methods, which display
 * the image, record its local path and set changed. Tapping the confirm area uploads that path. A
 * successful upload loads the returned URL, sets RESULT_OK with "signboardImg" and finishes. The
 * back button asks whether to save or discard only when an image has been picked.
 */
package com.fenbetor.egodrug.drugstore.module.introduce;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.ImageCompressor;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.module.manager.UploadProgressDialog;
import com.fenbetor.egodrug.drugstore.utils.ImagePickView;
import com.fenbetor.egodrug.drugstore.utils.PhotoConfig;
import com.fenbetor.egodrug.drugstore.utils.PhotoResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignBoardActivity extends BaseActivity implements ImagePickView {
    private ImageView boardImage;
    private String imagePath;
    private PhotoConfig photoConfig;

    private RelativeLayout checkLayout;

    /**
     * Set by either pick callback and never cleared, so the back prompt appears once any image has
     * been chosen.
     */
    private Boolean changed = false;  // 是否修改了图片，退出前有判断

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signboard);

        ((TextView) findViewById(R.id.module_title)).setText("店招设置");
        boardImage = (ImageView)findViewById(R.id.imageView_signboard);
        boardImage.setOnClickListener(this);
        checkLayout = (RelativeLayout)findViewById(R.id.relativeLayout_check);
        checkLayout.setOnClickListener(this);

        String signboardImageString = getIntent().getStringExtra("signboard");
        // Without an extra, the image view keeps whatever the layout gives it.
        if(StringUtils.isNotEmpty(signboardImageString)){
            Glide.with(context).load(signboardImageString).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.defaut_signboard).into(boardImage);
        }

        photoConfig = new PhotoConfig(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView_signboard){
            showPickDialog();
        } else if (v.getId() == R.id.relativeLayout_check){
            // imagePath stays null until a pick callback runs, so confirming without choosing an
            // image only shows a toast.
            if(imagePath == null)
                showToast("未改变");
            else
                uploadImage();
        }
    }

    private void showPickDialog(){

        // 创建对话框
        AlertView alertView = new AlertView("选择图片", null, "取消", null, new String[]{"相册","拍照"}, this,  AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Both options reset the shared config first, so settings from an earlier pick do
                // not carry over. They then request a compressed, uncropped 3:2 image at 960×640,
                // which is itself 3:2. Gallery uses request code 127 and camera 128.
                if(position == 0){  // 0为第一个item,点击相册
                    photoConfig.reset();
                    photoConfig.compress = true;
                    photoConfig.crop = false;
                    photoConfig.aspectX = 3;
                    photoConfig.aspectY = 2;
                    photoConfig.outputWidth = 960;
                    photoConfig.outputHeight = 640;
                    Intent intent = PhotoResultHandler.getGalleryIntent(photoConfig);
                    startActivityForResult(intent, 127);
                } else if (position == 1){   // 点击拍照
                    photoConfig.reset();
                    photoConfig.compress = true;
                    photoConfig.crop = false;
                    photoConfig.aspectX = 3;
                    photoConfig.aspectY = 2;
                    photoConfig.outputWidth = 960;
                    photoConfig.outputHeight = 640;
                    Intent intent = PhotoResultHandler.getCameraIntent(photoConfig);
                    startActivityForResult(intent, 128);
                }
            }
        });

        alertView.show();
    }

    private void uploadImage(){
        final UploadProgressDialog dialogUploading = new UploadProgressDialog(this);
        dialogUploading.show();

        // 上传图片
        Map<String, String> params = new HashMap<>();
        // The upload carries a single file entry whose "files" key maps to the local path, with no
        // extra form parameters.
        List<HashMap<String, String>> files = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put("files",imagePath);
        files.add(map);

        UserShopApi.uploadFiles(files,params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                // The progress dialog is closed before the result is checked, so it goes away on
                // both success and failure.
                if(dialogUploading != null)
                    dialogUploading.dismiss();

                if(response.getSuccess()){  // 上传成功
                    // On success the entity is taken to be the uploaded image's URL string. A
                    // failure without a message closes the dialog silently and keeps the screen
                    // open.
                    String signBoardUrl = (String)response.getEntity();
                    applyBoardImage(signBoardUrl);
                } else {
                    if(StringUtils.isNotEmpty(response.getMessage()))
                        showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * 图片显示，更新药店封面
     * @param url  网络Url
     */
    private void applyBoardImage(String url){
        // Reloads from the server URL rather than keeping the local bitmap, then hands the URL
        // back as the activity result and closes.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.defaut_signboard).into(boardImage);

        Intent intent = new Intent();
        intent.putExtra("signboardImg",url);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is passed to PhotoResultHandler together with
        // this activity as the ImagePickView.
        PhotoResultHandler.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the handler lets go of this activity while it is
        // still being torn down.
        PhotoResultHandler.release();
        super.onDestroy();
    }

    @Override
    public PhotoConfig getPhotoConfig() {
        return photoConfig;
    }

    @Override
    public void onImagePicked(Uri uri) {
        changed = true;
        Bitmap bitmap = ImageCompressor.decodeBitmap(this, uri);
        boardImage.setImageBitmap(bitmap);
        // Only the path component of the Uri is kept; it is what uploadImage sends.
        imagePath = uri.getPath();
    }

    @Override
    public void onImageCropped(Uri uri) {
        changed = true;
        Bitmap bitmap = ImageCompressor.decodeBitmap(this, uri);
        boardImage.setImageBitmap(bitmap);
        imagePath = uri.getPath();
    }

    @Override
    public void onImageCancel() {}

    @Override
    public void onPickError(String s) {

    }

    @Override
    public void startPickActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void topLeftClick(View titleLeftBtn) {
        // 当数据改变时，进行提醒并处理
        if (changed) {
            // Item 0 uploads, and the screen closes only if the upload succeeds. Item 1 closes and
            // discards the pick. The "取消" button just dismisses the sheet.
            AlertView alertView = new AlertView(null, null, "取消", null, new String[]{"保存并应用到商铺", getString(R.string.cancelsave)}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        uploadImage();
                    } else if (position == 1) {
                        finish();
                    }
                }
            });

            alertView.show();
        } else {
            finish();
        }
    }
}
