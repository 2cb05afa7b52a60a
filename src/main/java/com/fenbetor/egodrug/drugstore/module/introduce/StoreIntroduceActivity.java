/*
 * Lets a pharmacy owner view and edit their shop's profile, with the data fetched from and saved
 * through UserShopApi. onCreate finds the views, routes their clicks to onClick and loads the
 * shop; fillViews then fills the labels and copies the values into fields. Name, phone, notice,
 * address, cover and delivery edits come back through the message handler or onActivityResult and
 * are saved at once. The four service toggles are only sent when leaving, by exitOrSave. A new
 * logo goes through PhotoResultHandler, which calls back onPicked or onCropped, and is then
 * uploaded by uploadImage.
 */
package com.fenbetor.egodrug.drugstore.module.introduce;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.http.uploadFile.FileUploader;
import com.fenbetor.android.http.uploadFile.FormFile;
import com.fenbetor.android.model.DrugStoreInfoDTO;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.ImageCompressor;
import com.fenbetor.android.utils.ImageUtils;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.model.HeadLogoBean;
import com.fenbetor.egodrug.drugstore.model.ShopInfo;
import com.fenbetor.egodrug.drugstore.module.manager.UploadProgressDialog;
import com.fenbetor.egodrug.drugstore.module.setting.SettingActivity;
import com.fenbetor.egodrug.drugstore.utils.ImagePickView;
import com.fenbetor.egodrug.drugstore.utils.PhotoConfig;
import com.fenbetor.egodrug.drugstore.utils.PhotoResultHandler;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 店铺信息管理
 */
public class StoreIntroduceActivity extends BaseActivity implements ImagePickView {

    /**
     * The four service toggle buttons keep their on or off state in isSelected(); onClick flips it
     * and copies it into the matching Boolean field below.
     */
    private Button btnBank;

    private Button btnMedicareCard;

    private Button btnAllDay;

    private Button btnDecoction;

    private TextView tvName;

    private TextView tvAddress;

    private TextView tvPhone;

    private TextView tvTime;

    private TextView tvDelivered;



    private ImageView ivLogo;
    //地址
    private String componentAddr;
    //客服电话
    private String fixNumber;
    //店铺名称
    private String shopName;
    //营业时间
    private String serviceTime;
    //营业开始时间
    private String serviceStartTime;
    //营业结束时间
    private String serviceEndTime;
    //公告
    private String shopNotice;
    //封面
    private String signboardUrl;
    //是否支持银行卡
    private Boolean bankcard;
    //是否支持医保卡
    private Boolean medicareCard;
    //是否24小时营业
    private Boolean allDayOpen;
    //是否提供代煎服务
    private Boolean decoction;
    //公告
    private TextView tvNotice;
    //封面
    private TextView tvCover;
    //营业状态

    private TextView tvOpenStatus;
    /**
     * The order matters: the action sheet's position 0 opens the gallery and position 1 the
     * camera.
     */
    private static final String[] PHOTO_OPTIONS = {
            "相册", "拍照"};
    /**
     * imagePath is used as the first FormFile argument on every upload path; the photo result
     * branches compress it in place, and originalPath only gates the upload in the photo branch.
     */
    private String originalPath;
    private String imagePath;

    /**
     * Holds the file for the next uploadImage call; each picking path replaces it before calling
     * upload.
     */
    private FormFile uploadFile;

    /**
     * Created in fillViews, so getPicker returns null until the shop info has loaded.
     */
    private PhotoConfig photoConfig;

    /**
     * Static, so every instance shares it and it outlives this activity. Only loadShopInfo assigns
     * it; the click, result and save paths read it without a null check, so they expect a
     * successful load.
     */
    private static ShopInfo shopInfo;

    /**
     * Set only by exitOrSave. It makes the save callback return RESULT_OK and finish, and its
     * negation is passed as the last argument of updateShopInfo.
     */
    private Boolean saveAndExit = false;

    /**
     * Static delivery settings, filled from the DTO by fillViews and from the delivery editor's
     * result, and sent as they are by saveShopInfo.
     */
    private static Boolean canDelivery;
    private static float deliveryFee;
    private static Integer deliveryCode;
    private static String deliveryName;
    private static String deliveryPrice;

