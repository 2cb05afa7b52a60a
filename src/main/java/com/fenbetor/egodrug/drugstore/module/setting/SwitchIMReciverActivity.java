/*
 * Lets the user choose which staff member receives consultation chats. Each time the screen
 * resumes it loads the staff list from MiscApi.listAdvisories and highlights the entry whose user
 * id matches the id passed to start. Taps on rows update selectedUserId. The top-right action
 * posts that id through MiscApi.saveAdvisory and closes the screen on success; otherwise it shows
 * any server message as a toast.
 */
package com.fenbetor.egodrug.drugstore.module.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MiscApi;
import com.fenbetor.egodrug.drugstore.model.ChatRevicer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchIMReciverActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView staffListView;

    private List<ChatRevicer> staffs = new ArrayList<ChatRevicer>();
    private StaffListAdapter staffAdapter;

    /**
     * Id of the chosen staff member; 0 or less counts as no selection, and topRightClick refuses
     * to save in that case.
     */
    private long selectedUserId;

    public static void start(Context context,long userId){
        Intent intent = new Intent(context,SwitchIMReciverActivity.class);
        intent.putExtra("userId",userId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_reciver);
        // A missing extra gives 0, so no row is preselected and saving is refused until the user
        // taps a row.
        selectedUserId = this.getIntent().getLongExtra("userId",0);

        initViews();
        initList();
    }

    private void initViews(){
        setTitleText("设置咨询客服");
        setTopRightText(R.string.address_save_level);
        topRightText.setTextColor(getResources().getColor(R.color.jadegreen));

        staffListView = (ListView)findViewById(R.id.listView_staff);
    }

    private void initList(){
        staffAdapter = new StaffListAdapter(context);
        staffListView.setAdapter(staffAdapter);
        staffListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reloading on every resume refreshes the list; the earlier choice is reapplied by user
        // id, not by row position.
        loadStaffs();
    }

    private void loadStaffs(){
        MiscApi.listAdvisories(new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                // staffs is emptied before the success check, so it stays empty when the request
                // fails.
                staffs.clear();
                if(response.getSuccess()){
                    List<ChatRevicer> datas = (List<ChatRevicer>) response.getEntity();
                    staffs.addAll(datas);
                    staffAdapter.setStaffs(staffs);

                    if(selectedUserId > 0) {
                        // Example: with loaded users 7, 12 and 30 and selectedUserId 12, row 1 is
                        // highlighted; if 12 is absent, setSelectedPosition is not called but
                        // selectedUserId keeps 12.
                        for (int i = 0; i < datas.size(); i++) {
                            ChatRevicer chatRevicer = datas.get(i);
                            if(chatRevicer.getUserid() == selectedUserId){
                                staffAdapter.setSelectedPosition(i);
                                break;
                            }
                        }
                    }
                } else{
                    staffAdapter.notifyDataSetChanged();
                    if(StringUtils.isNotEmpty(response.getMessage()))
                        showToast(response.getMessage());
                }
            }
        });
    }

    private void submitSelection(){
        Map<String,Object> params = new HashMap<String,Object>();
        // Sends the id picked in onItemClick, or the id passed to start if the user tapped
        // nothing.
        params.put("userid",this.selectedUserId);
        MiscApi.saveAdvisory(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if(response.getSuccess()){
                    finish();
                }else{
                    if(StringUtils.isNotEmpty(response.getMessage()))
                        showToast(response.getMessage());
                }

            }
        });
    }

    @Override
    public void topRightClick(View view){

        if(selectedUserId <= 0) {
            showToast("请先选择客服人员");
            return;
        }
        submitSelection();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes staffs, which holds the loaded entries in the same order as the adapter
        // was given them.
        this.selectedUserId = staffs.get(position).getUserid();
        staffAdapter.setSelectedPosition(position);
    }
}
