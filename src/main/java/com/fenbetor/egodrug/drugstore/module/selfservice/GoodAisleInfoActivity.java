/*
 * Shows one goods aisle of a device and lets the user freeze, unfreeze, reset, fill or change its
 * product, and add or delete stock batches. onCreate reads the aisle and the device id from the
 * start Intent. An aisle with a product is fetched again through loadGoodsAisle, which stores the
 * result in the goodsAisle field and redraws the screen through refreshView; an empty aisle only
 * shows its code. Each action calls a SelfServiceApi endpoint, and on success most of them write
 * an operation log through recordOperation and reload the aisle. Product picking and stock entry
 * run in other activities and come back through onActivityResult.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.android.widget.listview.NoscrollListView;
import com.fenbetor.android.widget.pickerview.OptionsPicker;
import com.fenbetor.android.widget.scrollview.SyncHorizontalScrollView;
import com.fenbetor.egodrug.drugstore.BuildFlags;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.GoodAisleStockInfo;
import com.fenbetor.egodrug.drugstore.model.GoodsAisle;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.StockDetailAdapter;
import com.fenbetor.egodrug.drugstore.module.selfservice.adapter.StockDetailAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodAisleInfoActivity extends BaseActivity implements StockDetailAdapter2.StockDetailListener {
    /**
     * 启动
     */
    public static void start(Context context, GoodsAisle goodsAisle, long deviceInfoId) {
        Intent intent = new Intent(context, GoodAisleInfoActivity.class);
        // The aisle goes in as a Serializable extra under "goodaisle" and the device id as a long
        // under "deviceInfoId"; onCreate reads them back with the same keys, so the keys must stay
        // in step.
        intent.putExtra("goodaisle", goodsAisle);
        intent.putExtra("deviceInfoId", deviceInfoId);
        context.startActivity(intent);
    }

    private TextView aisleCodeText;//货道编码
    private ImageView logoImage;//商品logo
    private ImageView freezeImage;//冻结标志
    private TextView nameText;//商品名称
    private TextView factoryText;//厂家
    private TextView goodCodeText;//商品编码
    private TextView salePriceText;//促销后的价格
    private TextView sellPriceText;//原价
    private TextView remainsText;//剩余量
    private TextView capacityText;//货道容量
    private RoundTextView freezeButton;//冻结
    private RoundTextView addGoodButton;//添加商品
    private RoundTextView restButton;//重置
    private RoundTextView changeButton;//更换商品
    private RoundTextView unfreezeButton;//解冻
    private RoundTextView addStockButton;//补库存
    private long deviceInfoId;//设备id
    /**
     * Taken from the aisle in the start Intent. It is the request id whenever the goodsAisle field
     * is null.
     */
    private long deviceGoodsAisleId;//货道id
    private long productId;//商品id
    /**
     * Null until loadGoodsAisle succeeds, and set back to null by resetAisle. updateFreezeStatus
     * and replaceProduct fall back to deviceGoodsAisleId when it is null.
     */
    private GoodsAisle goodsAisle;//货道信息
    /**
     * Set by the add and change buttons before the shared product picker opens; replaceProduct
     * reads it to log code 4 (add) or 5 (change).
     */
    private Boolean isChangingProduct = false;//是否正在更换商品

    /**
     * The stock table is split into a fixed left column and a horizontally scrolling data part,
     * each with its own adapter.
     */
    private NoscrollListView leftListView;//左侧固定Item
    private NoscrollListView dataListView;
    private SyncHorizontalScrollView dataScrollView;
    private SyncHorizontalScrollView headerScrollView;
    private StockDetailAdapter2 leftAdapter;//库存信息
    private StockDetailAdapter dataAdapter;//库存信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_goodaisle_info);
        // This aisle is a local variable from the Intent, so the goodsAisle field is still null
        // after onCreate.
        GoodsAisle goodsAisle = (GoodsAisle) getIntent().getSerializableExtra("goodaisle");
        this.deviceInfoId = getIntent().getLongExtra("deviceInfoId", 0);
        this.deviceGoodsAisleId = goodsAisle.getDeviceGoodsAisleId();
        this.productId = goodsAisle.getProductId();
        this.setTitleText("商品详情");
        this.bindViews();
        this.setupAdapters();
        // "03" is the frozen status, the same value updateFreezeStatus sends to freeze. A frozen
        // aisle therefore opens with the unfreeze button in place of freeze.
        if (goodsAisle.getStatusCode().equals("03")) {
            this.freezeButton.setVisibility(View.GONE);
            this.unfreezeButton.setVisibility(View.VISIBLE);
        }
        // A productId of zero or less means no product is assigned. The info block is hidden and
        // only the aisle code is shown, with no server request; otherwise the full aisle is
        // loaded.
        if (productId <= 0) {
            nameText.setTextColor(getResources().getColor(R.color.warmGrey));
            findViewById(R.id.ll_goodaisle_info).setVisibility(View.GONE);
            // The floor is the first i from 1 to 8 with i*8 + positionCode > 64. positionCode 57
            // gives floor 1 (8+57 = 65), 10 gives 7 (56+10 = 66) and 1 gives 8 (64+1 = 65). Zero
            // or less never passes, so floor stays 0. refreshView repeats this calculation.
            int floor = 0;
            for (int i = 1; i < 9; i++) {
                if (i * 8 + goodsAisle.getPositionCode() > 64) {
                    floor = i;
                    break;
                }
            }
            // The label is the floor number, then 层, then the cabinet number and the aisle code,
            // joined without separators.
            aisleCodeText.setText(floor + "层" + goodsAisle.getCabinetNumber() + goodsAisle.getGoodsAisleCode());
        } else {
            this.loadGoodsAisle();
        }
    }

    private void bindViews() {
        aisleCodeText = (TextView) this.findViewById(R.id.tv_ailsecode);
        logoImage = (ImageView) this.findViewById(R.id.iv_logo);
        freezeImage = (ImageView) this.findViewById(R.id.iv_freeze);
        nameText = (TextView) this.findViewById(R.id.tvname);
        factoryText = (TextView) this.findViewById(R.id.tvfactory);
        goodCodeText = (TextView) this.findViewById(R.id.tvgoodcode);
        remainsText = (TextView) this.findViewById(R.id.tv_remains);
        capacityText = (TextView) this.findViewById(R.id.tv_capacity);
        salePriceText = (TextView) this.findViewById(R.id.tv_sale);
        sellPriceText = (TextView) this.findViewById(R.id.tv_sell);
        // The original price is drawn struck through because refreshView shows it beside a lower
        // sale price.
        sellPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        freezeButton = (RoundTextView) this.findViewById(R.id.rt_freeze);
        addGoodButton = (RoundTextView) this.findViewById(R.id.rt_addgood);
        restButton = (RoundTextView) this.findViewById(R.id.rt_rest);
        changeButton = (RoundTextView) this.findViewById(R.id.rt_change);
        unfreezeButton = (RoundTextView) this.findViewById(R.id.rt_unfreeze);
        addStockButton = (RoundTextView) this.findViewById(R.id.rt_addstock);
        // When this build flag is set, the stock, add-product and reset actions are hidden.
        // refreshView, resetAisle and updateFreezeStatus apply the flag again after their own
        // visibility changes.
        if (BuildFlags.enabledObject) {
            addStockButton.setVisibility(View.GONE);
            addGoodButton.setVisibility(View.GONE        );
            restButton.setVisibility(View.GONE            );
        }
        leftListView = (NoscrollListView) findViewById(R.id.lv_left);
        dataListView = (NoscrollListView) findViewById(R.id.lv_data);
        dataScrollView = (SyncHorizontalScrollView) findViewById(R.id.data_horizontal);
        headerScrollView = (SyncHorizontalScrollView) findViewById(R.id.header_horizontal);
        // Each scroll view is given the other, which links the header and the data table in both
        // directions.
        dataScrollView.setScrollView(headerScrollView);
        headerScrollView.setScrollView(dataScrollView);
    }


    private void setupAdapters() {
        leftAdapter = new StockDetailAdapter2(this.context);
        leftListView.setAdapter(leftAdapter);
        dataAdapter = new StockDetailAdapter(this.context);
        dataListView.setAdapter(dataAdapter);
        // All six action buttons share clickListener, which dispatches on the view id.
        this.freezeButton.setOnClickListener(this.clickListener);
        this.unfreezeButton.setOnClickListener(this.clickListener);
        this.addGoodButton.setOnClickListener(this.clickListener);
        this.restButton.setOnClickListener(this.clickListener);
        this.changeButton.setOnClickListener(this.clickListener);
        this.addStockButton.setOnClickListener(this.clickListener);

    }

    /**
     * 获取货道信息
     */
    private void loadGoodsAisle() {
        Map param = new HashMap();
        // Only the aisle id is sent. The response entity is a full GoodsAisle that includes its
        // stock detail list.
        param.put("deviceGoodsAisleId", deviceGoodsAisleId);
        SelfServiceApi.getGoodsAisle(param, new ResponseCallback(this.context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    GoodsAisle goodsAisle = (GoodsAisle) response.getEntity();
                    // The field must be set before refreshView, which reads every displayed value
                    // from it.
                    GoodAisleInfoActivity.this.goodsAisle = goodsAisle;
                    refreshView();
                    // 加载库存列表
                    leftAdapter.setStockDetails(goodsAisle.getSyjStockDetailList());
                    // Both adapters get the same list, so the fixed column and the scrolling
                    // columns show the same rows.
                    dataAdapter.setStockDetails(goodsAisle.getSyjStockDetailList());
                }
            }
        });
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        // Shows the info block again, because onCreate or resetAisle may have hidden it.
        findViewById(R.id.ll_goodaisle_info).setVisibility(View.VISIBLE);

        // When frozen, only the unfreeze button and the freeze icon stay. Otherwise add-product
        // stays hidden because a loaded aisle already has a product, while freeze, reset and
        // change are shown.
        if (goodsAisle.getStatusCode().equals("03")) {
            freezeButton.setVisibility(View.GONE);
            addGoodButton.setVisibility(View.GONE);
            restButton.setVisibility(View.GONE);
            changeButton.setVisibility(View.GONE);
            unfreezeButton.setVisibility(View.VISIBLE);
            freezeImage.setVisibility(View.VISIBLE);
        } else {
            freezeImage.setVisibility(View.GONE);
            freezeButton.setVisibility(View.VISIBLE);
            addGoodButton.setVisibility(View.GONE);
            restButton.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.VISIBLE);
            unfreezeButton.setVisibility(View.GONE);
        }
        int floor = 0;
        for (int i = 1; i < 9; i++) {
            if (i * 8 + goodsAisle.getPositionCode() > 64) {
                floor = i;
                break;
            }
        }
        aisleCodeText.setText(floor + "层" + goodsAisle.getCabinetNumber() + goodsAisle.getGoodsAisleCode());
        // A non-empty image URL is loaded with full disk caching and the default drug image as
        // placeholder; an empty URL loads the default image directly.
        if (StringUtils.isNotEmpty(goodsAisle.getImgUrl())) {
            Glide.with(this.context)
                    .load(goodsAisle.getImgUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.drug_default)
                    .into(logoImage);
        } else {
            Glide.with(this.context)
                    .load(Integer.valueOf(R.drawable.drug_default))
                    .into(logoImage);
        }
        // Product name and specification are joined without a separator.
        nameText.setText(goodsAisle.getProductName() + goodsAisle.getSpecification());
        factoryText.setText(goodsAisle.getManufacturerName());
        if (StringUtils.isNotEmpty(goodsAisle.getProductCode())){
            goodCodeText.setText(String.format("商品编码：%s", goodsAisle.getProductCode()));
        }else{
            // A single space is set, not empty text, when there is no product code.
            goodCodeText.setText(" ");
        }

        // 剩余量
        remainsText.setText(String.format("%d", goodsAisle.getGoodsAisleRemainder()));
        // Out-of-stock status 1 colours the remainder tomato, 2 sun yellow and 3 greyish brown.
        // Any other value keeps the previous colour.
        if (goodsAisle.getOutStockStatus()==1){
            remainsText.setTextColor(this.context.getResources()
                    .getColor(R.color.tomato));
        }else if (goodsAisle.getOutStockStatus()==2){
            remainsText.setTextColor(this.context.getResources()
                    .getColor(R.color.sunyellow));
        }else if (goodsAisle.getOutStockStatus()==3){
            remainsText.setTextColor(this.context.getResources()
                    .getColor(R.color.greyishBrown));
        }
        capacityText.setText(String.format(" / %d", goodsAisle.getGoodsAisleCapacity()));

        // A sale price of exactly 0 means no promotion: the sell price becomes the main price and
        // the struck-through field is cleared. Otherwise the sale price is the main price and the
        // sell price appears struck through beside it.
        if (goodsAisle.getSalePrice() == 0f) {
            salePriceText.setText("¥" + StringUtils.formatPrice(goodsAisle.getSellPrice()));
            sellPriceText.setText("");
        } else {
            salePriceText.setText("¥" + StringUtils.formatPrice(goodsAisle.getSalePrice()));
            sellPriceText.setText("¥" + StringUtils.formatPrice(goodsAisle.getSellPrice()));
        }
        // The flag check comes last so it overrides the visibility set above.
        if (BuildFlags.enabledObject){
            addGoodButton.setVisibility(View.GONE);
            changeButton.setVisibility(View.GONE);
            restButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the id from the latest onDelete. It is read when a reason is picked, not when the
     * picker is built.
     */
    private long selectedStockDetailId;
    private OptionsPicker reasonPicker;

    /**
     * Builds the reason picker once and reuses it. Each showing resets the choice to the first
     * reason, and a picker that is already showing is left alone.
     */
    private void showDeleteReasonDialog(){
        if (reasonPicker==null) {
            final ArrayList<String> mReasonList = new ArrayList<>();
            mReasonList.add("商品退回");
            mReasonList.add("其他原因");

            OptionsPicker.Builder builder = new OptionsPicker.Builder(context, new OptionsPicker.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    deleteStock(selectedStockDetailId, options1);
                }
            });
            builder.setTitleText("删除原因");
            builder.setCyclic(false, false, false);
            reasonPicker = builder.build();
            reasonPicker.setPicker(mReasonList);
        }
        if (!reasonPicker.isShowing()) {
            reasonPicker.setSelectOptions(0);
            reasonPicker.show();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rt_freeze:
                    new AlertView("提示", "确定冻结货道？", "取消", null,
                            new String[]{"冻结"}, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Only position 0, the 冻结 button, sends the freeze request.
                            if (position == 0) {
                                updateFreezeStatus(true);
                            }
                        }
                    }).show();
                    break;
                case R.id.rt_unfreeze:
                    new AlertView("提示", "确定解冻货道？", "取消", null,
                            new String[]{"解冻"}, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Only position 0, the 解冻 button, sends the unfreeze request.
                            if (position == 0) {
                                updateFreezeStatus(false);
                            }
                        }
                    }).show();
                    break;
                case R.id.rt_addgood:
                    // Add and change both open the product list with request code 300. The flag
                    // set here tells replaceProduct which log code to write.
                    isChangingProduct = false;
                    GoodAisleDrugListActivity.launchForResult(context, 300);
                    break;
                case R.id.rt_addstock:
                    // Stock entry returns with request code 301 and a GoodAisleStockInfo extra.
                    GoodAisleStockActivity.start(context, 301, goodsAisle);
                    break;
                case R.id.rt_change:
                    // Changing the product is refused while the aisle still holds stock details,
                    // and the user is told to clear the stock first.
                    if (goodsAisle.getSyjStockDetailList()!=null && goodsAisle.getSyjStockDetailList().size()>0){
                        new AlertView("提示", "请先清空库存", "好的", null,
                                null, context, AlertView.Style.Alert, null).show();
                    }else{
                        isChangingProduct = true;
                        GoodAisleDrugListActivity.launchForResult(context, 300);
                    }
                    break;
                case R.id.rt_rest:
                    new AlertView("提示", "确定重置货道？", "取消", null,
                            new String[]{"重置"}, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Only position 0, the 重置 button, resets the aisle.
                            if (position == 0) {
                                resetAisle();
                            }
                        }
                    }).show();
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so leaving a picker without choosing changes
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 300) {
                // A missing productId extra yields 0, and that value is still passed to
                // replaceProduct.
                long productId = data.getLongExtra("productId", 0);
                //添加或更换商品
                replaceProduct(productId);
            } else if (requestCode == 301) {
                GoodAisleStockInfo stockInfo = (GoodAisleStockInfo) data.getSerializableExtra("stockInfo");
                addStock(stockInfo);
            }
        }
    }

    @Override
    public void onDelete(long stockDetailId) {
        selectedStockDetailId = stockDetailId;
        this.showDeleteReasonDialog();
    }

    /**
     * 删除库存
     */
    private void deleteStock(long stockDetailId, final int position) {
        Map param = new HashMap();
        // The endpoint takes a list of ids; a one-element list is sent here.
        List idList = new ArrayList();
        idList.add(stockDetailId);
        param.put("stockDetailIds", idList);
        param.put("deviceInfoId", deviceInfoId);
        SelfServiceApi.deleteStockDetail(param, new ResponseCallback(this.context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    // Reason 0 (商品退回) logs code 10, 删除库存-商品退回, and reason 1 (其他原因) logs code 9,
                    // 删除库存-其他. The aisle then reloads so both stock lists refresh.
                    if (position == 0) {
                        recordOperation(10);
                    } else {
                        recordOperation(9);
                    }
                    loadGoodsAisle();
                }
            }
        });

    }

    /**
     * 冻结或解冻 货道
     *
     * @param isFreeze true:冻结，false解冻;
     */
    private void updateFreezeStatus(final Boolean isFreeze) {
        Map param = new HashMap();
        // Uses the loaded aisle's id when there is one, otherwise the id from the start Intent.
        param.put("deviceGoodsAisleId", goodsAisle != null ? goodsAisle.getDeviceGoodsAisleId() : deviceGoodsAisleId);
        // "03" freezes the aisle and "01" returns it to normal.
        param.put("statusCode", isFreeze ? "03" : "01");
        SelfServiceApi.updateAisleStatus(param, new ResponseCallback(this.context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    // Freezing only changes visibility here. Unfreezing a loaded aisle reloads it
                    // so that refreshView rebuilds the buttons; with no loaded aisle, the
                    // empty-aisle buttons are shown.
                    if (isFreeze) {
                        freezeButton.setVisibility(View.GONE);
                        addGoodButton.setVisibility(View.GONE);
                        restButton.setVisibility(View.GONE);
                        changeButton.setVisibility(View.GONE);
                        unfreezeButton.setVisibility(View.VISIBLE);
                        freezeImage.setVisibility(View.VISIBLE);
                    } else {
                        freezeImage.setVisibility(View.GONE);
                        if (goodsAisle != null) {
                            loadGoodsAisle();
                        } else {
                            freezeButton.setVisibility(View.VISIBLE);
                            if (BuildFlags.enabledObject) {
                                addGoodButton.setVisibility(View.GONE);
                            } else {
                                addGoodButton.setVisibility(View.VISIBLE);
                            }
                            unfreezeButton.setVisibility(View.GONE);
                        }
                    }
                    // Both freeze and unfreeze log code 22, which recordOperation maps to the
                    // 货道冻结解冻 text.
                    recordOperation(22);
                } else {
                    // A failed request shows the server's message and leaves the buttons as they
                    // were.
                    GoodAisleInfoActivity.this.showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * 重置货道
     */
    private void resetAisle() {
        Map param = new HashMap();
        param.put("deviceGoodsAisleId", goodsAisle.getDeviceGoodsAisleId());
        param.put("deviceInfoId", this.deviceInfoId);
        SelfServiceApi.resetAisleProduct(param, new ResponseCallback(this.context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    Glide.with((Activity) GoodAisleInfoActivity.this.context)
                            .load(Integer.valueOf(R.drawable.drug_default))
                            .into(logoImage);
                    // On success the screen switches to the same empty-aisle look that onCreate
                    // uses for productId <= 0: default image, grey name, zeroed counts and no
                    // prices.
                    nameText.setText("未添加商品");
                    nameText.setTextColor(getResources().getColor(R.color.warmGrey));
                    factoryText.setText("");
                    goodCodeText.setText("");
                    remainsText.setTextColor(GoodAisleInfoActivity.this.context.getResources()
                            .getColor(R.color.greyishBrown));
                    remainsText.setText("0");
                    capacityText.setText(" / 0");
                    salePriceText.setText("");
                    sellPriceText.setText("");
                    restButton.setVisibility(View.GONE);
                    changeButton.setVisibility(View.GONE);
                    // After a reset the aisle has no product, so add-product appears unless the
                    // build flag hides it.
                    if (BuildFlags.enabledObject) {
                        addGoodButton.setVisibility(View.GONE);
                    } else {
                        addGoodButton.setVisibility(View.VISIBLE);
                    }
                    // Clearing the field makes later freeze and product requests fall back to
                    // deviceGoodsAisleId.
                    goodsAisle = null;
                    findViewById(R.id.ll_goodaisle_info).setVisibility(View.GONE);
                    // Code 6 logs 重置货道.
                    recordOperation(6);
                } else {
                    GoodAisleInfoActivity.this.showToast(response.getMessage());
                }
            }
        });
    }
    /**
     * 添加或更换商品
     */
    private void replaceProduct(long productId) {
        Map param = new HashMap();
        // Same id fallback as updateFreezeStatus, so a product can be added to an aisle that was
        // never loaded or was just reset.
        param.put("deviceGoodsAisleId", goodsAisle != null ? goodsAisle.getDeviceGoodsAisleId() : deviceGoodsAisleId);
        param.put("productId", productId);
        param.put("deviceInfoId", this.deviceInfoId);
        SelfServiceApi.modifyAisleProduct(param, new ResponseCallback(this.context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    // Code 4 logs 添加商品 and code 5 logs 更换商品; the reload then shows the new
                    // product.
                    if (!isChangingProduct) {
                        recordOperation(4);
                    } else {
                        recordOperation(5);
                    }
                    loadGoodsAisle();
                }
            }
        });
    }
    /**
     * 入库
     */
    private void addStock(GoodAisleStockInfo info) {
        Map param = new HashMap();
        // Every field of the entry form is copied into the request, together with the loaded
        // aisle's id and the device id.
        param.put("number", info.getNumber());
        param.put("productionDate", info.getProductionDate());
        param.put("effectiveDate", info.getEffectiveDate());
        param.put("batchNumber", info.getBatchNumber());
        param.put("deviceGoodsAisleId", goodsAisle.getDeviceGoodsAisleId());
        param.put("acceptanceUserId", info.getAcceptanceUserId());
        param.put("deviceInfoId", this.deviceInfoId);
        param.put("deliveryNumber", info.getDeliveryNumber());
        SelfServiceApi.addStockDetail(param, new ResponseCallback(this.context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    // Code 8 logs 补货. The reload refreshes the remainder and the stock lists.
                    recordOperation(8);
                    loadGoodsAisle();
                } else {
                    GoodAisleInfoActivity.this.showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Log texts indexed by operation type code minus one: code 1 is entry 0, and code 17 is the
     * last entry. The order must match the codes passed to recordOperation.
     */
    private static final String[] operateContents = new String[]{
            "修改维护密码",
            "修改客服电话",
            "订单管理",
            "添加商品",
            "更换商品",
            "重置货道",
            "修改货道容量",
            "补货",
            "删除库存-其他",
            "删除库存-商品退回",
            "单货道测试",
            "循环测试",
            "修改硬件参数",
            "修改货柜配置",
            "修改自动重启设置",
            "初始化设备",
            "货道冻结解冻"
    };

    /**
     * 记录操作
     */
    private void recordOperation(int typeCode) {
        Map param = new HashMap();
        param.put("deviceInfoId", this.deviceInfoId);
        // The type code is sent as a string, e.g. code 8 becomes "8".
        param.put("operateTypeCode", "" + typeCode);
        // Code 22 has no slot of its own and reuses 17, the last entry, 货道冻结解冻. Any other code is
        // used directly, e.g. code 8 reads operateContents[7], 补货.
        int i = typeCode == 22 ? 17 : typeCode;
        String content = operateContents[i - 1];
        param.put("operateContent", content);
        param.put("platformName", "");
        param.put("platformCode", "3");
        param.put("operateTypeName", "");
        SelfServiceApi.addOperateLog(param, new ResponseCallback(this.context) {
            @Override
            public void onResponse(ResponseEntity response) {
                // The response is not acted on, so a failed log does not change the screen.
                if (response.getSuccess()) {

                }
            }
        });
    }

}
