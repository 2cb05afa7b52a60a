/*
 * Keeps one list of up to MAX_PHOTOS photos for a GridView and, while the grid is editable and not
 * full, shows an extra add cell after them. Tapping that cell asks the hosting Activity to choose
 * camera or album and starts it for a result. No result handling is here, so the host must pass
 * photos back through addPhoto or setPhotos. Delete marks remove photos from the list in place,
 * and setEditable(false) makes the grid read-only.
 */
package com.fenbetor.egodrug.drugstore.module.manager.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenbetor.android.utils.ImageCompressor;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.PhotoInfo;
import com.fenbetor.egodrug.drugstore.module.localphoto.SelectPhotoActivity;
import com.fenbetor.egodrug.drugstore.util.CameraHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 正在创建的药品的照片：服务器图片（ID -1，imgsrc）和本地图片（path_absolute），各带
 * 删除标记，尚有空位时后接一个“添加”格。添加格请宿主 activity 拍照
 * （请求码 1，写入 CameraHelper.getCameraPath()），结果加入照片；或从相册
 * 选取（请求码 3，SelectPhotoActivity 的结果 "images"），由 activity 设为照片。
 */
public class PhotoGridAdapter extends BaseAdapter {

    /**
     * setPhotos and addPhoto both enforce this cap, dropping extra photos without notice.
     */
    public static final int MAX_PHOTOS = 5;
    public static final int REQUEST_CAMERA = 1;
    /**
     * The host's onActivityResult must check these same codes.
     */
    public static final int REQUEST_ALBUM = 3;

    private Context context;
    private LayoutInflater inflater;
    private List<PhotoInfo> photos = new ArrayList<>();
    private boolean editable = true;

    /**
     * The given list is copied, so later changes to it do not reach the grid.
     */
    public PhotoGridAdapter(Context context, List<PhotoInfo> photos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (photos != null) {
            this.photos.addAll(photos);
        }
    }

    /**
     * Keeps the first MAX_PHOTOS entries in order; e.g. seven picked photos keep the first five,
     * and null empties the grid.
     */
    public void setPhotos(List<PhotoInfo> list) {
        photos.clear();
        if (list != null) {
            for (PhotoInfo photo : list) {
                if (photos.size() < MAX_PHOTOS) {
                    photos.add(photo);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so the caller sees later deletions and additions.
     */
    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    /**
     * Null, or any photo beyond the fifth, is ignored.
     */
    public void addPhoto(PhotoInfo photo) {
        if (photo != null && photos.size() < MAX_PHOTOS) {
            photos.add(photo);
            notifyDataSetChanged();
        }
    }

    /** 只读照片：没有添加格，没有删除标记。 */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    private boolean hasAddCell() {
        return editable && photos.size() < MAX_PHOTOS;
    }

    @Override
    public int getCount() {
        // E.g. three editable photos give four cells, the last being the add cell; five photos
        // give exactly five.
        return photos.size() + (hasAddCell() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item.
        return position < photos.size() ? photos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell may have been a photo or the add cell, so its image, listeners and
        // visibility are all reset below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_grid, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_photo);
        View deleteView = convertView.findViewById(R.id.iv_photo_delete);
        // The check mark in the shared cell layout is not used here.
        convertView.findViewById(R.id.iv_photo_check).setVisibility(View.GONE);

        if (position >= photos.size()) {
            imageView.setImageResource(R.drawable.icon_addpic_unfocused);
            deleteView.setVisibility(View.GONE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePhotoSource();
                }
            });
            return convertView;
        }

        PhotoInfo photo = photos.get(position);
        // Clears the add-cell listener that a recycled view may still carry.
        imageView.setOnClickListener(null);
        imageView.setImageResource(R.drawable.default_image);
        // ID -1 marks a server photo shown from imgsrc; any other ID is shown from its local path.
        String source = photo.getID() == -1L ? photo.getImgsrc() : photo.getPath_absolute();
        ImageCompressor.getInstance(context).displayImage(imageView, source);
        deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips a tap whose captured position is already past the end of the shrunken
                // list.
                if (position < photos.size()) {
                    photos.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    private void choosePhotoSource() {
        // Starting for a result needs an Activity; with any other Context the tap does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo is written to the fixed CameraHelper path, where the host
                            // reads it back on REQUEST_CAMERA.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CameraHelper.getCameraPath())));
                            activity.startActivityForResult(intent, REQUEST_CAMERA);
                        } else {
                            SelectPhotoActivity.startForResult(activity, MAX_PHOTOS, REQUEST_ALBUM);
                        }
                    }
                }).show();
    }
}
