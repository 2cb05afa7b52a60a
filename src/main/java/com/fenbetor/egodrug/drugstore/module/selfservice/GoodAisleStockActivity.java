/*
 * Collects one restock entry for a goods aisle and hands it back to the screen that opened it.
 * start launches this screen for a result with the aisle in the intent, and onCreate reads the
 * aisle, binds the views, wires the listeners and fills the product header. The entered quantity
 * is capped at the aisle's free room (capacity minus remainder) while typing and again on submit.
 * The acceptance-user list is fetched on every resume and feeds the user picker, whose choice sets
 * acceptanceUserId. submit packs the fields into a GoodAisleStockInfo and returns it with
 * RESULT_OK; no request is sent from here.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.PageEntity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.pickerview.OptionsPickerView;
import com.fenbetor.android.widget.pickerview.TimePickerView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.GoodAisleStockInfo;
import com.fenbetor.egodrug.drugstore.model.GoodsAisle;
import com.fenbetor.egodrug.drugstore.model.StockOptionUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 货道补货
 */
public class GoodAisleStockActivity extends BaseActivity {
    private ImageView ivLogo;//商品logo
    private TextView tvProductName;//商品名称
    private TextView tvManufacturer;//商品生产厂
    private TextView tvProductCode;//商品编码
    private TextView tvSalePrice;//售卖价
    private TextView tvSellPrice;//销售价
    private TextView tvRemains;//库存量
    private TextView tvCapacity;//容量
    private EditText etBatch;//批号
    private TextView tvProductDate, tvEffectDate;//生产日期、有效期自
    private EditText etNumber;//数量
    private TextView tvUser;//验收人
    private EditText etDeliverNumber;//配送单号
    private TextView tvCommit;//提交
    /**
     * Read from the intent in onCreate. fillData skips everything when it is null, but the
     * quantity checks in the watcher and in submit need it to be non-null.
     */
    private GoodsAisle goodsAisle;//货道信息
    /**
     * Set only when a user is picked in showUserPicker; it stays 0 until then.
     */
    private long acceptanceUserId;//验收人ID

    /**
     * Kept so that a tap while a picker is showing does not open another one; a new picker is
     * built on each opening.
     */
    private TimePickerView datePicker;
    private OptionsPickerView userPicker;
    /**
     * Replaced as a whole by loadUsers on a successful response; until then it is empty, which
     * leaves the user picker with no options.
     */
    private List<StockOptionUser> userList = new ArrayList<>();

    /**
     * The caller gets the filled GoodAisleStockInfo under the "stockInfo" extra in
     * onActivityResult for requestCode, with RESULT_OK.
     */
    public static void start(Activity context, int requestCode, GoodsAisle goodAisle) {
        Intent intent = new Intent(context, GoodAisleStockActivity.class);
        intent.putExtra("goodaisle", goodAisle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_goodaisle_stock);
        setTitleText("补货");

        goodsAisle = (GoodsAisle) getIntent().getSerializableExtra("goodaisle");

        initViews();
        setListeners();
        fillData();
    }

    private void initViews() {
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvProductName = (TextView) findViewById(R.id.tvname);
        tvManufacturer = (TextView) findViewById(R.id.tvfactory);
        tvProductCode = (TextView) findViewById(R.id.tvgoodcode);
        tvSalePrice = (TextView) findViewById(R.id.tv_sale);
        tvSellPrice = (TextView) findViewById(R.id.tv_sell);
        // The struck-through field holds the list price; fillData empties it when there is no
        // separate sale price.
        tvSellPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tvRemains = (TextView) findViewById(R.id.tv_remains);
        tvCapacity = (TextView) findViewById(R.id.tv_capacity);

        etBatch = (EditText) findViewById(R.id.et_batch);
        // Batch number and delivery number share emojiFilter, so a typed or pasted chunk that
        // contains a matching character is rejected whole.
        etBatch.setFilters(new InputFilter[]{emojiFilter});
        tvProductDate = (TextView) findViewById(R.id.tv_productdate);
        tvEffectDate = (TextView) findViewById(R.id.tv_effectdate);
        etNumber = (EditText) findViewById(R.id.et_number);
        tvUser = (TextView) findViewById(R.id.tv_user);
        etDeliverNumber = (EditText) findViewById(R.id.et_delivernumber);
        etDeliverNumber.setFilters(new InputFilter[]{emojiFilter});
        tvCommit = (TextView) findViewById(R.id.tv_commit);
    }

