/*
 * Lets the user edit one text value of a store (name, service phone or notice, chosen by an
 * integer type extra) and sends the result back through a Handler. The static start method stores
 * the caller's Handler and launches the screen with the current value. onCreate reads the type to
 * fix a length limit, wires the views, then sets title, counter and input mode per type. On save,
 * non-empty text (and, for the phone type, a valid number) is posted to that Handler as message
 * 103 with type and content, and the screen closes.
 */
package com.fenbetor.egodrug.drugstore.module.introduce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetTextActivity extends BaseActivity {
    /**
     * Static so that start can hand it over without passing it through the Intent; it is read only
     * when the user saves.
     */
    private static Handler callbackHandler;
    private int type;
    private String content;
    private int maxLength;
    private TextView titleText;
    private EditText contentEdit;
    private View maxLengthLayout;
    private TextView maxLengthText;
    private View phoneTipLayout;
    private TextView saveButton;


    /**
     * Replaces any earlier callback, so only the most recently started screen reports back.
     */
    public static void start(Context context, String content,int type, Handler callBack){
        Intent intent = new Intent(context, SetTextActivity.class);
        callbackHandler = callBack;
        intent.putExtra("content", content);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_text);

        // Order matters: the type and maxLength must be known before views are configured.
        // Listeners are added before applyType so that its prefilled setText already passes
        // through the length watcher.
        readIntent();
        bindViews();
        setListeners();
        applyType();


    }

    private void readIntent(){
        if(getIntent() != null){
            type = getIntent().getIntExtra("type", 0);
            content = getIntent().getStringExtra("content");
        }

        // Only types 100 (limit 20), 101 (limit 13) and 102 (limit 200) are handled; any other
        // value, including the 0 default when the extra is absent, finishes the screen.
        switch (type){
            case 100:
                maxLength = 20;
                break;
            case 101:
                maxLength = 13;
                break;
            case 102:
                maxLength = 200;
                break;
            default:
                finish();
                break;
        }
    }

    private void bindViews(){
        titleText = (TextView) findViewById(R.id.module_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        // Installing only this filter replaces any filters set in the layout.
        contentEdit.setFilters(new InputFilter[] {emojiFilter});

        maxLengthLayout = findViewById(R.id.lay_max_length);
        maxLengthText = (TextView) findViewById(R.id.tv_max_length);

        phoneTipLayout = findViewById(R.id.lay_tip_phone);

        saveButton = (TextView) findViewById(R.id.tv_save);
    }

    private void setListeners(){
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable editable = contentEdit.getText();
                int len = editable.length();

                // Cuts pasted or typed text back to the limit. For example, with type 101 (limit
                // 13), pasting 15 characters keeps the first 13 and moves the cursor to the end.
                // The setText call fires this watcher again, but the text is no longer too long,
                // so it stops there.
                if(len > maxLength) {
                    String str = editable.toString();
                    String newStr = str.substring(0, maxLength);
                    contentEdit.setText(newStr);
                    contentEdit.setSelection(contentEdit.getText().length());
                }

                // The counter is refreshed only when it is shown, which applyType does for types
                // 100 and 102.
                if(maxLengthLayout.getVisibility() == View.VISIBLE){
                    String length = contentEdit.getText().length() + "/" + maxLength;
                    maxLengthText.setText(length);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = contentEdit.getText().toString();
                if (StringUtils.isEmpty(content)){
                    showToast("请先输入" + titleText.getText().toString());
                } else {
                    // Dashes are stripped only for validation, so "138-0013-8000" is checked as
                    // "13800138000" but sent as typed.
                    if (type == 101){
                        String number = content;
                        if (content.contains("-")){
                            number = content.replace("-","");
                        }
                        if (!isMobile(number) && !isFixedPhone(number)){
                            showToast("请输入正确的号码");
                            return ;
                        }
                    }

                    // The receiver reads the new value from the bundle keys "type" and "content";
                    // 103 marks this reply.
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",type);
                    bundle.putString("content",content);
                    msg.setData(bundle);
                    msg.what = 103;
                    // Without a registered callback the value is dropped, but the screen still
                    // closes.
                    if (callbackHandler != null) {
                        callbackHandler.sendMessage(msg);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Rejects a whole inserted chunk if any character in it falls in the listed surrogate ranges
     * or U+2600–U+27FF. Returning "" discards the insertion; returning null keeps it unchanged.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern emojiPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emojiPattern.matcher(source);
            if (emojiMatcher.find()) {
                showToast("不支持输入表情");
                return "";
            }
            return null;
        }
    };

    /**
    * 判断固定电话是否符合
    */
    public static boolean isFixedPhone(String fixedPhone) {

        // Matches the whole string. There is an optional (86) or 86 prefix, an optional area code
        // of 0 plus 2–3 digits, and a local number of 7–8 digits starting 2–9. For example,
        // "02187654321" splits as "021" + "87654321" and matches.
        String reg = "(?:(\\(\\+?86\\))(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?)|"
                + "(?:(86-?)?(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?)";
        return Pattern.matches(reg, fixedPhone);
    }


    /**
     * 判断手机号码是否正确
     **/
    public static boolean isMobile(String mobiles) {
        // An 11-digit number: 1, then 3–9, then nine more digits. For example, "13800138000"
        // matches and "12800138000" does not.
        String telRegex = "[1][3-9]\\d{9}";
        if (StringUtils.isEmpty(mobiles)) {
            return false;
        } else {
            return mobiles.matches(telRegex);
        }
    }


    /**
     * 传递过来的类型不同，页面要作出不同的ui设置
     */
    private void applyType(){
        String title = "";
        switch (type){
            case 100:
                title = "药店名称";
                phoneTipLayout.setVisibility(View.GONE);
                maxLengthLayout.setVisibility(View.VISIBLE);
                contentEdit.setSingleLine();
                break;
            case 101:
                title = "客服电话";
                phoneTipLayout.setVisibility(View.VISIBLE);
                maxLengthLayout.setVisibility(View.GONE);
                contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                contentEdit.setSingleLine();
                break;
            case 102:
                title = "公告内容";
                phoneTipLayout.setVisibility(View.GONE);
                maxLengthLayout.setVisibility(View.VISIBLE);
                contentEdit.setGravity(Gravity.TOP);

                ViewGroup.LayoutParams lp = contentEdit.getLayoutParams();
                // Makes the multi-line notice box four times the height given in its layout
                // params.
                lp.height = lp.height * 4;
                contentEdit.setLayoutParams(lp);
                break;
            default:break;
        }

        titleText.setText(title);
        // With no initial value the field shows a hint and the counter starts at "0/limit".
        // Otherwise the value is inserted with the cursor at its end.
        if(StringUtils.isEmpty(content)){
            contentEdit.setHint("请输入"+title);
            maxLengthText.setText("0/" + maxLength);
        } else {
            contentEdit.setText(content);
            contentEdit.setSelection(contentEdit.getText().length());
            maxLengthText.setText(content.length() + "/" + maxLength);
        }

    }
}
