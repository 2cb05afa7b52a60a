/*
 * Shows one medicine-finding demand handed over in the intent and lets the shop answer it with
 * text and up to three photos. Photo paths live in imagePaths as one semicolon-joined string: the
 * camera and gallery results append to it, the delete buttons cut from it, refreshImages draws it
 * and uploadImages sends it. Pressing reply uploads any photos first, stores the returned value in
 * uploadedImages and then calls submitReply; with no photos it submits at once. A successful offer
 * closes the screen.
 */
package com.fenbetor.egodrug.drugstore.module.Consultation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.pickerview.OptionsPickerView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.DemandApi;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.ConsultInfo;
import com.fenbetor.egodrug.drugstore.module.manager.UploadProgressDialog;
import com.fenbetor.egodrug.drugstore.photo.GalleryGridActivity;
import com.fenbetor.egodrug.drugstore.photo.PhotoSelector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 需求详情
 */
public class ConsultationReplyActivity extends BaseActivity {
    /**
     * Puts the demand under the "info" extra, which onCreate reads back with getSerializableExtra.
     */
    public static void start(Context context,ConsultInfo consultInfo) {
        Intent intent = new Intent(context, ConsultationReplyActivity.class);
        intent.putExtra("info",consultInfo);
        context.startActivity(intent);
    }

    private ImageView userAvatar,medicineImage0, medicineImage1,medicineImage2;
    private TextView nameText, medicineNameText,remarkText,distanceText,sendTimeText;
    private LinearLayout imagesLayout;
    private EditText replyEdit;
    private ImageView replyImage0, replyImage1,addImage;
    private ImageButton deleteImageButton0, deleteImageButton1,deleteAddImageButton;
    private Button replyButton;
    private OptionsPickerView quickReplyDialog;

