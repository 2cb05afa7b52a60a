package com.fenbetor.android.widget.imagepreview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbetor.android.R;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.widget.imageview.TouchImageView;

import java.io.File;

/**
 * 图片浏览(无滚动效果)
 */
public class ImgPreviewActivity extends BaseActivity {
	/**
	 * 参数图片路径的key
	 */
	public static final String PARAM_PATH = "path";
	/**
	 * 图片显示出错时的占位图
	 */
	public static int placeholderImage = R.drawable.img_default_no_data;

	/**
	 * 跳转到当前activity
	 * @param context 上下文
	 * @param path 图片路径，本地文件路径或网络路径
	 */
	public static void start(Context context, String path) {
		Intent intent = new Intent(context, ImgPreviewActivity.class);
		// The path may be a local file path or a network address; onCreate tells them apart.
		intent.putExtra(PARAM_PATH, path);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);

		// If the extra is missing, getStringExtra returns null and toString throws. The catch
		// prints the exception and the screen stays without an image.
		try {
			String path = getIntent().getStringExtra(PARAM_PATH).toString();
			TouchImageView mImgShow = (TouchImageView) findViewById(R.id.img_show);

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).showImageOnFail(placeholderImage)
					.showImageOnLoading(ImagePagerPreviewActivity.placeholderImage)
					.showImageForEmptyUri(placeholderImage)
					.showImageOnLoading((Drawable) null);
			if (new File(path).exists()) {
				ImageLoader.getInstance().displayImage("file://" + path, mImgShow, builder.build());
			} else {
				ImageLoader.getInstance().displayImage(path, mImgShow, builder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event, including the first down, finishes the activity and is consumed.
		finish();
		return true;
	}
}
