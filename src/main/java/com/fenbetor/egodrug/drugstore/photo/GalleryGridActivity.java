/*
 * Shows a grid of local photos and lets the user toggle them, keeping the chosen absolute paths in
 * the shared PhotoSelector.selectedImages list so picks survive between openings of the grid. On
 * start, photos whose path is already in that list are marked chosen. Each tap flips a photo's
 * choose flag and the list together, up to the "count" limit. The top-right counter reads
 * size/limit, and tapping it returns a copy of the list in the "data" extra.
 */
package com.fenbetor.egodrug.drugstore.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.PhotoInfo;
import com.fenbetor.egodrug.drugstore.module.localphoto.SelectPhotoActivity;
import com.fenbetor.egodrug.drugstore.module.localphoto.adapter.PhotoGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机照片中最多选取 "count" 张；其路径以 List&lt;String&gt; extra "data" 返回
 * （并保留在 PhotoSelector.selectedImages 中）。
 */
public class GalleryGridActivity extends BaseActivity {

    private List<PhotoInfo> photos;
    private PhotoGridAdapter adapter;
    /**
     * Upper bound on selectedImages.size(); defaults to 1 when the caller sends no "count" extra.
     */
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_grid);
        setTitleText("相册");
        maxCount = getIntent().getIntExtra("count", 1);

        photos = SelectPhotoActivity.loadLocalPhotos(this);
        // Restores check marks from the shared list, matching on the absolute path string, so a
        // reopened grid shows earlier picks.
        for (PhotoInfo photo : photos) {
            if (PhotoSelector.selectedImages.contains(photo.getPath_absolute())) {
                photo.setChoose(1);
            }
        }
        findViewById(R.id.tv_photo_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);

        GridView gridView = (GridView) findViewById(R.id.gridview);
        adapter = new PhotoGridAdapter(this, photos, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoInfo photo = photos.get(position);
                String path = photo.getPath_absolute();
                // A choose value of 1 means selected. Deselecting always succeeds; selecting
                // succeeds only below maxCount. With count 3 and three paths held, a fourth tap
                // shows the toast and returns before any redraw.
                if (photo.getChoose() == 1) {
                    photo.setChoose(0);
                    PhotoSelector.selectedImages.remove(path);
                } else if (PhotoSelector.selectedImages.size() < maxCount) {
                    photo.setChoose(1);
                    PhotoSelector.selectedImages.add(path);
                } else {
                    showToast(String.format("最多选择%d张图片", maxCount));
                    return;
                }
                // Redraws only the tapped cell, then refreshes the counter.
                adapter.updateItem(position);
                updateDone();
            }
        });
        // Sets the counter once at start so it shows existing picks, e.g. "完成(2/3)", before any
        // tap.
        updateDone();
    }

    private void updateDone() {
        // topRightText comes from BaseActivity and may be absent, in which case no counter is
        // shown.
        if (topRightText != null) {
            topRightText.setText(String.format("完成(%d/%d)", PhotoSelector.selectedImages.size(), maxCount));
            topRightText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void topRightClick(View view) {
        // An empty selection never finishes the activity.
        if (PhotoSelector.selectedImages.isEmpty()) {
            showToast("请选择图片");
            return;
        }
        Intent data = new Intent();
        // The result holds its own ArrayList, so later edits to the shared list don't change it;
        // the shared list itself is not cleared here.
        data.putExtra("data", new ArrayList<>(PhotoSelector.selectedImages));
        setResult(RESULT_OK, data);
        finish();
    }
}