    private ConsultInfo consultInfo;
    /**
     * Holds the file the camera app is told to write to. It is set just before the camera intent
     * starts and read when request 10001 returns.
     */
    public static Uri cameraImageUri = null;
    /**
     * Semicolon-separated local image paths. Empty means no photo is attached, and refreshImages
     * draws only one to three entries.
     */
    private StringBuffer imagePaths=new StringBuffer();
    /**
     * Value returned by a successful upload, sent as imgUrls with the offer.
     */
    private String uploadedImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_reply);

        // Views must be looked up before listeners are bound, and consultInfo must be read from
        // the intent before fillData uses it.
        initViews();
        bindListeners();
        consultInfo=(ConsultInfo)getIntent().getSerializableExtra("info");
        fillData();
    }

    private void initViews(){
        setTitleText("找药详情");

        userAvatar=(ImageView)findViewById(R.id.iv_user);
        nameText=(TextView)findViewById(R.id.tv_name);
        medicineNameText=(TextView)findViewById(R.id.tv_medicine_name);
        remarkText=(TextView)findViewById(R.id.tv_remark);
        imagesLayout=(LinearLayout)findViewById(R.id.ll_images);
        medicineImage0=(ImageView)findViewById(R.id.iv_medicine0);
        medicineImage1=(ImageView)findViewById(R.id.iv_medicine1);
        medicineImage2=(ImageView)findViewById(R.id.iv_medicine2);
        distanceText=(TextView)findViewById(R.id.tv_distance);
        sendTimeText=(TextView)findViewById(R.id.tv_send_time);
        replyEdit=(EditText)findViewById(R.id.et_comment_reply);
        replyImage0=(ImageView)findViewById(R.id.iv_image0);
        replyImage1=(ImageView)findViewById(R.id.iv_image1);
        addImage=(ImageView)findViewById(R.id.iv_add);
        deleteImageButton0=(ImageButton)findViewById(R.id.ib_image0);
        deleteImageButton1=(ImageButton)findViewById(R.id.ib_image1);
        deleteAddImageButton=(ImageButton)findViewById(R.id.ib_add);
        replyButton=(Button)findViewById(R.id.bt_reply);
    }

    private void bindListeners(){
        addImage.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        deleteImageButton0.setOnClickListener(this);
        deleteImageButton1.setOnClickListener(this);
        deleteAddImageButton.setOnClickListener(this);
        findViewById(R.id.ll_quick_reply).setOnClickListener(this);
    }

    /**
     * Fills the demand part of the screen from consultInfo. The avatar falls back to the default
     * icon when no logo URL is set and is cropped to a circle either way.
     */
    private void fillData(){
        if(StringUtils.isNotEmpty(consultInfo.getLogoImg())){
            Glide.with(context).load(consultInfo.getLogoImg()).transform(new GlideCircleTransform(context)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_custom_icon).into(userAvatar);
        }else{
            Glide.with(context).load(R.drawable.default_custom_icon).transform(new GlideCircleTransform(context)).into(userAvatar);
        }
        nameText.setText(consultInfo.getUsername());
        medicineNameText.setText(consultInfo.getMedicineName());

        // Manufacturer and remark are joined with a full-width semicolon only when both are
        // present. For example, X and Y give X；Y, and either one alone shows without a separator.
        StringBuffer remarkbuffer=new StringBuffer();
        if(StringUtils.isNotEmpty(consultInfo.getManufacturerName())){
            remarkbuffer.append(consultInfo.getManufacturerName());
        }
        if(StringUtils.isNotEmpty(consultInfo.getRemark())){
            if(remarkbuffer.length()>0){
                remarkbuffer.append("；");}
            remarkbuffer.append(consultInfo.getRemark());
        }
        remarkText.setText(remarkbuffer);


        // One to three demand images go into fixed slots; with any other count the slots keep
        // their layout visibility.
        if(StringUtils.isNotEmpty(consultInfo.getImgUrls())){
            imagesLayout.setVisibility(View.VISIBLE);
            String[] urls=consultInfo.getImgUrls().split(";");
            if(urls.length==1){
                Glide.with(context).load(urls[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(medicineImage0);
                medicineImage0.setVisibility(View.VISIBLE);
                medicineImage1.setVisibility(View.GONE);
                medicineImage2.setVisibility(View.GONE);
            }
            else if(urls.length==2){
                Glide.with(context).load(urls[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(medicineImage0);
                Glide.with(context).load(urls[1]).diskCacheStrategy(DiskCacheStrategy.ALL).into(medicineImage1);
                medicineImage0.setVisibility(View.VISIBLE);
                medicineImage1.setVisibility(View.VISIBLE);
                medicineImage2.setVisibility(View.GONE);
           }
            else if(urls.length==3){
                Glide.with(context).load(urls[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(medicineImage0);
                Glide.with(context).load(urls[1]).diskCacheStrategy(DiskCacheStrategy.ALL).into(medicineImage1);
                Glide.with(context).load(urls[2]).diskCacheStrategy(DiskCacheStrategy.ALL).into(medicineImage2);
                medicineImage0.setVisibility(View.VISIBLE);
                medicineImage1.setVisibility(View.VISIBLE);
                medicineImage2.setVisibility(View.VISIBLE);
            }
        }else{
            imagesLayout.setVisibility(View.GONE);
        }
        sendTimeText.setText(consultInfo.getCreateDate());

        // Distance is in metres. Below 1000 it shows whole metres, so 850 gives 850m. For 2400,
        // dis/1000 is 2.4, shown as 2公里. A million or more is divided by 1000*1000 and shown in
        // 千公里. The padding spaces are part of the text.
        double dis=consultInfo.getDistance();
        String distance;
        if (dis/1000 < 1) {
            distance = String.format("   %.0fm   ", dis);
        } else if (dis/1000 > 1 && dis/1000 < 1000) {
            distance = String.format("   %.0f公里   ", dis/1000);
        } else {
            distance = String.format("   %.0f千公里   ", dis/(1000*1000));
        }
        distanceText.setText(distance);
    }

    /**
     * Option 0 starts the camera and option 1 the in-app gallery. Their results come back to
     * onActivityResult as requests 10001 and 10000.
     */
    private void showPhotoChooser(){
        new AlertView("选择图片", null, "取消", null, new String[]{"拍照", "相册"}, this, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener(){
            @Override
            public void onItemClick(Object o, int position) {
                // 拍照
                if (position == 0) {
                    // The camera is not started once three paths are already attached.
                    if (imagePaths.length() > 0 && imagePaths.toString().split(";").length >= 3) {
                        return;
                    }
                    // The photo file is named from the current time to the second and placed under
                    // the app's external files directory with a .jpg suffix.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String fileName=dateFormat.format(new Date());
                    cameraImageUri = Uri.fromFile(new File(EgoDrugApplication.getInstance().getExternalFilesDir(null),fileName+".jpg"));
                    Intent intentPhoto = new Intent("android.media.action.IMAGE_CAPTURE")
                            .putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                            .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                            .putExtra("scale", true);
                    startActivityForResult(intentPhoto,10001);
                }
                //相册
                else if (position == 1) {
                    int len=0;
                    if (imagePaths.length()>0){
                        len = imagePaths.toString().split(";").length;
                    }
                    // Clears the shared selection so earlier picks do not carry over, and passes
                    // the remaining slots as count; for example, one attached photo gives a count
                    // of 2.
                    PhotoSelector.selectedImages.clear();
                    Intent intentPic = new Intent(context,GalleryGridActivity.class);
                    intentPic.putExtra("count",3-len);
                    startActivityForResult(intentPic,10000);
                }
            }
        }).show();
    }

    private void uploadImages() {
        // Shown for the whole upload and closed in the response callback.
        final UploadProgressDialog dialogUploading = new UploadProgressDialog(this);
        dialogUploading.show();

        Map<String, Object> commonParams = new HashMap<>();

        // Each path becomes its own map under the key "files"; commonParams stays empty.
        List<HashMap<String, String>> files=new ArrayList();
        String[] paths=imagePaths.toString().split(";");

        for(String path:paths){
            HashMap<String,String> map=new HashMap<>();
            map.put("files",path);
            files.add(map);
        }
        UserShopApi.uploadFiles(files, commonParams, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                // The dialog is closed before the result is handled, whether the upload succeeded
                // or not.
                if (dialogUploading != null) {
                    dialogUploading.dismiss();
                }
                if (response.getSuccess()) {
                    // The entity is cast to String and then chained into submitReply, so the offer
                    // is saved only after the upload succeeds.
                    uploadedImages= (String) response.getEntity();
                    submitReply();
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    ConsultationReplyActivity.this.showMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * content and imgUrls are sent only when non-empty, so a text-only or photo-only reply leaves
     * out the other key. Success closes the activity; failure shows the server message if there is
     * one.
     */
    private void submitReply(){
        String content=replyEdit.getText().toString();
        Map<String,Object> params=new HashMap<>();
        // The demand id ties the offer to the demand shown on this screen.
        params.put("userMedicineDemandId",consultInfo.getUserMedicineDemandId());
        if(StringUtils.isNotEmpty(content)){
            params.put("content",content);
        }
        if(StringUtils.isNotEmpty(uploadedImages)){
            params.put("imgUrls",uploadedImages);
        }
        DemandApi.saveOffer(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity responseEntity) {
                if (responseEntity.getSuccess()) {
                    finish();
                } else if(StringUtils.isNotEmpty(responseEntity.getMessage())){
                    ConsultationReplyActivity.this.showMessage(responseEntity.getMessage());
                }
            }
        });
    }

    /**
     * A reply needs text or at least one photo. With photos the upload runs first and submits in
     * its callback; otherwise the offer is saved directly.
     */
    private void submitOrUpload() {
        String content=replyEdit.getText().toString();
        if(StringUtils.isEmpty(content) && imagePaths.length()==0){
            showMessage("请回复内容");
            return;
        }else if (imagePaths.length() > 0) {
            uploadImages();
        } else {
            submitReply();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_add:
                showPhotoChooser();
                break;
            // ib_add is visible only when three photos are shown, so paths[2] exists here.
            // Removing ";" plus that path drops the last entry, so a;b;c becomes a;b.
            case R.id.ib_add:
                String[] paths = imagePaths.toString().split(";");
                String cutStr = imagePaths.toString().replace(";" + paths[2], "");
                imagePaths.delete(0, imagePaths.length());
                imagePaths.append(cutStr);
                refreshImages();
                break;
            case R.id.ib_image0:
                // Removes the first path and, if more follow, the separator after it. For example,
                // a;b becomes b, and a alone becomes empty.
                paths = imagePaths.toString().split(";");
                cutStr = imagePaths.toString().replace(paths[0] + (paths.length > 1 ? ";" : ""), "");
                imagePaths.delete(0, imagePaths.length());
                imagePaths.append(cutStr);
                refreshImages();
                break;
            case R.id.ib_image1:
                // ib_image1 is visible only with two or more photos, so paths[1] exists here;
                // a;b;c becomes a;c.
                paths = imagePaths.toString().split(";");
                cutStr = imagePaths.toString().replace(";" + paths[1], "");
                imagePaths.delete(0, imagePaths.length());
                imagePaths.append(cutStr);
                refreshImages();
                break;
            case R.id.bt_reply:
                submitOrUpload();
                break;
            case R.id.ll_quick_reply:
                // Canned reply texts offered in the quick-reply picker. Choosing one replaces
                // whatever was typed.
                String[] remarks={"本店有售，包装规格一致，如有需要可到店购买。",
                        "本店有售，但厂家不同，如有需要可到店购买。",
                        "本店有售，但规格不同，如有需要可到店购买。",
                        "无现货，如有需要可预订。"};
                showQuickReplies(Arrays.asList(remarks));
                break;
        }
    }

    private void showQuickReplies(final List<String> remarks){
        // A new picker is built only when none exists or the previous one is no longer showing, so
        // repeated taps do not stack dialogs.
        if (quickReplyDialog == null || (!quickReplyDialog.isShowing())) {
            OptionsPickerView.Builder builder = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener(){
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 is the chosen row of remarks.
                    replyEdit.setText(remarks.get(options1));
                }
            });
            builder.setTitleText("快捷回复");
            builder.setCyclic(false, false, false);
            builder.setOutSideCancelable(true);
            quickReplyDialog = builder.build();
            quickReplyDialog.setPicker(remarks);
            quickReplyDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            //相册
            if (requestCode == 10000){
                if (data != null && data.getExtras() != null){
                    // The gallery returns its picked paths as a serializable list under "data".
                    List<String> imgurls = (List<String>) data.getExtras().getSerializable("data");
                    if (null != imgurls) {
                        // An empty buffer gets the paths joined with ";" and no leading separator.
                        // Otherwise ";" and the joined list are appended, so a plus [b, c] gives
                        // a;b;c.
                        if (imagePaths.length() == 0) {
                            //第一次数据初始化
                            for (String url : imgurls) {
                                if(imagePaths.length()>0){
                                    imagePaths.append(";");
                                }
                                imagePaths.append(url);
                            }
                        } else {
                            imagePaths.append(";");
                            imagePaths.append(android.text.TextUtils.join(";", imgurls));
                        }
                        refreshImages();
                    }
                }
            }
            //拍照
            else if (requestCode == 10001&&cameraImageUri!=null){
                // Uses the path of the file the camera was told to write to; the result intent
                // itself is not read.
                String camerFilePath = cameraImageUri.getPath();
                if(imagePaths.length()>0){
                    imagePaths.append(";");
                }
                imagePaths.append(camerFilePath);
                refreshImages();
            }
        }
    }

    /**
     * Maps paths to slots. The first two go to replyImage0 and replyImage1, and a third is drawn
     * into addImage itself, replacing the add icon and showing ib_add as its delete button. With
     * one or two paths addImage shows the add icon again; with none, the reply images and all
     * delete buttons are hidden.
     */
    private void refreshImages(){
        if (imagePaths.length() > 0) {
            String[] urls = imagePaths.toString().split(";");
            if (urls.length == 1) {
                replyImage0.setVisibility(View.VISIBLE);
                replyImage1.setVisibility(View.GONE);
                Glide.with(context).load(urls[0]).into(replyImage0);
                addImage.setImageResource(R.drawable.icon_addpic_unfocused);

                deleteImageButton0.setVisibility(View.VISIBLE);
                deleteImageButton1.setVisibility(View.GONE);
                deleteAddImageButton.setVisibility(View.GONE);
            } else if (urls.length == 2) {
                replyImage0.setVisibility(View.VISIBLE);
                replyImage1.setVisibility(View.VISIBLE);
                Glide.with(context).load(urls[0]).into(replyImage0);
                Glide.with(context).load(urls[1]).into(replyImage1);
                addImage.setImageResource(R.drawable.icon_addpic_unfocused);

                deleteImageButton0.setVisibility(View.VISIBLE);
                deleteImageButton1.setVisibility(View.VISIBLE);
                deleteAddImageButton.setVisibility(View.GONE);
            } else if (urls.length == 3) {
                replyImage0.setVisibility(View.VISIBLE);
                replyImage1.setVisibility(View.VISIBLE);
                Glide.with(context).load(urls[0]).into(replyImage0);
                Glide.with(context).load(urls[1]).into(replyImage1);
                Glide.with(context).load(urls[2]).into(addImage);

                deleteImageButton0.setVisibility(View.VISIBLE);
                deleteImageButton1.setVisibility(View.VISIBLE);
                deleteAddImageButton.setVisibility(View.VISIBLE);
            }
        }else{
            replyImage0.setVisibility(View.GONE);
            replyImage1.setVisibility(View.GONE);
            addImage.setImageResource(R.drawable.icon_addpic_unfocused);

            deleteImageButton0.setVisibility(View.GONE);
            deleteImageButton1.setVisibility(View.GONE);
            deleteAddImageButton.setVisibility(View.GONE);
        }
    }
}
