/*
 * Base fragment that keeps its host activity and finds the shared title views inside rootView by
 * id. The title and right-button helpers do nothing until a subclass sets rootView. The toast
 * helpers do nothing until the fragment is attached to an activity.
 */
package com.fenbetor.android.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.android.R;
import com.fenbetor.android.utils.CustomToast;
import com.fenbetor.android.utils.StringUtils;

/**
 * 页面片段基类：根视图、所在界面、标题栏文字与提示
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    /** 子类在onCreateView中创建的根视图 */
    protected View rootView;
    protected Activity context;
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context and activity stay null when the host is not an Activity.
        if (context instanceof Activity) {
            this.context = (Activity) context;
            this.activity = (Activity) context;
        }
    }

    /**
     * 点击事件，需要的子类重写
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 设置根视图中公共标题栏的标题
     */
    public void setTitle(String title) {
        // Does nothing before rootView is set or when the layout has no module_title TextView.
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(R.id.module_title);
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        }
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * 显示根视图中标题栏右侧按钮并设置文字
     */
    public void setRightButtonText(int resId) {
        if (rootView == null) {
            return;
        }
        // Only the top_right_btn text view is used here; there is no TitleBarView fallback as in
        // BaseActivity.
        View view = rootView.findViewById(R.id.top_right_btn);
        if (view instanceof TextView) {
            ((TextView) view).setText(resId);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void showToast(String message) {
        if (context != null) {
            CustomToast.getInstance().showToast(context, message);
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * 显示服务器返回的提示信息
     */
    public void showMessage(String message) {
        if (context == null || StringUtils.isBlank(message)) {
            return;
        }
        // CustomToast gets the application context here, while showToast passes the activity.
        CustomToast.setContext(context.getApplicationContext());
        CustomToast.getInstance().showCustomToast(message);
    }
}
