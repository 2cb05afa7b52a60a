/*
 * A title bar view that inflates its layout into itself and then reads XML attributes. These
 * attributes size and colour the bar, set the title and button texts, lay out the left and right
 * image buttons, and wire the left buttons to close the hosting Activity. The resource dimensions
 * in the field initializers are the defaults whenever an attribute is absent. All styling happens
 * once in the constructor and is skipped in the layout editor. Afterwards the getters and setters
 * hand out or change the child views directly.
 */
package com.fenbetor.android.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.R;

/**
 * 自定义title文件
 */
public class TitleBarView extends FrameLayout {

    private RelativeLayout titleBarLayout;
    private TextView titleTextView;

    private ImageView leftButtonImage;
    private TextView leftTextView;
    private TextView rightTextView;
    private ImageView rightButtonImage;

    private int defaultBarColor = 0xff22cb92;
    private int btnTextColor = Color.WHITE;
    private int titleTextColor = Color.WHITE;

    /**
     * Field initializers run right after super(), so these pixel values are loaded from resources
     * before the constructor body reads any attribute. Each one is the fallback for the matching
     * attribute.
     */
    private float titleTextSize = getResources().getDimension(R.dimen.titleBar_title_textSize);
    private float btnTextSize = getResources().getDimension(R.dimen.titleBar_btn_textSize);
    private float barHeight = getResources().getDimension(R.dimen.titleBar_height);
    private float imageBtnWidth = getResources().getDimension(R.dimen.titleBar_imageBtn_width);
    private float imageBtnHeight = getResources().getDimension(R.dimen.titleBar_imageBtn_height);
    private float imageBtnPadding = getResources().getDimension(R.dimen.titleBar_imageBtn_padding);
    private float textBtnGap = getResources().getDimension(R.dimen.titleBar_textBtn_gap);
	/**
	 * Set once from the isFinishAct attribute, defaulting to true. Both left click listeners read
	 * it at click time.
	 */
	private Boolean finishActivityOnClick=true;
	
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.title_bar,
				this);
		// In the layout editor only the inflated layout is shown, and every child field stays
		// null.
		if (!isInEditMode()) {
			titleBarLayout = (RelativeLayout) findViewById(R.id.rlyt_titlebar); // 标题栏

			titleTextView = (TextView) findViewById(R.id.tv_title); // 顶部标题
			leftButtonImage = (ImageView) findViewById(R.id.iv_left_btn); // 左侧图标按钮
			leftTextView = (TextView) findViewById(R.id.tv_left_btn); // 左侧文字按钮
			rightTextView = (TextView) findViewById(R.id.tv_right_btn); // 右侧文字按钮
			rightButtonImage = (ImageView) findViewById(R.id.iv_right_btn); // 右侧图标按钮
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.TitleBarView, 0, 0);
			try {
				// getDimensionPixelSize returns whole pixels, and the float default is truncated
				// by the cast, so a resource value of 48.6 becomes 48.
				int barHeightPx = a.getDimensionPixelSize(
						R.styleable.TitleBarView_barHeight, (int) barHeight);
				// This edits the height in the bar's existing layout params, so the inflated bar
				// must already have params.
				titleBarLayout.getLayoutParams().height = barHeightPx;
				titleBarLayout.invalidate();

				// The backgroudColor attribute is read as a Drawable, so it accepts a colour or a
				// drawable reference. If it is missing or yields no drawable, the bar falls back
				// to defaultBarColor.
				if (a.hasValue(R.styleable.TitleBarView_backgroudColor)) {
					Drawable backgroundDrawable = a
							.getDrawable(R.styleable.TitleBarView_backgroudColor);
					if (backgroundDrawable != null) {
						titleBarLayout.setBackgroundDrawable(backgroundDrawable);
					} else {
						titleBarLayout.setBackgroundColor(defaultBarColor);
					}
				} else {
					titleBarLayout.setBackgroundColor(defaultBarColor);
				}

				// 标题
				int titleTextSizeDimension = a.getDimensionPixelSize(
						R.styleable.TitleBarView_titleTextSize,
						(int) titleTextSize);
				// The size is already in pixels, so COMPLEX_UNIT_PX stops TextView from scaling it
				// again as sp.
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						titleTextSizeDimension);
				titleTextView.setTextColor(a.getColor(
						R.styleable.TitleBarView_titleTextColor, titleTextColor));
				setTitleText(a.getString(R.styleable.TitleBarView_titleText));

				// 按钮字体
				int btnTextSizeDimension = (int) a.getDimensionPixelSize(
						R.styleable.TitleBarView_btnTextSize, (int) btnTextSize);
				leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						btnTextSizeDimension);
				leftTextView.setTextColor(a.getColor(
						R.styleable.TitleBarView_btnTextColor, btnTextColor));
				rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						btnTextSizeDimension);
				rightTextView.setTextColor(a.getColor(
						R.styleable.TitleBarView_btnTextColor, btnTextColor));
				// These calls must come before the padding checks below, which test whether each
				// text is empty. A missing attribute gives null, which TextView stores as empty
				// text.
				setLeftText(a.getString(R.styleable.TitleBarView_leftText));
				setRightText(a.getString(R.styleable.TitleBarView_rightText));

				// 按钮宽、高、内边距的设置
				int imageBtnWidthDimension = (int) a.getDimensionPixelSize(
						R.styleable.TitleBarView_imageBtnWidth,
						(int) imageBtnWidth);
				int imageBtnHeightDimension = (int) a.getDimensionPixelSize(
						R.styleable.TitleBarView_imageBtnHeight,
						(int) imageBtnHeight);
				int imageBtnPaddingDimension = (int) a.getDimensionPixelSize(
						R.styleable.TitleBarView_imageBtnPadding,
						(int) imageBtnPadding);
				// A single params instance is shared by both image buttons, so a later change to
				// its fields affects both.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						imageBtnWidthDimension, imageBtnHeightDimension);
				leftButtonImage.setLayoutParams(params);
				rightButtonImage.setLayoutParams(params);
				// The gap comes only from resources and has no attribute to override it.
				int textBtnGapDimension = (int) textBtnGap;
				// When the left text is present, the image loses its right padding and the text
				// takes imageBtnPadding on its right. For example, a gap of 8 and padding of 12
				// give the image (8,8,0,8) and the text (8,8,12,8). Without text, the image itself
				// gets (8,8,12,8).
				if (!leftTextView.getText().toString().equals("")) {
					leftButtonImage.setPadding(textBtnGapDimension,
							textBtnGapDimension, 0, textBtnGapDimension);
					leftTextView.setPadding(textBtnGapDimension,
							textBtnGapDimension, imageBtnPaddingDimension,
							textBtnGapDimension);
				} else {
					leftButtonImage.setPadding(textBtnGapDimension,
							textBtnGapDimension, imageBtnPaddingDimension,
							textBtnGapDimension);
				}
				// This mirrors the left side: the outer right edge gets the gap, and the side
				// facing the title gets imageBtnPadding.
				if (!rightTextView.getText().toString().equals("")) {
					rightButtonImage.setPadding(0, textBtnGapDimension,
							textBtnGapDimension, textBtnGapDimension);
					rightTextView.setPadding(imageBtnPaddingDimension,
							textBtnGapDimension, textBtnGapDimension,
							textBtnGapDimension);
				} else {
					rightButtonImage.setPadding(imageBtnPaddingDimension,
							textBtnGapDimension, textBtnGapDimension,
							textBtnGapDimension);
				}
				leftButtonImage.invalidate();
				rightButtonImage.invalidate();

				// 左侧按钮
				if (a.getBoolean(R.styleable.TitleBarView_showLeftBtn, true)) {
					leftButtonImage.setVisibility(View.VISIBLE);
				} else {
					leftButtonImage.setVisibility(View.GONE);
				}
				if (a.getDrawable(R.styleable.TitleBarView_leftImage) != null) {
					leftButtonImage.setImageDrawable(a
							.getDrawable(R.styleable.TitleBarView_leftImage));
				}
				//default finishActivityOnClick is true
				finishActivityOnClick=a.getBoolean(R.styleable.TitleBarView_isFinishAct, finishActivityOnClick);
				// The cast needs the view's context to be an Activity. When finishActivityOnClick
				// is false, the click does nothing here.
				leftButtonImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (finishActivityOnClick) {
							((Activity)(getContext())).finish();
						}
					}
				});
				
				// Tapping the left text behaves the same as tapping the left image.
				leftTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (finishActivityOnClick) {
							((Activity)(getContext())).finish();
						}
					}
				});

				// 右侧按钮
				if (a.getBoolean(R.styleable.TitleBarView_showRightBtn, false)) {
					rightButtonImage.setVisibility(View.VISIBLE);
					rightTextView.setVisibility(View.GONE);
				} else {
					rightButtonImage.setVisibility(View.GONE);
					rightTextView.setVisibility(View.VISIBLE);
				}
				if (a.getDrawable(R.styleable.TitleBarView_rightImage) != null) {
					rightButtonImage.setImageDrawable(a
							.getDrawable(R.styleable.TitleBarView_rightImage));
				}

			} finally {
				// In the finally block, so the TypedArray is returned to the system even if a step
				// above throws.
				a.recycle();
			}
		}
	}

    public TextView getTitleText() {
        return titleTextView;
    }

    public ImageView getLeftBtnImgView() {
        return leftButtonImage;
    }

	public void setTitleText(String text) {
		titleTextView.setText(text);
	}

	public void setLeftText(String text) {
		leftTextView.setText(text);
	}
	
	public TextView getLeftTextView(){
		return leftTextView;
	}

	public void setRightText(String text) {
		rightTextView.setText(text);
	}
	
	public TextView getRightTextView() {
		return rightTextView;
	}

    public ImageView getRightBtnImgView() {
        return rightButtonImage;
    }

    public void setLeftBtnImgView(Drawable drawable) {
        leftButtonImage.setImageDrawable(drawable);
    }

    public void setRightBtnDrawable(Drawable drawable) {
        rightButtonImage.setImageDrawable(drawable);
    }
}
