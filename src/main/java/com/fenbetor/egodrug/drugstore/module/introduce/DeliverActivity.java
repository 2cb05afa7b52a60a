/*
 * A screen for editing a shop's delivery settings: whether delivery is offered, the delivery fee,
 * the minimum order amount and the distance range. It reads a ShopInfo from the "info" extra,
 * pre-fills the fields when delivery is on, and returns the edited values as result extras built
 * by setDeliveryResult. The save button validates and returns the result. The back key and the
 * top-left button go through confirmExit, which leaves directly when nothing changed and otherwise
 * offers to save. The shop's range code 9 is held as 4 while editing and converted back on output.
 */
package com.fenbetor.egodrug.drugstore.module.introduce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.ShopInfo;

public class DeliverActivity extends BaseActivity {

    private ShopInfo shopInfo;
    private Button deliverButton;
    private EditText normalPriceEdit;
    private EditText startDeliveryEdit;
    private Spinner distanceSpinner;
    private LinearLayout moreLayout;

    private boolean deliveryEnabled; // 是否支持配送服务
    private float deliveryFee; // 配送费用
    /**
     * Set to the spinner position plus one. The shop's code 9 is held as 4 here, and confirmExit
     * and setDeliveryResult map it back to 9.
     */
    private Integer deliveryScopeCode; // 配送范围code
    private String deliveryScopeName; // 配送范围名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver);

        // The "info" extra is required; its ShopInfoDTO is read right away, and an isDelivery
        // value of 1 means delivery is on.
        shopInfo = (ShopInfo) getIntent().getSerializableExtra("info");
        deliveryEnabled = shopInfo.getShopInfoDTO().getIsDelivery() == 1;

        TextView tv = (TextView) findViewById(R.id.module_title);
        tv.setText("配送费设置");

        // The save button and the delivery toggle are both handled in onClick.
        findViewById(R.id.bt_delivery_save).setOnClickListener(this);
        moreLayout = (LinearLayout) findViewById(R.id.linearLayout_more);

