/*
 * Shows a customer's nickname, phone and avatar taken from the intent string extras "userName",
 * "phone" and "logo", and offers to call that phone. Each extra is optional: a missing one leaves
 * that view with its layout default.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.ImageCompressor;
import com.fenbetor.egodrug.drugstore.R;

public class UserViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_view);


        setTitleText("客户详情");
        TextView tv_nickName = (TextView) findViewById(R.id.tv_nickname);
        TextView tv_phone = (TextView) findViewById(R.id.tv_user_phone);
        ImageView headImageView =(ImageView)findViewById(R.id.imageView_head);

        String str = getIntent().getStringExtra("userName");
        if(str!=null){
            tv_nickName.setText(str);
        }

        str = getIntent().getStringExtra("phone");
        if(str!=null){
            tv_phone.setText(str);
        }

        // The avatar is loaded from the "logo" string through ImageCompressor only when the extra
        // is present.
        str = getIntent().getStringExtra("logo");
        if(str != null){
            ImageCompressor.getInstance(this).displayImage(headImageView,str);
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It reads the phone from the intent again,
     * does nothing when it is absent, and otherwise asks for confirmation. Position 0 is "呼叫",
     * which starts ACTION_CALL directly.
     */
    public void onPhoneClick(View v){
        final String phone = getIntent().getStringExtra("phone");
        if(phone!=null){
            AlertView alert = new AlertView(phone, null,"取消",new String[]{"呼叫"},null,this, AlertView.Style.Alert,new com.bigkoo.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0){
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                        startActivity(intent);
                    }
                }
            });
            alert.show();
        }
    }
}
