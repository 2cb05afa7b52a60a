/*
 * Backs a list of order medicines whose unit retail price the user types into each row. setDrugs
 * swaps in the list and refreshes, and getView builds each row from one OrderMedicine, showing its
 * name, quantity, specification with manufacturer, and current price. A TextWatcher on the price
 * field keeps input to a plain decimal with at most two fractional digits. While the field has
 * focus, the watcher writes the parsed value back into that same OrderMedicine and calls
 * onPriceChanged on the hosting Context. The new prices are therefore visible through the list
 * passed to setDrugs.
 */
package com.fenbetor.egodrug.drugstore.module.order.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.OrderMedicine;

import java.util.ArrayList;
import java.util.List;

public class DrugPriceAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater = null;
    private List<OrderMedicine> drugs = new ArrayList<OrderMedicine>();
    private PriceChangeListener priceListener;
    boolean editing = false;

    public interface PriceChangeListener{
        void onPriceChanged();
    }

	public DrugPriceAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
        // The Context must implement PriceChangeListener; otherwise this cast throws
        // ClassCastException when the adapter is built.
        priceListener = (PriceChangeListener) context;
	}

    /**
     * Keeps the given list itself rather than a copy, so price edits made in the rows land in the
     * caller's objects.
     */
    public void setDrugs(List<OrderMedicine> drugs){
        this.drugs = drugs;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return drugs.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		// A fresh row is inflated on every call instead of reusing convertView, so each EditText
		// carries only the one watcher added below.
		final DrugPriceViewHolder holder = new DrugPriceViewHolder();
		convertView = inflater.inflate(R.layout.tablerow_drug_item_price, null);
		holder.nameView = (TextView) convertView.findViewById(R.id.tv_drugprice_name);
		holder.numberView = (TextView) convertView.findViewById(R.id.tv_drugprice_number);
		holder.priceEdit= (EditText) convertView.findViewById(R.id.ed_drugitem_price);
		holder.factoryView = (TextView) convertView.findViewById(R.id.tv_drugprice_factory);
        holder.dividerLayout = (RelativeLayout) convertView.findViewById(R.id.drugitem_line_v);
		convertView.setTag(holder);

        RelativeLayout.LayoutParams params;
        // The first row gets a top margin of 13 on its divider and the last row a bottom margin of
        // 13. A single-row list gets both, and middle rows are set to zero.
        if (i == 0){
            params = (RelativeLayout.LayoutParams) holder.dividerLayout.getLayoutParams();
            params.topMargin = 13;
            holder.dividerLayout.setLayoutParams(params);
        }
        if (i == drugs.size()-1){
            params = (RelativeLayout.LayoutParams) holder.dividerLayout.getLayoutParams();
            params.bottomMargin = 13;
            holder.dividerLayout.setLayoutParams(params);
        }
        if (i != drugs.size()-1 && i != 0){
            params = (RelativeLayout.LayoutParams) holder.dividerLayout.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
            holder.dividerLayout.setLayoutParams(params);
        }

        final OrderMedicine medicine = drugs.get(i);

		if (medicine.getMedicineName()!=null){
			holder.nameView.setText(medicine.getMedicineName());
		}

        // A quantity of 0 is shown as "x1"; otherwise a quantity of 3 shows "x3".
        if (medicine.getNumber()!=0){
            holder.numberView.setText(String.format("x%d",medicine.getNumber()));
        }
        else{
            holder.numberView.setText("x1");
        }

		if (medicine.getSpecification()!=null){
			holder.factoryView.setText(medicine.getSpecification());
		}

        // The manufacturer is appended after two spaces to whatever factoryView holds at this
        // point, which is the specification when one was set.
        if (medicine.getManufacturerName()!=null){
            String content = holder.factoryView.getText().toString();
            holder.factoryView.setText(content+"  "+medicine.getManufacturerName());
        }

        // A positive price is shown with two decimals, so 12.5 becomes "12.50"; a zero or negative
        // price leaves the field empty.
        if (medicine.getPrice()>0){
            holder.priceEdit.setText(String.format("%.02f", medicine.getPrice()));
        }
        else{
            holder.priceEdit.setText("");
        }

        TextWatcher mTextWatcher = new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input that has more than two digits after the dot. For "3.456" the dot is
                // at index 1 and 5-1-1 = 3 > 2, so the text becomes its first 4 characters,
                // "3.45", and the caret moves to its end.
                if(s.toString().contains(".") && s.length()-1-s.toString().indexOf(".") > 2){
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".")+3);
                    holder.priceEdit.setText(s);
                    holder.priceEdit.setSelection(s.length());
                }
                //判断第一位输入的是不是小数点
                if(s.toString().trim().substring(0).equals(".")){
                    s = "0" + s;
                    holder.priceEdit.setText(s);
                    holder.priceEdit.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" is cut back to "0", while
                // "0.5" passes.
                if(s.toString().startsWith("0")
                        && s.toString().trim().length()>1){
                    if(!s.toString().substring(1, 2).equals(".")){
                        holder.priceEdit.setText(s.subSequence(0, 1));
                        holder.priceEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the field has focus update the model and notify the
                // listener.
                if (!holder.priceEdit.hasFocus()){
                    return;
                }

                // The trimmed text is parsed as a float; an empty field stores a price of 0.
                String str = holder.priceEdit.getText().toString().trim();
                if (str.length() > 0){
                    medicine.setPrice(Float.parseFloat(str));
                }
                else{
                    medicine.setPrice(0);
                }

                if (priceListener !=null){
                    priceListener.onPriceChanged();
                }
            }
        };

        View.OnFocusChangeListener mOnFocusChange = new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String str = holder.priceEdit.getText().toString().trim();
                    if (str.length() > 0) {
                        medicine.setPrice(Float.parseFloat(str));
                    } else {
                        medicine.setPrice(0);
                    }

                    if (priceListener != null) {
                        priceListener.onPriceChanged();
                    }
                }
            }
        };

        holder.priceEdit.addTextChangedListener(mTextWatcher);

		return convertView;
	}
	
	class DrugPriceViewHolder {
		TextView nameView;//通用名
		TextView numberView;//商品数量(所团队商品数量)
		EditText priceEdit;//商品零售单价
		TextView factoryView;//产地
        RelativeLayout dividerLayout;
	}

}
