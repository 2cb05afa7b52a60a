/*
 * Collects a shop name, a location picked on a map and a detailed address, then registers the shop
 * together with the account fields handed over by the previous screen. The name is edited in
 * SetTextActivity, which answers through messageHandler. The location comes back from
 * PickAddressActivity through onActivityResult and fills poiInfo and addressComponent. submit
 * checks every input, builds a nested JSON body and calls UserShopApi.registerShop. On success the
 * caller receives result code 100; the screen finishes on success, on a rejected registration and
 * on a network failure alike.
 */
package com.fenbetor.egodrug.drugstore.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.JsonObject;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.module.introduce.PickAddressActivity;
import com.fenbetor.egodrug.drugstore.module.introduce.SetTextActivity;
import com.fenbetor.egodrug.drugstore.module.setting.UserAgreementActivity;

/**
 * 注册店名
 */
public class RegisterSetNameActivity extends BaseActivity {

    private EditText shopNameEdit;

    private View locationLayout;
    private TextView locationText;
    private EditText addressEdit;

    private TextView saveText;
    private ImageButton agreeCheckbox;

    //注册信息，来源于前一个页面
    private String phone;
    private String validCode;
    private String password;
    private String inviteCode;
    /**
     * Set only by onActivityResult. submit treats a non-null value as proof that a location was
     * picked.
     */
    private PoiInfo poiInfo;
    /**
     * Set from the same result as poiInfo. submit reads city, province and district from it after
     * checking only poiInfo.
     */
    private ReverseGeoCodeResult.AddressComponent addressComponent;

    /**
     * 注册
     */
    public static void startRegister(Activity context, String phone, String validCode, String psw, String inviteCode) {
        // The extra keys here must match those read in readExtras. The caller gets result code 100
        // from submit's setResult.
        Intent intent = new Intent(context, RegisterSetNameActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("validCode", validCode);
        intent.putExtra("psw", psw);
        intent.putExtra("inviteCode", inviteCode);

        context.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_set_name);

        // Order matters: the extras are read first, and bindListeners needs the views that
        // initViews looks up.
        readExtras();
        initViews();
        bindListeners();
        initData();
    }

    private void readExtras(){
        if(getIntent() != null){
            phone = getIntent().getStringExtra("phone");
            validCode = getIntent().getStringExtra("validCode");
            password = getIntent().getStringExtra("psw");
            inviteCode = getIntent().getStringExtra("inviteCode");
        }
    }

    private void initViews() {
        setTitleText(R.string.reg_title_level);

        shopNameEdit = (EditText)findViewById(R.id.et_shop_name);

        locationLayout = findViewById(R.id.lay_location);
        locationText = (TextView)findViewById(R.id.tv_location);
        addressEdit = (EditText)findViewById(R.id.et_shop_address);

        saveText = (TextView)findViewById(R.id.tv_save);

        agreeCheckbox = (ImageButton)findViewById(R.id.agree_checkbox);
    }

    private void bindListeners() {
        // A click on the name field opens SetTextActivity, whose answer comes back through
        // messageHandler rather than onActivityResult.
        shopNameEdit.setOnClickListener(clickListener);
        locationLayout.setOnClickListener(clickListener);
        saveText.setOnClickListener(clickListener);
        agreeCheckbox.setOnClickListener(clickListener);
        findViewById(R.id.useragreement).setOnClickListener(clickListener); //查看药品协议
    }

    private void initData() {
    }

