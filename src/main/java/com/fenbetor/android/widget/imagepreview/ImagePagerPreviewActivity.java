/*
 * Shows a swipeable pager of images opened by an Intent carrying "image_urls" (local paths),
 * "image_server_urls" (fallback addresses) and "image_index" (start page). onCreate reads the
 * extras and builds a PreviewPagerAdapter that makes one ImageFragment per page. A page-change
 * listener keeps a TextView indicator in step with the selected page. The current page is saved in
 * onSaveInstanceState and, when the activity is recreated, it replaces the start index from the
 * Intent.
 */
package com.fenbetor.android.widget.imagepreview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenbetor.android.R;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.widget.imagepreview.fragment.ImageFragment;

/**
 * 图片预览(多张图片的预览，可放大缩小和滚动)
 */
public class ImagePagerPreviewActivity extends BaseActivity {
	/**
	 * 图片显示出错时的占位图
	 */
	public static int placeholderImage = R.drawable.img_default_no_data;

	private HackyViewPager viewPager;
	private int currentIndex;
	/**
	 * Kept as a field because the adapter checks it to decide whether a page gets a fallback
	 * address.
	 */
	String[] serverUrls;// 网络图片路径，本地图片不存在时加载

	private TextView indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image_pager);

		currentIndex = getIntent().getIntExtra("image_index", 0);
		String[] urls = getIntent().getStringArrayExtra("image_urls");
		serverUrls = getIntent().getStringArrayExtra("image_server_urls");
		viewPager = (HackyViewPager) findViewById(R.id.pager);
		PreviewPagerAdapter mAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), urls, serverUrls);
		viewPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);

		// The indicator first shows page 1 of getCount(). setCurrentItem at the end of onCreate
		// moves to the start page, and the listener then rewrites the text.
		CharSequence text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so with 5 pages the first page passes 1 and 5 to the format
				// string.
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, viewPager.getAdapter().getCount());
				indicator.setText(text);
			}
		});
		// A saved position takes precedence over "image_index", so a recreated pager stays on the
		// page the user had reached.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt(STATE_POSITION);
		}
		viewPager.setCurrentItem(currentIndex);
	}

	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The position saved here is the one onCreate reads back under STATE_POSITION.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	private class PreviewPagerAdapter extends FragmentStatePagerAdapter {
		public String[] fileUrls;
		public String[] serverUrls;

		public PreviewPagerAdapter(FragmentManager fm, String[] fileList, String[] serverUrl) {
			super(fm);
			this.fileUrls = fileList;
			this.serverUrls = serverUrl;
		}

		@Override
		public int getCount() {
			// Expects at least one of the arrays to be non-null. Local paths set the count when
			// present, and the server list sets it otherwise.
			return fileUrls == null ? serverUrls.length : fileUrls.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileUrls == null ? null : fileUrls[position];
			// A page gets a fallback only when a server array exists and reaches this position.
			// With 3 local paths and 2 server URLs, page 2 gets only its local path.
			if (ImagePagerPreviewActivity.this.serverUrls != null && position < serverUrls.length) {
				String url2 = serverUrls[position];
				return ImageFragment.newInstance(url, url2);
			}
			return ImageFragment.newInstance(url);
		}
	}
}