    private void setListeners() {
        tvProductDate.setOnClickListener(clickListener);
        tvEffectDate.setOnClickListener(clickListener);
        tvUser.setOnClickListener(clickListener);
        tvCommit.setOnClickListener(clickListener);

        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the quantity while typing: with capacity 20 and remainder 5 the limit is
                // 15, so typing 18 is replaced by 15. The setText call fires this watcher again,
                // but 15 is not above 15, so it stops there.
                if (etNumber.getText().toString().length() > 0) {
                    int number = Integer.parseInt(etNumber.getText().toString());
                    int limit = goodsAisle.getGoodsAisleCapacity() - goodsAisle.getGoodsAisleRemainder();
                    if (number > limit) {
                        showToast("数量不能大于" + limit);
                        etNumber.setText("" + limit);
                        // Puts the cursor after the replaced digits.
                        etNumber.setSelection(etNumber.getText().length());
                    }
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_productdate:
                    // Production date: from three years ago up to today.
                    showDatePicker(tvProductDate, -3, 0, "生产日期");
                    break;
                case R.id.tv_effectdate:
                    // Expiry date: from one month after today up to three years ahead, because of
                    // the ago == 0 shift in showDatePicker.
                    showDatePicker(tvEffectDate, 0, 3, "有效日期");
                    break;
                case R.id.tv_user:
                    showUserPicker();
                    break;
                case R.id.tv_commit:
                    submit();
                    break;
            }
        }
    };

    private void submit() {
        // Batch, both dates, quantity and user are required; the delivery number may be left
        // empty.
        if (StringUtils.isEmpty(etBatch.getText().toString())|| StringUtils.isEmpty(tvProductDate.getText().toString())
                || StringUtils.isEmpty(tvEffectDate.getText().toString())|| StringUtils.isEmpty(etNumber.getText().toString())
                || StringUtils.isEmpty(tvUser.getText().toString())) {
            showToast("请填写完整");
        } else {
            int number = Integer.parseInt(etNumber.getText().toString());
            // Same limit as in the watcher: capacity minus remainder.
            int limit = goodsAisle.getGoodsAisleCapacity() - goodsAisle.getGoodsAisleRemainder();
            if (number > limit) {
                showToast("数量不能大于" + limit);
            } else {
                GoodAisleStockInfo stockInfo = new GoodAisleStockInfo();
                stockInfo.setBatchNumber(etBatch.getText().toString());
                // Dates are shown as yyyy-MM-dd and sent without hyphens, as yyyyMMdd.
                String productDate=tvProductDate.getText().toString().replace("-","");
                stockInfo.setProductionDate(productDate);
                String effectDate=tvEffectDate.getText().toString().replace("-","");
                stockInfo.setEffectiveDate(effectDate);
                stockInfo.setNumber(number);
                stockInfo.setAcceptanceUserId(acceptanceUserId);
                stockInfo.setDeliveryNumber(etDeliverNumber.getText().toString());

                Intent intent = new Intent();
                intent.putExtra("stockInfo", stockInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Opens a year-month-day picker for dateText, limited to the range from today plus ago years
     * to today plus after years; a chosen date is written back as yyyy-MM-dd.
     */
    private void showDatePicker(final TextView dateText, int ago, int after, String title) {
        if (datePicker == null || !datePicker.isShowing()) {
            final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd");
            TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String birth = mSdf.format(date);
                    dateText.setText(birth);
                }
            });
            builder.setType(TimePickerView.Type.YEAR_MONTH_DAY);
            Date dateNow = new Date();
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(dateNow);
            calendarEnd.add(Calendar.YEAR, after);
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(dateNow);
            calendarStart.add(Calendar.YEAR, ago);
            // When the range starts at the current year (ago == 0), the start moves one month
            // ahead, so the expiry picker allows no date earlier than a month from today.
            if (ago == 0) {
                calendarStart.add(Calendar.MONTH, 1);
            }
            builder.setRangeDate(calendarStart, calendarEnd);
            builder.setTitleText(title);
            builder.setCyclic(false);
            builder.setCenterLabel(true);
            datePicker = builder.build();
            // Preselects the field's current date when it parses. With an empty field, a forward
            // range (expiry) opens at its start, today plus one month, and a backward range
            // (production) opens at its end, today.
            String dateStr = dateText.getText().toString();
            if (!StringUtils.isEmpty(dateStr)) {
                try {
                    Date date = mSdf.parse(dateStr);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    datePicker.setDate(calendar);
                } catch (ParseException e) {
                    // A text that does not parse leaves the preselection unset.
                    e.printStackTrace();
                }
            } else {
                if (after > 0) {
                    datePicker.setDate(calendarStart);
                } else {
                    datePicker.setDate(calendarEnd);
                }
            }
            datePicker.show();
        }
    }

    private void showUserPicker() {
        // The option list is rebuilt from userList on every opening, so users loaded since the
        // last opening appear.
        if (userPicker == null || !userPicker.isShowing()) {
            List<String> options1 = new ArrayList<>();
            for (int i = 0; i < userList.size(); i++) {
                StockOptionUser user = userList.get(i);
                options1.add(user.getName());
            }
            OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // Guards the index against userList, which loadUsers may have replaced with a
                    // shorter list while the picker was open.
                    if (options1 < 0 || options1 >= userList.size()) {
                        return;
                    }
                    StockOptionUser user = userList.get(options1);
                    tvUser.setText(user.getName());
                    acceptanceUserId = user.getAcceptanceUserId();
                }
            });
            builder.setTitleText("验收人");
            builder.setCyclic(false, false, false);
            builder.setOutSideCancelable(true);
            userPicker = builder.build();

            userPicker.setPicker(options1);
            String userName = tvUser.getText().toString().trim();
            if (StringUtils.isNotEmpty(userName)) {
                // Reselects the current user by matching the shown name against the option names.
                int index=options1.indexOf(userName);
                userPicker.setSelectOptions(index);
            }
            userPicker.show();
        }
    }

    private void fillData() {
        if (goodsAisle != null) {
            if (StringUtils.isNotEmpty(goodsAisle.getImgUrl())) {
                Glide.with(context).load(goodsAisle.getImgUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.drug_default)
                        .into(ivLogo);
            } else {
                Glide.with(context).load(R.drawable.drug_default)
                        .into(ivLogo);
            }
            // Name and specification are joined with no separator.
            tvProductName.setText(goodsAisle.getProductName() + goodsAisle.getSpecification());
            tvManufacturer.setText(goodsAisle.getManufacturerName());
            if(StringUtils.isNotEmpty(goodsAisle.getProductCode())){
                tvProductCode.setText(String.format("商品编码：%s",goodsAisle.getProductCode()));
            }else{
                tvProductCode.setText("");
            }

            tvRemains.setText(String.format("%d",goodsAisle.getGoodsAisleRemainder()));
            // Status values other than 1, 2 and 3 keep the layout's text color.
            if(goodsAisle.getOutStockStatus()==1){
                //红色
                tvRemains.setTextColor(context.getResources().getColor(R.color.tomato));
            }else if(goodsAisle.getOutStockStatus()==2) {
                //黄色
                tvRemains.setTextColor(context.getResources().getColor(R.color.sunyellow));
            }else if(goodsAisle.getOutStockStatus()==3) {
                //深灰
                tvRemains.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            }
            tvCapacity.setText(String.format(" / %d",goodsAisle.getGoodsAisleCapacity()));
            // A sale price of 0 means there is no discount: the list price becomes the main price
            // and the struck-through field is emptied.
            if(goodsAisle.getSalePrice()==0) {
                tvSalePrice.setText("¥" + StringUtils.formatPrice(goodsAisle.getSellPrice()));
                tvSellPrice.setText("");
            }else{
                tvSalePrice.setText("¥" + StringUtils.formatPrice(goodsAisle.getSalePrice()));
                tvSellPrice.setText("¥" + StringUtils.formatPrice(goodsAisle.getSellPrice()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the user list is fetched again each time the screen comes back
        // to the front.
        loadUsers();
    }

    private void loadUsers() {
        Map<String, Object> params = new HashMap<>();
        // Asks for a page limit of Integer.MAX_VALUE - 1 so that all acceptance users come back in
        // one page.
        params.put("limit", Integer.MAX_VALUE - 1);
        SelfServiceApi.listAcceptanceUsers(params, new ResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    PageEntity pageEntity = (PageEntity) response.getEntity();
                    // Only a successful response replaces the list; a failed one keeps the users
                    // from before.
                    userList = (List<StockOptionUser>) pageEntity.getList();
                }
            }
        });
    }

    //edittext禁止输入表情和特殊字符
    InputFilter emojiFilter = new InputFilter() {
        // Compiled once per filter instance and matched against each inserted chunk.
        Pattern emojiPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emojiPattern.matcher(source);
            // Per the InputFilter contract, returning "" drops the whole inserted text and
            // returning null keeps it unchanged; one match anywhere in source rejects all of it.
            if (emojiMatcher.find()) {
                showToast("不支持输入表情");
                return "";
            }
            return null;
        }
    };
}