        normalPriceEdit = (EditText) findViewById(R.id.editText_normal);
        normalPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps at most two digits after the point: "12.345" becomes "12.34" with the
                // cursor at the end. setText runs this watcher again with the shortened text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        normalPriceEdit.setText(s);
                        normalPriceEdit.setSelection(s.length());
                    }
                }

                // A lone "." becomes "0." with the cursor placed after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    normalPriceEdit.setText(s);
                    normalPriceEdit.setSelection(2);
                }

                // A leading zero may only be followed by a point, so typing "05" leaves just "0".
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        normalPriceEdit.setText(s.subSequence(0, 1));
                        normalPriceEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        startDeliveryEdit = (EditText) findViewById(R.id.editText_startdelivery);
        startDeliveryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Applies the same three input rules as the fee field, here to the minimum order
            // amount.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 判断小数点后只能输入两位
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        startDeliveryEdit.setText(s);
                        startDeliveryEdit.setSelection(s.length());
                    }
                }

                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    startDeliveryEdit.setText(s);
                    startDeliveryEdit.setSelection(2);
                }

                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        startDeliveryEdit.setText(s.subSequence(0, 1));
                        startDeliveryEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        distanceSpinner = (Spinner) findViewById(R.id.spinner_delivery);
        distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The code and the name both come from the string array by position, so the
                // array's order defines the codes: the first entry is code 1.
                deliveryScopeCode = position + 1;
                String[] deliveryOptions = getResources().getStringArray(R.array.delivery_distance_option);
                deliveryScopeName = deliveryOptions[position];
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        distanceSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        distanceSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        deliverButton = (Button) findViewById(R.id.iv_delivery);
        deliverButton.setOnClickListener(this);
        // The toggle's selected state mirrors deliveryEnabled from here on.
        deliverButton.setSelected(deliveryEnabled);

        if (deliveryEnabled) {
            moreLayout.setVisibility(View.VISIBLE);
            deliveryFee = shopInfo.getShopInfoDTO().getDeliveryFree();

            deliveryScopeCode = shopInfo.getShopInfoDTO().getDeliveryScopeCode();
            // A stored code of 9 is shown as the fourth option, and a missing code defaults to 1.
            if (deliveryScopeCode != null) {
                if (deliveryScopeCode == 9) deliveryScopeCode = 4;
            } else {
                deliveryScopeCode = 1;
            }
            deliveryScopeName = shopInfo.getShopInfoDTO().getDeliveryScopeName();

            normalPriceEdit.setText(String.format("%.02f", deliveryFee));
            startDeliveryEdit.setText(String.format("%.02f", shopInfo.getShopInfoDTO().getDeliveryPrice()));
            String[] deliveryOptions = getResources().getStringArray(R.array.delivery_distance_option);

            // The spinner position is found by matching the stored range name against the array;
            // if no entry matches, it stays at the first option.
            Integer position = 0;
            for (int i = 0; i < deliveryOptions.length; i++) {
                if (deliveryOptions[i].equals(deliveryScopeName)) {
                    position = i;
                    break;
                }
            }
            distanceSpinner.setSelection(position);
        } else {
            moreLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.bt_delivery_save:
                String temp = normalPriceEdit.getText().toString().trim();
                // This check runs whether or not the toggle is on; the fee must be non-empty
                // before Float.parseFloat reads it.
                if (temp.length() < 1 || deliveryScopeCode < 1) {
                    showMessage("请输入配送费用与范围");
                    break;
                }

                deliveryFee = Float.parseFloat(temp);
                setDeliveryResult();
                finish();
                break;
            case R.id.iv_delivery:
                // Flips the toggle, makes deliveryEnabled follow it, and shows the extra fields
                // only while it is on.
                deliverButton.setSelected(!deliverButton.isSelected());
                deliveryEnabled = deliverButton.isSelected();

                if (deliverButton.isSelected()) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    moreLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void topLeftClick(View view) {
        confirmExit();
    }

    /**
     * When delivery is on, the fee is validated and parsed first, and the screen stays open if the
     * check fails.
     */
    private void confirmExit() {
        if (deliveryEnabled) {
            String temp = normalPriceEdit.getText().toString().trim();
            if (temp.length() < 1 || deliveryScopeCode < 1) {
                showMessage("请输入配送费用与范围");
                return;
            }

            deliveryFee = Float.parseFloat(temp);
        }

        // Leaves at once if delivery was off and still is. It also leaves when the toggle, fee,
        // range code (4 mapped back to 9) and minimum-amount text all equal the shop's stored
        // values. The minimum amount is compared as text against the stored value formatted with
        // two decimals, so a stored 20 matches "20.00" but not "20".
        if (!deliveryEnabled && shopInfo.getShopInfoDTO().getIsDelivery() == 0) {
            finish();
        } else if (deliveryEnabled == (shopInfo.getShopInfoDTO().getIsDelivery() == 1) && deliveryFee == shopInfo.getShopInfoDTO().getDeliveryFree() &&
                (deliveryScopeCode == 4 ? (deliveryScopeCode + 5) : deliveryScopeCode) == shopInfo.getShopInfoDTO().getDeliveryScopeCode() &&
                startDeliveryEdit.getText().toString().trim().equals(String.format("%.02f", shopInfo.getShopInfoDTO().getDeliveryPrice()))) {
            finish();
        } else {
            // An action sheet whose first item validates, saves and finishes, and whose second
            // item finishes without setting a result.
            new AlertView(null, null, "取消", null, new String[]{"保存", getString(R.string.cancelsave)}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        if (deliveryEnabled) {
                            String temp = normalPriceEdit.getText().toString().trim();
                            if (temp.length() < 1 || deliveryScopeCode < 1) {
                                showMessage("请输入配送费用与范围");
                                return;
                            }

                            deliveryFee = Float.parseFloat(temp);
                        }
                        setDeliveryResult();
                        finish();
                    } else if (position == 1) {
                        finish();
                    }
                }
            }).show();
        }
    }


    /**
     * "canDelivery" is always put. Fee, code (4 mapped back to 9), name and minimum amount are
     * added only when delivery is on, and the minimum amount is passed as the raw trimmed text,
     * not as a number.
     */
    public void setDeliveryResult() {
        Intent intent = new Intent();
        intent.putExtra("canDelivery", deliveryEnabled);

        if (deliveryEnabled) {
            intent.putExtra("deliveryFee", deliveryFee);
            intent.putExtra("deliveryCode", deliveryScopeCode == 4 ? 9 : deliveryScopeCode);
            intent.putExtra("deliveryName", deliveryScopeName);
            intent.putExtra("deliveryPrice", startDeliveryEdit.getText().toString().trim());
        }

        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes through confirmExit and is consumed; repeated key events fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
