/*
 * Opens a URL passed in the intent in a zoomable WebView, choosing the title from the URL's
 * scheme.
 */
package com.fenbetor.egodrug.drugstore.module.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;

public class UserAgreementActivity extends BaseActivity {

    private WebView webView;

    private String url;

    public static void start(Context context,String url){
        Intent intent = new Intent(context,UserAgreementActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_agreement);
        url = this.getIntent().getStringExtra("url");
        if(url.startsWith("file://")){
            setTitleText("用户协议");
        }else if(url.startsWith("http")){
            setTitleText("充值");
        }
        initWebView();
        loadPage();
    }

    private void initWebView(){
        webView = (WebView)findViewById(R.id.wv_content);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        //设置文字大小
        webSettings.setTextZoom(85);
    }

    private void loadPage(){
        webView.loadUrl(url);
    }

}
