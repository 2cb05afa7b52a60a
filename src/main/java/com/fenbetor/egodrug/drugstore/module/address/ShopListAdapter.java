/*
 * Shows each store's short name beside a fixed shop icon, one row per entry of the list given to
 * setShops. That list is kept by reference rather than copied, so the caller's later changes
 * appear after the next notifyDataSetChanged.
 */
package com.fenbetor.egodrug.drugstore.module.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.model.DrugStoreInfoDTO;
import com.fenbetor.egodrug.drugstore.R;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<DrugStoreInfoDTO> shops = new ArrayList<DrugStoreInfoDTO>();

	public ShopListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps in the caller's list and redraws at once.
	 */
	public void setShops(List<DrugStoreInfoDTO> dtos) {
		this.shops = dtos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	/**
	 * Returns no item, so click handlers look items up by position in their own list, as
	 * ShopChooseActivity does.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// Rows are inflated only when no recycled view is given; recycled rows reuse the holder
		// kept in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tablerow_choose_shop, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_device);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DrugStoreInfoDTO storeInfoDTO = shops.get(position);
		viewHolder.nameView.setText(storeInfoDTO.getShortShopName());
		viewHolder.iconView.setImageResource(R.drawable.icon_shop);
		return convertView;
	}

	class ViewHolder {
		ImageView iconView;
		TextView nameView;
	}

}