    /**
     * 获取地址选择的数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only resultCode is checked, so any child that returns RESULT_OK is read as an address
        // pick, and data must then be non-null.
        if (resultCode == Activity.RESULT_OK) {
            addressComponent = (ReverseGeoCodeResult.AddressComponent)data.getParcelableExtra("ad");
            poiInfo = (PoiInfo)data.getParcelableExtra("poi");
            // The label changes only when the picked POI has a non-empty name. The detailed
            // address is then cleared, so it must be typed again for the new location.
            if (poiInfo != null) {
                String address = poiInfo.name;
                if (!StringUtils.isEmpty(address)) {
                    locationText.setText(address);
                    locationText.setTextColor(getResources().getColor(R.color.app_text_gray_9b));
                    addressEdit.setText("");
                }
            }
        }
    }

    /**
     * Receives the edited text: message 103 carries a bundle with "type" and "content". Type 100
     * matches the value passed to SetTextActivity.start and writes into shopNameEdit. A zero type
     * or empty content is ignored.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 103:
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        int type = bundle.getInt("type", 0);
                        String content = bundle.getString("content", "");
                        if(type != 0 && !StringUtils.isEmpty(content)){
                            if (type == 100) {
                                shopNameEdit.setText(content);
                            }
                        }
                    }
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.et_shop_name:
                    // "" is the starting text, and 100 is the type echoed back in the message to
                    // messageHandler.
                    SetTextActivity.start(RegisterSetNameActivity.this,"",100, messageHandler);
                    break;

                case R.id.lay_location:
                    Intent intent = new Intent(context, PickAddressActivity.class);
                    // Request code 3 is not compared in onActivityResult, which reacts to
                    // resultCode alone.
                    startActivityForResult(intent, 3);
                    break;

                case R.id.tv_save:
                    submit();
                    break;

                case R.id.agree_checkbox:
                    // The ImageButton acts as a checkbox: its selected state is toggled here, and
                    // submit reads it.
                    agreeCheckbox.setSelected(!agreeCheckbox.isSelected());
                    break;

                case R.id.useragreement:
                    UserAgreementActivity.start(context, "file:///android_asset/user_agreement.htm");
                    break;
            }
        }
    };


    /**
     * 提交
     */
    private void submit(){
        // Checks run in order: name, picked location, detailed address, agreement. The first
        // failure shows its toast and returns, so only one message appears.
        String name = shopNameEdit.getText().toString();
        if (StringUtils.isEmpty(name)) {
            showToast("请先输入名称");
            return;
        }
        if (poiInfo == null) {
            showToast("请先选择地址");
            return;
        }
        String address = addressEdit.getText().toString();
        if (StringUtils.isEmpty(address)) {
            showToast("请先输入详细地址");
            return;
        }

        if(!agreeCheckbox.isSelected()){
            showToast("请先同意好药品用户协议");
            return;
        }


        //保存数据
        JsonObject jo = new JsonObject();
        // Account fields go at the top level and shop details are nested under "shopInfoVO". Gson
        // stores a null String as JSON null, so a missing extra is sent as null.
        jo.addProperty("username", phone);
        jo.addProperty("password", password);
        jo.addProperty("inviteCode", inviteCode);
        jo.addProperty("validCode", validCode);

        JsonObject shopInfo = new JsonObject();
        // Coordinates are written as JSON numbers taken from the picked POI's location.
        shopInfo.addProperty("lat", poiInfo.location.latitude); //纬度
        shopInfo.addProperty("lng", poiInfo.location.longitude); //经度
        shopInfo.addProperty("cityName", addressComponent.city);
        shopInfo.addProperty("provinceName", addressComponent.province);
        shopInfo.addProperty("districtName", addressComponent.district); //区
        // Reads the field again; this is the same text already checked as non-empty above.
        shopInfo.addProperty("componentAddr", addressEdit.getText().toString()); //详细地址
        shopInfo.addProperty("shopName", shopNameEdit.getText().toString());

        jo.add("shopInfoVO", shopInfo);

        UserShopApi.registerShop(jo,new ResponseCallback(RegisterSetNameActivity.this){
            @Override
            public void onResult(ResponseEntity response) {
                // A return code of 1 means success. Any other code goes to the else branch.
                if(response.getReturnCode() == 1){
                    RegisterSetNameActivity.this.showToast("注册成功");
                    Intent intent = new Intent();
                    intent.putExtra("returnCode", 1);
                    // Result code 100 plus returnCode 1 lets the caller of startRegister detect
                    // success. The other paths finish without setResult, so that caller sees
                    // RESULT_CANCELED.
                    RegisterSetNameActivity.this.setResult(100, intent);
                    RegisterSetNameActivity.this.finish();
                }else{
                    // Falls back to a generic failure text when the server sends no message.
                    if(StringUtils.isEmpty(response.getReturnMsg())) {
                        RegisterSetNameActivity.this.showToast("注册失败");
                    }else {
                        RegisterSetNameActivity.this.showToast(response.getReturnMsg());
                    }
                    RegisterSetNameActivity.this.finish();
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // After the base callback handles the error, the screen closes just as it does on
                // a rejected registration.
                super.onFailure(volleyError);
                RegisterSetNameActivity.this.finish();
            }
        });

    }
}