    /**
     * Receives edited text from SetTextActivity. onClick passes this handler with type 100 (name),
     * 101 (phone) or 102 (notice), and the reply arrives as message 103 carrying "type" and
     * "content".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    Bundle data = msg.getData();
                    if (data != null) {
                        int type = data.getInt("type", 0);
                        String content = data.getString("content", "");
                        // A missing type reads as 0, and it is dropped together with blank
                        // content, so clearing a field to empty never triggers a save.
                        if (type == 0 || StringUtils.isBlank(content)) {
                            return;
                        }
                        switch (type) {
                            case 100:
                                // Name and phone go to the local field and label first, so that
                                // saveShopInfo, which reads the fields, sends the new value.
                                shopName = content;
                                tvName.setText(content);
                                saveShopInfo();
                                break;
                            case 101:
                                fixNumber = content;
                                tvPhone.setText(content);
                                saveShopInfo();
                                break;
                            case 102:
                                // The notice has its own endpoint, and saveNotice updates the
                                // field and label only after the server agrees.
                                saveNotice(content);
                                break;
                            default:
                                saveShopInfo();
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The order is needed: the views must be found before listeners are bound, and loadShopInfo
     * comes last because its callback writes into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_introduction);

        initViews();

        bindClicks();

        loadShopInfo();

    }

    private void initViews() {
        setTitle("药店管理");

        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        // setCompoundDrawables draws nothing without bounds, so the icon is given 70% of its
        // intrinsic size; for example, a 40x40 drawable gets bounds of 28x28.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_ask_green, null);
        int h = drawable.getIntrinsicHeight();
        int w = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, (int) (w * 0.7), (int) (h * 0.7));
        tvAddress.setCompoundDrawables(drawable, null, null, null);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvCover = (TextView) findViewById(R.id.tv_cover);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvNotice = (TextView) findViewById(R.id.tvNotice);
        tvDelivered = (TextView) findViewById(R.id.tv_delivered);
        btnBank = (Button) findViewById(R.id.iv_bank);
        btnMedicareCard = (Button) findViewById(R.id.iv_yibaoka);
        btnAllDay = (Button) findViewById(R.id.iv_alldayhour);
        btnDecoction = (Button) findViewById(R.id.iv_cooking);
        tvOpenStatus = (TextView) findViewById(R.id.tv_openstatus);
    }

    /**
     * Both the inner view and its surrounding row are bound for most items, and onClick lists both
     * ids in the same case, so a tap anywhere on a row acts the same.
     */
    private void bindClicks() {
        btnBank.setOnClickListener(this);
        btnMedicareCard.setOnClickListener(this);
        btnAllDay.setOnClickListener(this);
        btnDecoction.setOnClickListener(this);

        ivLogo.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvDelivered.setOnClickListener(this);

        findViewById(R.id.layout_logo).setOnClickListener(this);
        findViewById(R.id.layout_name).setOnClickListener(this);
        findViewById(R.id.layout_cover).setOnClickListener(this);
        findViewById(R.id.layout_phone).setOnClickListener(this);
        findViewById(R.id.layout_address).setOnClickListener(this);
        findViewById(R.id.layout_time).setOnClickListener(this);
        findViewById(R.id.layout_notice).setOnClickListener(this);
        findViewById(R.id.layout_notice_sales).setOnClickListener(this);
        findViewById(R.id.layout_bank).setOnClickListener(this);
        findViewById(R.id.layout_yibaoka).setOnClickListener(this);
        findViewById(R.id.layout_send).setOnClickListener(this);
        findViewById(R.id.layout_24hour).setOnClickListener(this);
        findViewById(R.id.layout_cooking).setOnClickListener(this);
        findViewById(R.id.relativeLayout_qr).setOnClickListener(this);
    }

