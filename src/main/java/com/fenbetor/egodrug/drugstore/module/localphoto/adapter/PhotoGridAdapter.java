/*
 * Shows photos in a grid and marks selected ones with a check, reading selection from each
 * PhotoInfo's choose value. getView binds a whole cell. updateItem rebinds only the check of one
 * on-screen cell through the GridView given to the constructor. The photo list is held by
 * reference, so changes to its items appear on the next bind.
 */
package com.fenbetor.egodrug.drugstore.module.localphoto.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenbetor.android.utils.ImageCompressor;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.PhotoInfo;

import java.util.List;

/**
 * 以网格显示手机照片，选中的打勾（PhotoInfo.choose == 1）。
 */
public class PhotoGridAdapter extends BaseAdapter {

    private Activity activity;
    private List<PhotoInfo> photos;
    private GridView gridView;
    private LayoutInflater inflater;

    public PhotoGridAdapter(Activity activity, List<PhotoInfo> photos, GridView gridView) {
        this.activity = activity;
        this.photos = photos;
        this.gridView = gridView;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_grid, parent, false);
        }
        PhotoInfo photo = photos.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_photo);
        // The image is reset to the default before loading the path, so a recycled cell does not
        // keep the previous photo.
        imageView.setImageResource(R.drawable.default_image);
        ImageCompressor.getInstance(activity).displayImage(imageView, photo.getPath_absolute());
        // The delete icon in the shared cell layout is always hidden in this grid.
        convertView.findViewById(R.id.iv_photo_delete).setVisibility(View.GONE);
        bindCheck(convertView, photo);
        return convertView;
    }

    private void bindCheck(View cell, PhotoInfo photo) {
        ImageView check = (ImageView) cell.findViewById(R.id.iv_photo_check);
        check.setVisibility(View.VISIBLE);
        // The check view's selected state carries choose == 1.
        check.setSelected(photo.getChoose() == 1);
    }

    /**
     * 只刷新一张照片的选中状态，不重建整个网格。
     */
    public void updateItem(int position) {
        // The adapter position is turned into a child index: with the first visible cell at 20,
        // position 23 is child 3. An off-screen position does nothing, since getView binds it when
        // it scrolls into view.
        int visible = position - gridView.getFirstVisiblePosition();
        if (visible < 0 || visible >= gridView.getChildCount()) {
            return;
        }
        bindCheck(gridView.getChildAt(visible), photos.get(position));
    }
}
