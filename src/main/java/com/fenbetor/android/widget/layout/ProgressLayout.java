/*
 * A FrameLayout that places a progress or error overlay above its content child. The overlays are
 * inflated from layout resources chosen by XML attributes or by setters. showProgress and
 * showError post their work to a main-looper Handler: they inflate the layout, fill an optional
 * hint TextView, make the overlay swallow touches, add it on top and remove older overlays.
 * showContent hides the overlays at once and removes them in a posted task. The error view's
 * network and refresh controls call NetworkUtils or the OnRetryListener.
 */
package com.fenbetor.android.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenbetor.android.R;
import com.fenbetor.android.utils.NetworkUtils;

public class ProgressLayout extends FrameLayout {

  private int progressLayoutRes = R.layout.pl_progress_default;
  private int errorLayoutRes = R.layout.pl_error_default;
  private int emptyLayoutRes = R.layout.pl_empty_default;
	private String emptyHint;
	private String errorHint;
	private String progressHint;
  private Context context;
  private LayoutInflater inflater;
  /**
   * Bound to the main looper, so the posted inflate, add and remove steps run on the UI thread in
   * the order they were posted.
   */
  private Handler handler;
  private boolean canEmptyRetry = true;

	public OnRetryListener getRetryListener() {
		return retryListener;
	}

	public void setRetryListener(OnRetryListener mRetryListener) {
		this.retryListener = mRetryListener;
	}

	public interface OnRetryListener {
		public void onRetry();
	}

	private OnRetryListener retryListener;

  public ProgressLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    handler = new Handler(this.context.getMainLooper());

    if (!isInEditMode()) {
      if (getChildCount() > 1) {
        throw new IllegalStateException("Only one child ");
      } else {
        // An attribute replaces its default only when it is present, so an unset errorLayout keeps
        // pl_error_default. The TypedArray is recycled in the finally block even if a read throws.
        TypedArray a =
            context.obtainStyledAttributes(attrs, R.styleable.ProgressLayout, 0, 0);
        try {
          if (a.hasValue(R.styleable.ProgressLayout_emptyLayout)) {
            emptyLayoutRes = a.getResourceId(R.styleable.ProgressLayout_emptyLayout, R.layout.pl_empty_default);
          }
          if (a.hasValue(R.styleable.ProgressLayout_errorLayout)) {
            errorLayoutRes = a.getResourceId(R.styleable.ProgressLayout_errorLayout, R.layout.pl_error_default);
          }
          if (a.hasValue(R.styleable.ProgressLayout_progressLayout)) {
            progressLayoutRes = a.getResourceId(R.styleable.ProgressLayout_progressLayout, R.layout.pl_progress_default);
          }
	        if (a.hasValue(R.styleable.ProgressLayout_emptyHint)) {
		        emptyHint = a.getString(R.styleable.ProgressLayout_emptyHint);
	        }
					if (a.hasValue(R.styleable.ProgressLayout_errorHint)) {
						errorHint = a.getString(R.styleable.ProgressLayout_errorHint);
					}
					if (a.hasValue(R.styleable.ProgressLayout_progressHint)) {
						progressHint = a.getString(R.styleable.ProgressLayout_progressHint);
					}
        } finally {
          a.recycle();
        }
      }
    }

  }

  public void setProgressLayout(int layout) {
    progressLayoutRes = layout;
  }

  public void setErrorLayout(int layout) {
    errorLayoutRes = layout;
  }

  public void setEmptyLayout(int layout) {
    emptyLayoutRes = layout;
  }

	public void setEmptyHint(String hint) {
		emptyHint = hint;
	}

	public String getErrorHint() {
		return errorHint;
	}

	public void setErrorHint(String mErrorHint) {
		this.errorHint = mErrorHint;
	}

	public String getProgressHint() {
		return progressHint;
	}

	public void setProgressHint(String mProgressHint) {
		this.progressHint = mProgressHint;
	}

	public void setCanEmptyRetry(boolean canEmptyRetry){
		this.canEmptyRetry = canEmptyRetry;
	}

	/****
	 * 显示加载进度信息
	 */
	public void showProgress() {
    handler.post(new Runnable() {
      @Override public void run() {
        // Inflated with this view as parent but not attached, so it gets FrameLayout layout
        // params; addView below attaches it.
        View progressView =
            inflater.inflate(progressLayoutRes, ProgressLayout.this, false);
				// The hint is applied only when one is set and the layout has a tv_progress view;
				// otherwise the layout's own text stays.
				if(progressHint != null){
					TextView textView = (TextView)progressView.findViewById(R.id.tv_progress);
					if (textView != null){
						textView.setText(progressHint);
					}
				}
        // Returning true consumes every touch, so the content underneath cannot be tapped while
        // the overlay is up.
        progressView.setOnTouchListener(new OnTouchListener() {
          @Override public boolean onTouch(View v, MotionEvent event) {
            return true;
          }
        });
        // Child 0 is the content, and the new overlay goes last so it is drawn on top.
        addView(progressView);
        // Removes older overlays from index 1 while the index stays below the new view's position.
        // With content, an old overlay and the new one (3 children), only index 1 is removed.
        for (int i = 1; i < getChildCount()-1; i++) {
          removeViewAt(i);
        }
      }
    });
  }

	/***
	 * 隐藏进度信息
	 */
  public void showContent() {
    // Hiding runs immediately, so the content shows before the posted removal happens.
    for (int i = 1; i < getChildCount(); i++) {
      getChildAt(i).setVisibility(View.GONE);
    }

    // Posting the removal queues it behind any show task that was posted earlier.
    handler.post(new Runnable() {
      @Override public void run() {
        for (int i = 1; i < getChildCount(); i++) {
          removeViewAt(i);
        }
      }
    });
  }

	/***
	 * 显示错误信息页面
	 */
  public void showError() {
    handler.post(new Runnable() {
      @Override public void run() {
        View errorsView = inflater.inflate(errorLayoutRes, ProgressLayout.this, false);
				if(errorHint != null){
					TextView textView = (TextView)errorsView.findViewById(R.id.tv_error);
					if (textView != null){
						textView.setText(errorHint);
					}
				}
        errorsView.setOnTouchListener(new OnTouchListener() {
          @Override public boolean onTouch(View v, MotionEvent event) {
            return true;
          }
        });

				// Both controls are optional; an error layout may have either, both or neither.
				View mLlytCheckNetwork = errorsView.findViewById(R.id.llyt_check_network);
				View mLlytRefreshUrl = errorsView.findViewById(R.id.llyt_refresh_url);

				if(mLlytCheckNetwork!=null){
					mLlytCheckNetwork.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the network settings only; the retry listener is not called
							// here.
							NetworkUtils.openNetworkSettings();
						}
					});
				}
				// The fallback casts the inflated root to ViewGroup, so an error layout without
				// llyt_refresh_url needs a ViewGroup root. Without a listener, a tap does nothing.
				if (mLlytRefreshUrl != null){
					mLlytRefreshUrl.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(retryListener != null){
								retryListener.onRetry();
							}
						}
					});
				}else{
					// 没有刷新按钮时，点击第一个子视图重试
					if(((ViewGroup)errorsView).getChildCount() > 0){
						((ViewGroup)errorsView).getChildAt(0).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(retryListener != null){
									retryListener.onRetry();
								}
							}
						});
					}

				}


        // Added last, and then older overlays are removed, as in showProgress.
        addView(errorsView);
        for (int i = 1; i < getChildCount()-1; i++) {
          removeViewAt(i);
        }
      }
    });
  }
}