    /**
     * Fetches the shop using the drugstore id from the UserInfo singleton and shows a loading
     * dialog until the reply arrives. On success it stores the entity and fills the views; on
     * failure it only shows the server message, if there is one.
     */
    private void loadShopInfo() {
        Map params = new HashMap<>();
        params.put("drugstoreInfoId",
                UserInfo.getInstance().getDrugstoreInfo().getDrugstoreInfoId());
        showLoading("请稍候...");
        UserShopApi.getShopInfo(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                dismissLoading();
                if (response.getSuccess()) {
                    // 成功逻辑处理
                    shopInfo = (ShopInfo) response.getEntity();
                    fillViews();
                } else {
                    // 失败逻辑处理
                    if (StringUtils.isNotBlank(response.getMessage())) {
                        showToast(response.getMessage());
                    }
                }
            }
        });


    }

    /**
     * Writes the labels from shopInfo and then copies the values into the fields that saveShopInfo
     * and exitOrSave read. Each text has a prompt for when the value is blank.
     */
    private void fillViews() {
        photoConfig = new PhotoConfig(this);
        loadLogo();
        // The parts are joined with no separator and blank parts are skipped; for example, a
        // province, a city, an empty district and a street give the three non-empty names run
        // together.
        StringBuffer addressbuffer = new StringBuffer();
        if (StringUtils.isNotBlank(shopInfo.getProvinceName())) {
            addressbuffer.append(shopInfo.getProvinceName());
        }
        if (StringUtils.isNotBlank(shopInfo.getCityName())) {
            addressbuffer.append(shopInfo.getCityName());
        }
        if (StringUtils.isNotBlank(shopInfo.getDistrictName())) {
            addressbuffer.append(shopInfo.getDistrictName());
        }
        if (StringUtils.isNotBlank(shopInfo.getStreetAddr())) {
            addressbuffer.append(shopInfo.getStreetAddr());
        }
        if (StringUtils.isNotBlank(addressbuffer.toString())) {
            tvAddress.setText(addressbuffer.toString());
        } else {
            tvAddress.setText("请设置地址");
        }
        if (!StringUtils.isBlank(shopInfo.getShopName())) {
            tvName.setText(shopInfo.getShopName());
        } else {
            tvName.setText("");
        }
        // Only an openStatus of 1 shows as open; any other value shows as resting.
        if (shopInfo.getShopInfoDTO().getOpenStatus() == 1) {
            tvOpenStatus.setText("营业中");
        } else {
            tvOpenStatus.setText("休息中");
        }
        if (!StringUtils.isBlank(shopInfo.getShopInfoDTO().getSignboardImg())) {
            tvCover.setText("已设置");
        } else {
            tvCover.setText("请设置");
        }
        if (!StringUtils.isBlank(shopInfo.getShopInfoDTO().getFixNumber())) {
            tvPhone.setText(shopInfo.getShopInfoDTO().getFixNumber());
        } else {
            tvPhone.setText("请设置客服电话");
        }
        if (!StringUtils.isBlank(shopInfo.getShopInfoDTO().getNotice())) {
            tvNotice.setText(shopInfo.getShopInfoDTO().getNotice());
        } else {
            tvNotice.setText("请设置公告内容");
        }
        // Both times must be non-blank, and they are shown as "start~end", for example
        // "08:00~22:00".
        if (!StringUtils.isBlank(shopInfo.getShopInfoDTO().getServiceStartTime())
                && !StringUtils.isBlank(shopInfo.getShopInfoDTO().getServiceEndTime())) {

            String starttime = shopInfo.getShopInfoDTO().getServiceStartTime();
            String endtime = shopInfo.getShopInfoDTO().getServiceEndTime();
            tvTime.setText(starttime + "~" + endtime);
        } else {
            tvTime.setText("请设置营业时间");
        }

        DrugStoreInfoDTO dto = shopInfo.getShopInfoDTO();
        // With delivery on, the label is built from the parts that are set. For example, scope
        // "3km", price 20, fee 5 and reduction 50 give "3km配送,起送价¥20.00,配送费¥5.00(满¥50.00免配送费)". An
        // isDelivery other than 0 or 1 leaves the label unchanged.
        if (dto.getIsDelivery() == 0) {
            tvDelivered.setText("未设置");
        } else if (dto.getIsDelivery() == 1) {
            StringBuffer showText = new StringBuffer();
            if (StringUtils.isNotBlank(dto.getDeliveryScopeName())) {
                showText.append(dto.getDeliveryScopeName() + "配送");
            }
            if (dto.getDeliveryPrice() > 0) {
                showText.append(String.format(",起送价¥%.02f", dto.getDeliveryPrice()));
            }
            if (dto.getDeliveryFree() > 0) {
                showText
                        .append(String.format(",配送费¥%.02f", dto.getDeliveryFree()));
            }
            if (dto.getFullReductionPrice() > 0) {
                showText.append(String.format("(满¥%.02f免配送费)", dto
                        .getFullReductionPrice()));
            }
            tvDelivered.setText(showText);
        }
        componentAddr = shopInfo.getShopInfoDTO().getComponentAddr();
        btnBank.setSelected(shopInfo.getShopInfoDTO().getIsBankcard() == 1);
        btnMedicareCard.setSelected(shopInfo.getShopInfoDTO().getIsMedicareCard() == 1);
        btnAllDay.setSelected(shopInfo.getShopInfoDTO().getIsAlldayopen() == 1);
        btnDecoction.setSelected(shopInfo.getShopInfoDTO().getIsDecoction() == 1);
        shopName = shopInfo.getShopInfoDTO().getShopName();
        fixNumber = shopInfo.getShopInfoDTO().getFixNumber();
        serviceStartTime = shopInfo.getShopInfoDTO().getServiceStartTime();
        serviceEndTime = shopInfo.getShopInfoDTO().getServiceEndTime();
        // Unlike the label above, this checks for null and not blank, so serviceTime can hold an
        // empty side.
        if (shopInfo.getShopInfoDTO().getServiceStartTime() != null
                && shopInfo.getShopInfoDTO().getServiceEndTime() != null) {
            serviceTime = shopInfo.getShopInfoDTO().getServiceStartTime()
                    + "~"
                    + shopInfo.getShopInfoDTO().getServiceEndTime();
        }
        shopNotice = shopInfo.getShopInfoDTO().getNotice();
        signboardUrl = shopInfo.getShopInfoDTO().getSignboardImg();

        // Setting these Booleans from the DTO is what lets exitOrSave compare them with the loaded
        // values; before this runs they are null and leaving just finishes.
        allDayOpen = shopInfo.getShopInfoDTO().getIsAlldayopen() == 1;
        decoction = shopInfo.getShopInfoDTO().getIsDecoction() == 1;
        medicareCard = shopInfo.getShopInfoDTO().getIsMedicareCard() == 1;
        bankcard = shopInfo.getShopInfoDTO().getIsBankcard() == 1;

        canDelivery = shopInfo.getShopInfoDTO().getIsDelivery() == 1 ? true : false;
        deliveryFee = shopInfo.getShopInfoDTO().getDeliveryFree();
        deliveryCode = shopInfo.getShopInfoDTO().getDeliveryScopeCode();
        deliveryName = shopInfo.getShopInfoDTO().getDeliveryScopeName();
        // The float is kept as text, so 20.0f becomes "20.0", and saveShopInfo sends it as a
        // string.
        deliveryPrice = String.valueOf(shopInfo.getShopInfoDTO().getDeliveryPrice());


    }

    /**
     * Routes every bound click. The toggles change only local state; cover, address and delivery
     * open screens that reply through onActivityResult; name, phone and notice reply through the
     * handler.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.top_right_btn:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.iv_bank:
            case R.id.layout_bank:
                // Nothing is saved here; exitOrSave sends the toggles when the user leaves the
                // screen.
                btnBank.setSelected(!btnBank.isSelected());
                bankcard = btnBank.isSelected();

                break;
            case R.id.iv_yibaoka:
            case R.id.layout_yibaoka:

                btnMedicareCard.setSelected(!btnMedicareCard.isSelected());
                medicareCard = btnMedicareCard.isSelected();
                break;
            case R.id.iv_alldayhour:
            case R.id.layout_24hour:

                btnAllDay.setSelected(!btnAllDay.isSelected());
                allDayOpen = btnAllDay.isSelected();
                break;
            case R.id.iv_cooking:
            case R.id.layout_cooking:

                btnDecoction.setSelected(!btnDecoction.isSelected());
                decoction = btnDecoction.isSelected();
                break;
            case R.id.layout_cover:
                // The current cover is passed as the "signboard" extra, and the reply comes back
                // under request code 4.
                Intent intent = new Intent(context, SignBoardActivity.class);
                intent.putExtra("signboard", shopInfo.getShopInfoDTO().getSignboardImg());
                startActivityForResult(intent, 4);
                break;
            case R.id.relativeLayout_qr:
                // Opens the QR screen with the shop's name and its QR code value from the loaded
                // DTO.
                QRActivity.start(context, shopInfo.getShopName(), shopInfo.getShopInfoDTO().getQrCode());
                break;
            case R.id.tv_name:
            case R.id.layout_name:
                // The number passed in tags the edit, so the handler knows which field the
                // returned text belongs to.
                SetTextActivity.start(context, shopName, 100, handler);
                break;
            case R.id.tv_phone:
            case R.id.layout_phone:
                SetTextActivity.start(context, fixNumber, 101, handler);
                break;
            case R.id.layout_notice:
                SetTextActivity.start(context, shopNotice, 102, handler);
                break;
            case R.id.tv_address:
            case R.id.layout_address:
                // Request code 3 is handled in onActivityResult, which stores the returned
                // "address" extra.
                startActivityForResult(new Intent(context, PickAddressActivity.class), 3);
                break;
            case R.id.tv_delivered:
            case R.id.layout_send:
                // The whole shopInfo is passed as "info"; the result under code 5 carries the
                // delivery extras back.
                startActivityForResult(new Intent(context, DeliverActivity.class).putExtra("info", shopInfo), 5);
                break;
            case R.id.iv_logo:
            case R.id.layout_logo:
                new AlertView(null, null, "取消", null, PHOTO_OPTIONS, context, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Negative positions are ignored. Position 0 starts the gallery with code
                        // 127 and position 1 the camera with 128, and both go to the default
                        // branch of onActivityResult. crop is turned on so PhotoResultHandler can
                        // deliver onCropped.
                        if (position >= 0) {
                            photoConfig.crop = true;
                            startActivityForResult(position == 0 ? PhotoResultHandler.getGalleryIntent(photoConfig)
                                    : PhotoResultHandler.getCameraIntent(photoConfig), 127 + position);
                        }
                    }
                }).show();
                break;
        }
    }

    @Override
    public void topLeftClick(View v) {
        // The back arrow and the back key both go through exitOrSave, so unsaved toggles are sent
        // before leaving.
        exitOrSave();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            exitOrSave();
        }
        return false;
    }

    private void exitOrSave() {
        // Finishes at once when no shop was loaded or when all four toggles still equal the loaded
        // DTO flags. For example, turning bank card on and then off again leaves nothing to save.
        // Any difference starts a save, and the save callback finishes the screen.
        if (shopInfo == null || allDayOpen == null || decoction == null
                || medicareCard == null || bankcard == null) {
            finish();
        } else if (this.allDayOpen == (shopInfo.getShopInfoDTO().getIsAlldayopen() == 1)
                && this.decoction == (shopInfo.getShopInfoDTO().getIsDecoction() == 1)
                && this.medicareCard == (shopInfo.getShopInfoDTO().getIsMedicareCard() == 1)
                && this.bankcard == (shopInfo.getShopInfoDTO().getIsBankcard() == 1)) {
            finish();
        } else {
            // The flag must be set before saveShopInfo runs, because it is read both when the
            // request is made and in its callback.
            saveAndExit = true;
            saveShopInfo();

        }
    }

    /**
     * Opens this screen with request code 3, and the save-on-exit path replies RESULT_OK.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, StoreIntroduceActivity.class);
        activity.startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Compresses the file at imagePath and uploads it only when originalPath is not null.
            // Any exception is printed and swallowed, so nothing is uploaded.
            case 1:
                try {

                    imagePath = ImageUtils.compressPath(imagePath, "paizhao", 480);

                    if (originalPath != null || "".equals(originalPath)) {
                        File file = new File(imagePath);
                        uploadFile = new FormFile(imagePath, file, "file", null, null);
                        uploadImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Resolves the returned content Uri to a file path through getPathFromUri, compresses
            // it into imagePath, and uploads a FormFile that wraps the resolved path.
            case 2:
                if (data != null) {
                    try {

                        String path = getPathFromUri(data.getData());
                        String sdPath = ImageUtils.compressPath(path, "paizhao", 480);
                        imagePath = sdPath;
                        File file = new File(path);
                        uploadFile = new FormFile(imagePath, file, "file", null, null);
                        uploadImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                // The returned address replaces the shown label and componentAddr, and it is saved
                // at once.
                if (resultCode == RESULT_OK) {
                    String address = data.getStringExtra("address");
                    tvAddress.setText(address);
                    componentAddr = address;
                    saveShopInfo();
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    // A non-blank image is written into the DTO and signboardUrl and then saved; a
                    // blank one only resets the label, and nothing is sent.
                    String signboardImg = data.getStringExtra("signboardImg");
                    if (StringUtils.isNotBlank(signboardImg)) {
                        tvCover.setText("已设置");
                        shopInfo.getShopInfoDTO().setSignboardImg(signboardImg);
                        signboardUrl = signboardImg;

                        saveShopInfo();

                    } else {
                        tvCover.setText("请设置");
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    //配送方式
                    canDelivery = data.getBooleanExtra("canDelivery", false);

                    if (canDelivery) {
                        deliveryFee = data.getFloatExtra("deliveryFee", 0);
                        deliveryCode = data.getIntExtra("deliveryCode", 0);
                        deliveryName = data.getStringExtra("deliveryName");
                        deliveryPrice = data.getStringExtra("deliveryPrice");
                        shopInfo.getShopInfoDTO().setDeliveryFree(deliveryFee);
                        shopInfo.getShopInfoDTO().setDeliveryScopeCode(deliveryCode);
                        shopInfo.getShopInfoDTO().setDeliveryScopeName(deliveryName);
                        // A blank price becomes 0 in the DTO, while the field keeps the raw string
                        // that saveShopInfo sends.
                        shopInfo.getShopInfoDTO().setDeliveryPrice(StringUtils.isNotBlank(deliveryPrice) ? Float.parseFloat(deliveryPrice) : 0);
                    }
                    shopInfo.getShopInfoDTO().setIsDelivery(canDelivery ? 1 : 0);
                    String showText = "已设置";
                    if (!canDelivery) {
                        showText = "请设置配送方式及费用";

                    } else {
                        if (canDelivery) {
                        }
                    }
                    tvDelivered.setText(showText);
                    saveShopInfo();
                }
                break;
            default:
                // Every other code, including 127 and 128 from the logo sheet, goes to
                // PhotoResultHandler, which answers through the ImagePickView callbacks below.
                PhotoResultHandler.handleResult(this, requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row the Uri returns, which gives a file path
     * for the gallery case.
     */
    private String getPathFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * A non-blank logo URL is loaded through Glide as a circle, cached on disk, with the default
     * image shown as a placeholder. Otherwise the default image is set as the view's background.
     */
    private void loadLogo() {
        String logoUrl = shopInfo.getLogoImg();
        if (StringUtils.isNotBlank(logoUrl)) {

            Glide.with(context).load(logoUrl)
                    .transform(new GlideCircleTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_shopuser).into(ivLogo);

        } else {
            ivLogo.setBackgroundResource(R.drawable.default_shopuser);
        }
    }

    /**
     * Sends only the id and the notice; the local notice and its label change only after a
     * successful reply.
     */
    private void saveNotice(final String notice) {
        Map params = new HashMap<>();
        params.put("drugstoreInfoId", shopInfo.getDrugstoreInfoId());
        params.put("notice", notice);
        UserShopApi.updateShopNotice(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    //保存成功
                    shopNotice = notice;
                    tvNotice.setText(notice);
                } else {
                    if (StringUtils.isNotBlank(response.getMessage())) {
                        showToast(response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends the full editable profile, built from the fields and not from the DTO. It expects
     * fillViews to have run, since the Boolean flags are unboxed here and shopInfo is read.
     */
    private void saveShopInfo() {

        Map params = new HashMap<>();
        params.put("drugstoreInfoId", shopInfo.getDrugstoreInfoId());

        params.put("isMedicareCard", medicareCard ? 1 : 0);
        params.put("isBankcard", bankcard ? 1 : 0);
        params.put("isDecoction", decoction ? 1 : 0);
        // isCusself and decoctionCash are always sent as these constants, whatever else is being
        // saved.
        params.put("isCusself",  1);
        params.put("isAlldayopen", allDayOpen ? 1 : 0);
        params.put("decoctionCash", 0.0);
        params.put("shopName", shopName);
        params.put("fixNumber", fixNumber);
        params.put("isDelivery", canDelivery ? 1 : 0);
        params.put("deliveryFree", deliveryFee);
        params.put("deliveryScopeCode", deliveryCode);
        params.put("deliveryScopeName", deliveryName);
        params.put("deliveryPrice", deliveryPrice);
        params.put("componentAddr", componentAddr);
        // signboardImg is left out of the request while no cover URL is known.
        if (StringUtils.isNotBlank(signboardUrl)) {
            params.put("signboardImg", signboardUrl);
        }

        // The last argument is false only when saving on exit, and true for immediate edits.
        UserShopApi.updateShopInfo(params, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    // On success, the user is marked as changed, and the cached drugstore flags
                    // are brought in line with the saved toggles.
                    UserManager.getInstance(context).setChanged(true);
                    //账户信息状态重置
                    if (UserInfo.getInstance().getDrugstoreInfo().getIsMedicareCard() == 1) {
                        if (medicareCard != (UserInfo.getInstance().getDrugstoreInfo().getIsMedicareCard() == 1)) {

                            UserInfo.getInstance().getDrugstoreInfo().setIsMedicareCard(medicareCard ? 1 : 0);
                        }
                    } else {

                        if (medicareCard != false) {
                            UserInfo.getInstance().getDrugstoreInfo().setIsMedicareCard(medicareCard ? 1 : 0);
                        }
                    }
                    if (UserInfo.getInstance().getDrugstoreInfo().getIsBankcard() == 1) {
                        if (bankcard != (UserInfo.getInstance().getDrugstoreInfo().getIsBankcard() == 1)) {
                            UserInfo.getInstance().getDrugstoreInfo().setIsBankcard(bankcard ? 1 : 0);
                        }
                    } else {

                        if (bankcard != false) {
                            UserInfo.getInstance().getDrugstoreInfo().setIsBankcard(bankcard ? 1 : 0);
                        }
                    }
                    if (UserInfo.getInstance().getDrugstoreInfo().getIsDecoction() == 1) {
                        if (decoction != (UserInfo.getInstance().getDrugstoreInfo().getIsDecoction() == 1)) {
                            UserInfo.getInstance().getDrugstoreInfo().setIsDecoction(decoction ? 1 : 0);
                        }
                    } else {
                        if (decoction != false) {
                            UserInfo.getInstance().getDrugstoreInfo().setIsDecoction(decoction ? 1 : 0);
                        }
                    }
                    if (UserInfo.getInstance().getDrugstoreInfo().getIsAlldayopen() == 1) {
                        if (allDayOpen != (UserInfo.getInstance().getDrugstoreInfo().getIsAlldayopen() == 1)) {
                            UserInfo.getInstance().getDrugstoreInfo().setIsAlldayopen(allDayOpen ? 1 : 0);
                        }
                    } else {
                        if (allDayOpen != false) {
                            UserInfo.getInstance().getDrugstoreInfo().setIsAlldayopen(allDayOpen ? 1 : 0);
                        }
                    }

                    //重置推送
                    if (StringUtils.isNotBlank(serviceStartTime) && StringUtils.isNotBlank(serviceEndTime)) {
                        // Only the hour before the first colon is used; for example, "08:30" to
                        // "22:00" sets the push window from 8 to 22.
                        String[] worktime = serviceStartTime.split(":");
                        String[] rest = serviceEndTime.split(":");
                        //日期控制
                        Set<Integer> days = new HashSet<Integer>();
                        // All seven day values, 0 to 6, are added, so the push window applies
                        // every day of the week.
                        days.add(0);
                        days.add(1);
                        days.add(2);
                        days.add(3);
                        days.add(4);
                        days.add(5);
                        days.add(6);
                        JPushInterface.setPushTime(context, days, Integer.parseInt(worktime[0]), Integer.parseInt(rest[0]));
                    }

                    // Only a save started from exitOrSave closes the screen, and it returns
                    // RESULT_OK to the caller.
                    if (saveAndExit) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    if (StringUtils.isNotBlank(response.getMessage())) {
                        showToast(response.getMessage());
                    }
                }
            }
        }, saveAndExit ? false : true);

    }

    /**
     * Shows an upload dialog, sends uploadFile to "shop/auth/saveImg" through the inherited upload
     * helper with no extra form fields, and on a reply with return code 1 stores the new logo URL
     * and redraws it.
     */
    private void uploadImage() {
        final UploadProgressDialog dialogUploading = new UploadProgressDialog(this);
        dialogUploading.show();
        FileUploader.UploadListener listener = new FileUploader.UploadListener() {

            @Override
            public void onProgress(int size, int allSize) {
                // Forwards the bytes sent and the total size to the dialog's progress bar.
                dialogUploading.updateProgress(size, allSize);
            }

            @Override
            public void onComplete(String response) {
                if (dialogUploading != null) {
                    dialogUploading.dismiss();
                }
                // A blank response closes the dialog and changes nothing; the logo changes only
                // when the parsed return code is 1.
                if (!StringUtils.isBlank(response)) {
                    Gson gson = new Gson();
                    HeadLogoBean dataInfo = gson.fromJson(response,
                            HeadLogoBean.class);
                    // 判断是否回传成功
                    if (dataInfo.getReturnCode() == 1) {
                        shopInfo.setLogoImg(dataInfo.getData());
                        loadLogo();
                    }
                }
            }
        };

        // 创建文件数组
        FormFile fileList[] = null;
        // When no file is set, a null array is passed to upload.
        if (uploadFile != null) {
            fileList = new FormFile[]{uploadFile};
        }
        Map<String, String> params = new HashMap<String, String>();
        upload("shop/auth/saveImg", params, fileList, listener);
    }

    @Override
    protected void onDestroy() {
        // Releases PhotoResultHandler's hold before the activity is torn down.
        PhotoResultHandler.release();
        super.onDestroy();
    }

    @Override
    public PhotoConfig getPicker() {
        return photoConfig;
    }

    /**
     * PhotoResultHandler calls this when no crop is done. The temporary image is dropped through
     * ImageCompressor, and then the file at the Uri's path is uploaded.
     */
    @Override
    public void onPicked(Uri uri) {
        ImageCompressor.deleteTemp(this, uri);
        File file = new File(uri.getPath());
        uploadFile = new FormFile(imagePath, file, "file", null, null);
        uploadImage();
    }

    /**
     * Same flow as onPicked, for the cropped image: the file at the Uri's path becomes the upload
     * file and is sent at once.
     */
    @Override
    public void onCropped(Uri uri) {
        Log.d("StoreIntroduceActivity", "Crop Uri in path: " + uri.getPath());
        ImageCompressor.deleteTemp(this, uri);
        File file = new File(uri.getPath());
        uploadFile = new FormFile(imagePath, file, "file", null, null);
        uploadImage();
    }

    /**
     * Cancelling a pick does nothing, so the current logo and uploadFile stay as they were.
     */
    @Override
    public void onPickCancelled() {

    }

    /**
     * Pick errors are ignored here, and no message is shown.
     */
    @Override
    public void onPickError(String s) {

    }

    /**
     * Lets PhotoResultHandler start its own intents from this activity, so their results arrive in
     * onActivityResult.
     */
    @Override
    public void startForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
