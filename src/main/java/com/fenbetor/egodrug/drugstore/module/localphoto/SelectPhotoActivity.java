/*
 * Lets the user pick photos from the phone and returns the picked ones to the caller. onCreate
 * reads the limit, loads photos through loadLocalPhotos and hands them to a PhotoSelectFragment in
 * a Serializable wrapper. The fragment reports each change through onSelectionChanged, which
 * rebuilds chosen and the done label. The done button returns a copy of chosen under "images" with
 * RESULT_OK, and refuses when nothing is picked.
 */
package com.fenbetor.egodrug.drugstore.module.localphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.PhotoInfo;
import com.fenbetor.egodrug.drugstore.model.PhotoSerializable;
import com.fenbetor.egodrug.drugstore.module.localphoto.photoselect.PhotoSelectFragment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机照片中最多选取 "max" 张（最新的在前）；选中的以
 * List&lt;PhotoInfo&gt; extra "images" 返回。
 */
public class SelectPhotoActivity extends BaseActivity implements PhotoSelectFragment.SelectionListener {

    /**
     * This is static, so getMaxSelectCount can read it without an instance; each onCreate
     * overwrites it.
     */
    private static int maxSelectCount = 1;

    private List<PhotoInfo> chosen = new ArrayList<>();
    private TextView doneView;

    public static void startForResult(Activity activity, int max, int requestCode) {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("max", max);
        activity.startActivityForResult(intent, requestCode);
    }

    public static int getMaxSelectCount() {
        return maxSelectCount;
    }

    /**
     * 手机中的图片，最新的在前。
     */
    public static List<PhotoInfo> loadLocalPhotos(Context context) {
        List<PhotoInfo> photos = new ArrayList<>();
        // The projection order fixes column 0 as _ID and column 1 as DATA, and DATE_ADDED DESC
        // puts the newest first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // When the query yields no cursor, the result is an empty list.
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows with no path, or whose file no longer exists on disk, are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                PhotoInfo photo = new PhotoInfo();
                photo.setID(cursor.getLong(0));
                photo.setPath_absolute(path);
                photos.add(photo);
            }
        } finally {
            // The close sits in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return photos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        setTitleText("选择图片");
        // A missing, zero or negative limit becomes 1; a limit of 9 stays 9.
        maxSelectCount = Math.max(1, getIntent().getIntExtra("max", 1));
        doneView = topRightText;
        updateDone();

        List<PhotoInfo> photos = loadLocalPhotos(this);
        findViewById(R.id.tv_photo_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);

        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            PhotoSerializable list = new PhotoSerializable();
            list.setList(photos);
            Bundle args = new Bundle();
            args.putSerializable("list", list);
            PhotoSelectFragment fragment = new PhotoSelectFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.lay_photo_content, fragment).commit();
        }
    }

    @Override
    public void onSelectionChanged(List<PhotoInfo> list) {
        // chosen is rebuilt from the full list on each report, keeping items with choose == 1, so
        // a deselected photo drops out.
        chosen.clear();
        for (PhotoInfo photo : list) {
            if (photo.getChoose() == 1) {
                chosen.add(photo);
            }
        }
        updateDone();
    }

    private void updateDone() {
        if (doneView != null) {
            // Shows picked over limit, for example "完成(2/9)".
            doneView.setText(String.format("完成(%d/%d)", chosen.size(), maxSelectCount));
            doneView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void topRightClick(View view) {
        if (chosen.isEmpty()) {
            showToast("请选择图片");
            return;
        }
        Intent data = new Intent();
        // A new ArrayList copy is sent, and the cast selects the Serializable putExtra overload.
        data.putExtra("images", (Serializable) new ArrayList<>(chosen));
        setResult(RESULT_OK, data);
        finish();
    }
}
