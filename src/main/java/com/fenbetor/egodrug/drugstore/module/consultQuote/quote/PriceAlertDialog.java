/*
 * Builds a themed dialog where a drug's price, and optionally a quantity, are entered and handed
 * back through a listener. The Builder is given a context that must also be an Activity and a
 * PriceAlertListener. create() inflates the layout, fills in the drug's name, specification and
 * manufacturer, and wires the input filter and the buttons. The price field is cleaned as the user
 * types, and the quantity changes only through the plus and minus buttons. The two confirm buttons
 * check the price before calling onPriceConfirmed with save set to true or false, while the close
 * icon only notifies the listener.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DrugBean;

/**
 * 自定义dialog
 *
 */
public class PriceAlertDialog extends Dialog {

    public PriceAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Boolean hideCount;
        private DrugBean drug;
        private Context context;
        private Activity activity;
        private EditText priceEdit;
        private EditText countEdit;
        private ImageView subtractButton;
        private ImageView addButton;
        private TextView titleView;
        private PriceAlertListener listener;

        /**
         * The context is cast both to Activity and to PriceAlertListener, so passing anything that
         * is not both throws ClassCastException here.
         */
        public Builder(Context context, DrugBean drug, Boolean isHideCount) {
            this.context = context;
            this.activity = (Activity) context;
            this.drug = drug;
            this.listener = (PriceAlertListener) context;
            this.hideCount = isHideCount;
        }

        /**
         * Create the custom dialog
         */
        public PriceAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final PriceAlertDialog dialog = new PriceAlertDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.price_alert, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // hideCount is unboxed here, so a null value throws NullPointerException. When it is
            // false, the count row is made visible and the title is changed to mention quantity.
            if (!this.hideCount) {
                layout.findViewById(R.id.linear_count).setVisibility(View.VISIBLE);
                this.titleView = (TextView) layout.findViewById(R.id.textView_title);
                this.titleView.setText("设置药品价格及数量");
            }

            TextView drugName = (TextView) layout.findViewById(R.id.textView_p_drugName);
            drugName.setText(this.drug.getMedicineName());

            // Specification and manufacturer are optional; when either is null, its view keeps the
            // text from the layout.
            if (this.drug.getSpecification() != null) {
                TextView spec = (TextView) layout.findViewById(R.id.textView_p_spec);
                spec.setText(this.drug.getSpecification());
            }
            if (this.drug.getManufacturerName() != null) {
                TextView factory = (TextView) layout.findViewById(R.id.textView_p_factory);
                factory.setText(this.drug.getManufacturerName());
            }
            this.priceEdit = (EditText) layout.findViewById(R.id.editText_p_price);
            // Only a drug already added with a positive price gets a prefilled value, formatted to
            // two decimals (3.5 becomes "3.50"). The cursor is then moved to the end.
            if (this.drug.isAdded() && this.drug.getPrice() > 0) {
                this.priceEdit.setText(String.format("%.02f", this.drug.getPrice()));

                this.priceEdit.setSelection(this.priceEdit.getText().toString().length());
            }

            this.priceEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Cuts anything past two decimal places: "12.345" has 3 digits after the dot,
                    // so it becomes "12.34". setText re-enters this watcher with the shortened
                    // text, which then passes unchanged, and the checks below run on the shortened
                    // value.
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            priceEdit.setText(s);
                            priceEdit.setSelection(s.length());
                        }
                    }
                    // A lone "." is turned into "0." with the cursor after it, so the value always
                    // has an integer part before the dot.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        priceEdit.setText(s);
                        priceEdit.setSelection(2);
                    }

                    // A leading zero followed by anything but a dot is reduced to just "0": typing
                    // "05" leaves "0". "0." and "0.5" pass because their second character is the
                    // dot.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1
                            && !s.toString().substring(1, 2).equals(".")) {
                        priceEdit.setText(s.subSequence(0, 1));
                        priceEdit.setSelection(1);
                        return;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            this.countEdit = (EditText) layout.findViewById(R.id.et_count);
            // With no key listener the count cannot be typed, so only the two buttons below change
            // it.
            this.countEdit.setKeyListener(null);
            this.subtractButton = (ImageView) layout.findViewById(R.id.countsubtract);
            this.subtractButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (countEdit.getText().toString().length() > 0) {
                        int current = Integer.parseInt(countEdit.getText().toString());
                        // The count never goes below 1: at 1, a press does nothing.
                        if (current > 1) {
                            countEdit.setText(String.format("%d", --current));
                        }
                    }
                }
            });

            this.addButton = (ImageView) layout.findViewById(R.id.countadd);
            this.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (countEdit.getText().toString().length() > 0) {
                        int current = Integer.parseInt(countEdit.getText().toString());
                        // Increments only from 1 upward, so a count below 1 is left as it is;
                        // there is no upper bound.
                        if (current >= 1) {
                            countEdit.setText(String.format("%d", ++current));
                        }
                    }
                }
            });

            layout.findViewById(R.id.button_p_quoteandsave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // 获取价格
                        String price = priceEdit.getText().toString();
                        // Checks run in order: empty text, then zero, then the ceiling of
                        // 99999.99. Only a price that passes all three reaches the listener, with
                        // save set to true and the current count.
                        if (price.length() < 1) {
                            Toast.makeText(context, "请输入价格", Toast.LENGTH_SHORT).show();
                        } else {
                            float priceValue = Float.parseFloat(price);
                            if (priceValue == 0) {
                                Toast toast = Toast.makeText(activity, "价格不能为0", Toast.LENGTH_LONG);
                                toast.show();
                            } else if (priceValue > 99999.99f) {
                                Toast toast = Toast.makeText(activity, "药品价格最高5位数", Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                // 回调：保存价格
                                listener.onPriceConfirmed(drug, priceValue, true, Integer.parseInt(countEdit.getText().toString()));
                            }
                        }
                    }
                }
            });

            layout.findViewById(R.id.button_p_justthistime).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // 获取价格
                        String price = priceEdit.getText().toString();
                        if (price.length() < 1) {
                            Toast.makeText(context, "请输入价格", Toast.LENGTH_SHORT).show();
                        } else {
                            // Same checks as the save button except the 99999.99 ceiling, so
                            // larger prices are accepted here; save is passed as false.
                            float priceValue = Float.parseFloat(price);
                            if (priceValue == 0) {
                                Toast toast = Toast.makeText(activity, "价格不能为0", Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                // 回调：不保存价格
                                listener.onPriceConfirmed(drug, priceValue, false, Integer.parseInt(countEdit.getText().toString()));
                            }
                        }
                    }
                }
            });

            layout.findViewById(R.id.imageview_price_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is not dismissed here; closing it is left to the listener's
                    // onClose.
                    if (listener != null)
                        listener.onClose();
                }
            });

            // create() returns the dialog without showing it, so the caller must call show().
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Implemented by the Activity given to the Builder. save is true from the quote-and-save
         * button and false from the one-time button. count is parsed from the count field even
         * when the count row is hidden.
         */
        public interface PriceAlertListener {
            public void onPriceConfirmed(final DrugBean drug, final float price, final Boolean save, final int count);

            public void onClose();
        }
    }
}
