/*
 * Lists an order's medicines as plain rows with picture, name, price, quantity, specification and
 * manufacturer. The constructor takes the medicine list straight from the given OrderInfo and
 * keeps it in a public field, so outside code can read or replace it. getItem returns the medicine
 * at a position and getItemId returns the position itself. getView recycles rows through a holder
 * saved as the view tag and loads pictures with Glide, using a built-in default drawable when the
 * medicine has no URL.
 */
package com.fenbetor.egodrug.drugstore.module.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.model.OrderMedicine;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read by getCount, getItem and getView on every call; it is the list object getMedicines
     * returned, not a copy made here.
     */
    public List<OrderMedicine> medicines;
    private LayoutInflater inflater = null;
    private boolean editCount;
    private PriceRefreshListener priceListener;
    private boolean active = true;

    public interface PriceRefreshListener{
    }

    public OrderItemAdapter(Context mContext, OrderInfo order, boolean isEditCount,
                            PriceRefreshListener refreshPriceListener) {
        this.context = mContext;
        medicines = order.getMedicines();
        this.editCount = isEditCount;
        priceListener = refreshPriceListener;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return medicines.size();
    }

    @Override
    public Object getItem(int position) {
        return medicines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        OrderItemViewHolder taskHolder;

        // Child views are looked up only when a row is first inflated; a recycled contentView
        // supplies them from its tag.
        if (null == contentView) {
            taskHolder = new OrderItemViewHolder();
            contentView = inflater.inflate(R.layout.order_item_adapter, null);
            taskHolder.imageView = (ImageView) contentView
                    .findViewById(R.id.imageView_order_drug);
            taskHolder.nameView = (TextView) contentView
                    .findViewById(R.id.product_name);
            taskHolder.priceView = (TextView) contentView
                    .findViewById(R.id.product_price);
            taskHolder.specView = (TextView) contentView
                    .findViewById(R.id.textView_order_drug_spec);
            taskHolder.factoryView = (TextView) contentView
                    .findViewById(R.id.textView_order_drug_factory);
            taskHolder.numberView = (TextView) contentView
                    .findViewById(R.id.textView_number);
            taskHolder.layout = (RelativeLayout) contentView.findViewById(R.id.order_item_layout);
            contentView.setTag(taskHolder);
        } else
            taskHolder = (OrderItemViewHolder) contentView.getTag();

        OrderMedicine medicine = medicines.get(position);

        // With a URL, drug_default is shown as a placeholder while the image loads; without one,
        // drug_default itself is loaded.
        if (StringUtils.isNotEmpty(medicine.getImgUrl())){
            Glide.with(context).load(medicine.getImgUrl()).placeholder(R.drawable.drug_default).into(taskHolder.imageView);
        }
        else{
            Glide.with(context).load(Integer.valueOf(R.drawable.drug_default)).into(taskHolder.imageView);
        }

        if (StringUtils.isNotEmpty(medicine.getMedicineName()))
            taskHolder.nameView.setText(medicine.getMedicineName());
        // The price is concatenated from the float rather than formatted, so 12.5 shows "¥12.5"
        // and 12 shows "¥12.0". A zero or negative price shows "¥0.00".
        if(medicine.getPrice() > 0){
            taskHolder.priceView.setText("¥" + medicine.getPrice());
        }else{
            taskHolder.priceView.setText("¥0.00");
        }
        // number + "" is never empty, so the quantity is always written: 3 gives "x3" and 0 gives
        // "x0".
        if (StringUtils.isNotEmpty(medicine.getNumber()+""))
            taskHolder.numberView.setText(String.valueOf("x" + medicine.getNumber()));

        // Specification is preferred, then dosage form, then an empty string. The manufacturer
        // below likewise falls back to an empty string, so a recycled row never keeps the previous
        // text in either field.
        taskHolder.specView.setText(medicine.getSpecification() != null ? medicine.getSpecification(): medicine.getDosageForm() != null? medicine.getDosageForm(): "");
        taskHolder.factoryView.setText(medicine.getManufacturerName() != null ? medicine.getManufacturerName(): "");

        return contentView;
    }

    class OrderItemViewHolder {
        TextView numberView; // 商品数量(所团队商品数量)
        ImageView imageView; // 商品logo
        RelativeLayout layout;
        TextView nameView; // 商品名称
        TextView priceView; // 商品零售单价
        TextView specView; // 规格
        TextView factoryView; // 描述
    }
}
