/*
 * One page of the pager preview, showing a zoomable image chosen from a local path and an optional
 * server address. The factories store both strings in the arguments Bundle, and onCreate copies
 * them into fields. onCreateView finds the TouchImageView. onActivityCreated runs after the view
 * exists; it picks the source and starts the load through Universal Image Loader.
 */
package com.fenbetor.android.widget.imagepreview.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbetor.android.R;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.widget.imagepreview.ImagePagerPreviewActivity;
import com.fenbetor.android.widget.imageview.TouchImageView;

import java.io.File;

public class ImageFragment extends Fragment {
    private TouchImageView imageView;
    private String imageUrl;
    /**
     * Overwritten in onCreate. It becomes null there when the one-argument factory was used,
     * because the key is absent.
     */
    private String serverImageUrl = "";

    public static ImageFragment newInstance(String imageUrl, String serverImageUrl2) {
        ImageFragment f = new ImageFragment();
        Bundle args = new Bundle();
        // The values go in the arguments Bundle rather than in fields, so they survive when the
        // FragmentManager recreates the fragment.
        args.putString("url", imageUrl);
        args.putString("serverImageUrl", serverImageUrl2);
        f.setArguments(args);
        return f;
    }

    public static ImageFragment newInstance(String imageUrl) {
        ImageFragment f = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
        serverImageUrl = getArguments() != null ? getArguments().getString("serverImageUrl") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_show_image, container, false);
        // Kept for onActivityCreated, which loads the image into it.
        imageView = (TouchImageView) v.findViewById(R.id.img_show);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(ImagePagerPreviewActivity.placeholderImage)
                .showImageOnLoading(ImagePagerPreviewActivity.placeholderImage)
                .showImageOnFail(ImagePagerPreviewActivity.placeholderImage);

        if (imageUrl != null && imageUrl.startsWith("file://")) {
            imageUrl = imageUrl.replace("file://", "");
        }
        // Sources are tried in this order: an existing local file, then a non-empty server
        // address, then the raw imageUrl as given. If none of them applies, nothing is loaded and
        // the view keeps what it had.
        if (imageUrl != null && new File(imageUrl).exists()) {
            // The prefix is added back so the loader reads the local file from disk.
            ImageLoader.getInstance().displayImage("file://" + imageUrl, imageView, builder.build());
        } else if (!StringUtils.isEmpty(serverImageUrl)) {
            ImageLoader.getInstance().displayImage(serverImageUrl, imageView, builder.build());
        } else {
            if (imageUrl != null) {
                ImageLoader.getInstance().displayImage(imageUrl, imageView, builder.build());
            }
        }
    }
}
