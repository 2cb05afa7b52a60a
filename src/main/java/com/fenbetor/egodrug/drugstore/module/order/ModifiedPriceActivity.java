/*
 * Lets the user edit an order's prices: it takes an OrderInfo from the intent extra "order", fills
 * the discount and delivery fields from it, and lists the order's medicines in a DrugPriceAdapter
 * built with this activity as its PriceChangeListener. onPriceChanged is the one place that
 * recomputes drugFee, discountFee, deliveryFee and totalFee from the two fields and the medicine
 * list. It runs after every field edit, when a field loses focus, at setup and before submission,
 * so the four fee fields are shared state that each callback refreshes before reading. The submit
 * click validates the fresh values, posts them with each medicine's id and unit price to
 * OrderApi.modifyOrderPrice, and on success returns them to the caller with RESULT_OK.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.ListViewForScrollView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.OrderApi;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.model.OrderMedicine;
import com.fenbetor.egodrug.drugstore.module.order.adapter.DrugPriceAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifiedPriceActivity extends BaseActivity implements View.OnFocusChangeListener, DrugPriceAdapter.PriceChangeListener {
    private TextView discountSymbol;
    private EditText discountEdit;
    private TextView totalPriceView;
    private EditText deliveryPriceEdit;
    private ListViewForScrollView medicineList;
    private DrugPriceAdapter medicineAdapter;
    private OrderInfo order;
    /**
     * Every use of discountFee goes through Math.abs, so its sign never affects the total or the
     * request.
     */
    private float discountFee = 0f;
    private float deliveryFee = 0f;
    private float totalFee = 0f;
    private float drugFee = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modified_price);
        setTitleText("修改价格");
        // initViews dereferences order without a null check, so callers must always supply this
        // extra.
        order = (OrderInfo) getIntent().getSerializableExtra("order");
        initViews();
    }

    private void initViews() {
        discountSymbol = (TextView) findViewById(R.id.symbol);
        deliveryPriceEdit = (EditText) findViewById(R.id.m_delivery_price);
        discountEdit = (EditText) findViewById(R.id.edittext_discount);
        totalPriceView = (TextView) findViewById(R.id.m_tv_total_price);
        findViewById(R.id.textView_update_price).setOnClickListener(this);

        medicineList = (ListViewForScrollView) findViewById(R.id.drugitem_listView);
        medicineAdapter = new DrugPriceAdapter(this);
        medicineList.setAdapter(medicineAdapter);
        // onPriceChanged and onClick read prices from order.getMedicines(), so the total reflects
        // whatever prices that list holds when they run.
        medicineAdapter.setDrugs(order.getMedicines());

        // These starting values from the order are shown only briefly: drugFee and totalFee are
        // recomputed from the medicine list by the onPriceChanged call further down.
        drugFee = order.getPrice();
        discountFee = order.getDiscountFee();
        deliveryFee = order.getDeliveryFee();
        totalFee = order.getTotalFee();

        // The discount is shown unsigned with two decimals, so -5.5 appears as "5.50". The
        // watchers are attached only after these setText calls, so this initial text fires no
        // watcher callbacks.
        discountEdit.setText(String.format("%.02f", Math.abs(discountFee)));
        if (Math.abs(discountFee) > 0) {
            discountSymbol.setVisibility(View.VISIBLE);
        }

        deliveryPriceEdit.setText(String.format("%.02f", deliveryFee));

        discountEdit.addTextChangedListener(new TextWatcher() {
            // Keeps at most two decimals, prefixes a bare "." with 0 and drops leading zeros
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input to two decimals. For "1.234" the dot is at index 1, and 5 - 1 - 1 = 3
                // > 2, so the text becomes subSequence(0, 4) = "1.23" with the caret moved to the
                // end. That setText re-enters this watcher with the shortened text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        discountEdit.setText(s);
                        discountEdit.setSelection(s.length());
                    }
                }

                // A lone "." is rewritten as "0." and the caret is placed after the dot at
                // position 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    discountEdit.setText(s);
                    discountEdit.setSelection(2);
                }

                // A leading zero followed by anything but a dot, such as "05", is reset to just
                // "0". The typed digit is dropped rather than kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        discountEdit.setText(s.subSequence(0, 1));
                        discountEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the nested ones that the setText calls above
                // cause, so the total always tracks the field text.
                onPriceChanged();
            }
        });
        // Shows a total computed from the medicine list at once, instead of leaving the view empty
        // until the first edit.
        onPriceChanged();
        discountEdit.setOnFocusChangeListener(this);

        // With delivery method code 1 the delivery field is disabled and gets no watcher or focus
        // listener. deliveryFee then stays whatever the initial text parses to.
        if (order.getDeliveryMethodCode() == 1) {
            deliveryPriceEdit.setEnabled(false);
        } else {
            deliveryPriceEdit.setOnFocusChangeListener(this);
            // This watcher applies the same two-decimal, leading-dot and leading-zero rules as the
            // discount watcher.
            deliveryPriceEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            deliveryPriceEdit.setText(s);
                            deliveryPriceEdit.setSelection(s.length());
                        }
                    }

                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        deliveryPriceEdit.setText(s);
                        deliveryPriceEdit.setSelection(2);
                    }

                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            deliveryPriceEdit.setText(s.subSequence(0, 1));
                            deliveryPriceEdit.setSelection(1);
                            return;
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onPriceChanged();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // The fees are recomputed first, so validation uses the current text even when the focused
        // field has not lost focus yet.
        onPriceChanged();
        // A discount larger than the drug total is rejected: with drugFee 10 and a discount of 12
        // the message is shown. A discount equal to drugFee passes and leaves only the delivery
        // fee in the total.
        if (Math.abs(discountFee) > drugFee) {
            showMessage("折扣金额不可大于药品价格，请重新输入");
        } else {
            // An exact float comparison: a drug total of zero goes to the else branch and is
            // rejected.
            if (drugFee != 0) {
                Map<String, Object> param = new HashMap<>();
                List<Map<String, Object>> medicines = new ArrayList<>();
                for (OrderMedicine medicine : order.getMedicines()) {
                    Map<String, Object> oneMedicine = new HashMap<>();
                    // Checks each medicine's unit price, not price times quantity. A single price
                    // over the limit aborts the whole submission before any request is sent.
                    if (medicine.getPrice() >99999.99f) {
                        showMessage("药品价格最高5位数");
                        return;
                    }
                    oneMedicine.put("orderMedicineId", medicine.getOrderMedicineId());
                    oneMedicine.put("price", medicine.getPrice());
                    medicines.add(oneMedicine);
                }

                // Fees are sent as two-decimal strings, and the discount always gets an explicit
                // minus sign, so 5.5 is sent as "-5.50". The medicines go as a list of maps.
                param.put("price", String.format("%.02f", drugFee));
                param.put("orderId", String.format("%d", order.getOrderId()));
                param.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
                param.put("deliveryFee", String.format("%.02f", deliveryFee));
                param.put("discountFee", String.format("-%.02f", Math.abs(discountFee)));
                param.put("totalFee", String.format("%.02f", totalFee));
                param.put("medicines", medicines);
                OrderApi.modifyOrderPrice(param, new ResponseCallback(context) {
                    @Override
                    public void onResponse(ResponseEntity response) {
                        // On success the fees return as float extras and the medicine list as a
                        // Serializable extra; that cast requires the list's runtime class to be
                        // Serializable. On failure the server message is shown only if it is not
                        // empty.
                        if (response.getSuccess()) {
                            Intent intent = new Intent();
                            intent.putExtra("drugFee", drugFee);
                            intent.putExtra("discountFee", discountFee);
                            intent.putExtra("deliveryFee", deliveryFee);
                            intent.putExtra("totalFee", totalFee);
                            intent.putExtra("medicines", (Serializable) order.getMedicines());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            if (StringUtils.isNotEmpty(response.getMessage())) {
                                showMessage(response.getMessage());
                            }
                        }
                    }
                });
            } else {
                showMessage("价格不能为0");
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Blur also recomputes, so the total catches up when a field is left without a later text
        // change.
        if (!hasFocus) {
            onPriceChanged();
        }
    }

    @Override
    public void onPriceChanged() {
        // Empty fields count as 0. Any other text goes straight to Float.parseFloat, so it must
        // parse as a float.
        if (discountEdit.getText().length() > 0) {
            discountFee = Float.parseFloat(discountEdit.getText().toString());
        } else {
            discountFee = 0f;
        }

        if (deliveryPriceEdit.getText().length() > 0) {
            deliveryFee = Float.parseFloat(deliveryPriceEdit.getText().toString());
        } else {
            deliveryFee = 0f;
        }
        // drugFee is reset and rebuilt from unit price times quantity. For example, 2 × 12.50 plus
        // 1 × 3.00 gives 28.00; with discount "5" and delivery "6.5" the total is (28 - 5) + 6.5 =
        // 29.50, shown as "¥29.50".
        drugFee = 0f;
        for (OrderMedicine medicine : order.getMedicines()) {
            drugFee += medicine.getPrice() * medicine.getNumber();
        }
        totalFee = (drugFee - Math.abs(discountFee)) + deliveryFee;
        totalPriceView.setText(String.format("¥%.02f", totalFee));
    }
}
