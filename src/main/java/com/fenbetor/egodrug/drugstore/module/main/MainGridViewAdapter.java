/*
 * Builds the home-screen menu grid. createMenuItems picks a fixed list of icon, title and note
 * entries. For the self-service view that list is fixed; for the shop view it depends on the
 * current user's account type. An adapter built with a real Context and that list inflates one
 * main_grid_row per entry in getView, reusing rows through a ViewHolder kept in the row tag. Each
 * MenuItem's badge state decides whether the badge view shows and what text it shows.
 */
package com.fenbetor.egodrug.drugstore.module.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.egodrug.drugstore.R;

import java.util.ArrayList;
import java.util.List;

public class MainGridViewAdapter extends BaseAdapter {
    /**
     * Selects which menu set createMenuItems builds; any value other than ViewTypeSELFSERVICE,
     * including null, falls into the account-type branch.
     */
    public enum ViewType {
        ViewTypeSHOP,
        ViewTypeSELFSERVICE
    }

    /**
     * context and inflater are set only when a non-null Context is passed in; getView uses both,
     * so an adapter that renders rows must be built with one.
     */
    private Context context;
    private List<MenuItem> items;
    private LayoutInflater inflater;

    public MainGridViewAdapter(Context context, List<MenuItem> dataList) {
        this.context = context;
        this.items = dataList;
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }
    }

    /**
     * Returns a new list on each call, with four entries for the self-service view. For the shop
     * view it gives four entries for chain admins, shop admins and shop managers, three with no
     * statistics entry for staff, and an empty list for any other account type. In every branch
     * the text, note and image arrays are matched by index, so they must keep equal length.
     */
    public static List<MenuItem> createMenuItems(ViewType type) {
        List<MenuItem> resultList = new ArrayList<>();
        if(type == ViewType.ViewTypeSELFSERVICE){
            String textList[] = {"设备管理","优惠活动","热销商品排行","订单管理"};
            String noteList[] = {"随时查看货道状态","营销神器","TOP10","支持查看与退款"};
            final Integer imgList[] = {
                    R.drawable.icon_device,
                    R.drawable.icon_menu_coupon,
                    R.drawable.icon_hotsales,
                    R.drawable.icon_menu_order};
            // MenuItem is an inner, non-static class, so an enclosing adapter instance is needed
            // to construct it; this adapter has a null context and list and only serves as that
            // enclosing instance.
            MainGridViewAdapter adapter = new MainGridViewAdapter(null, null);
            for (int i = 0; i < textList.length; i++) {
                MenuItem menuItem = adapter.new MenuItem(imgList[i], textList[i], noteList[i]);
                resultList.add(menuItem);
            }
        }else{
            // Reads the shared UserInfo singleton, so the shop menu reflects whoever is loaded
            // into it at the time of the call.
            UserInfo.AccountType accountType=UserInfo.getInstance().getAccountType();
            if(accountType==UserInfo.AccountType.TYPEChainAdmin){
                String textList[] = {"订单中心", "会员管理", "评价管理", "数据统计"};
                String noteList[] = {"", "基本信息，慢病管理", "掌握线上服务反馈", "营业额，慢病，会员，订单等"};
                final Integer imgList[] = {R.drawable.icon_menu_order,  R.drawable.icon_menu_member,R.drawable.icon_home_comment,R.drawable.icon_menu_business};
                MainGridViewAdapter adapter = new MainGridViewAdapter(null, null);
                for (int i = 0; i < textList.length; i++) {
                    MenuItem menuItem = adapter.new MenuItem(imgList[i], textList[i], noteList[i]);
                    resultList.add(menuItem);
                }
            }else if(accountType==UserInfo.AccountType.TYPEShopAdmin){
                String textList[] = {"订单中心", "会员管理", "评价管理", "数据统计"};
                String noteList[] = {"", "基本信息，慢病管理", "掌握线上服务反馈", "营业额，慢病，会员，订单等"};
                final Integer imgList[] = {R.drawable.icon_menu_order,  R.drawable.icon_menu_member,R.drawable.icon_home_comment,R.drawable.icon_menu_business};
                MainGridViewAdapter adapter = new MainGridViewAdapter(null, null);
                for (int i = 0; i < textList.length; i++) {
                    MenuItem menuItem = adapter.new MenuItem(imgList[i], textList[i], noteList[i]);
                    resultList.add(menuItem);
                }
            }else if(accountType==UserInfo.AccountType.TYPEShopManager){
                String textList[] = {"订单中心", "会员管理", "评价管理", "数据统计"};
                String noteList[] = {"", "基本信息，慢病管理", "即时反馈", "营业额，慢病，会员，订单等"};
                final Integer imgList[] = {R.drawable.icon_menu_order,  R.drawable.icon_menu_member,R.drawable.icon_home_comment,R.drawable.icon_menu_business};
                MainGridViewAdapter adapter = new MainGridViewAdapter(null, null);
                for (int i = 0; i < textList.length; i++) {
                    MenuItem menuItem = adapter.new MenuItem(imgList[i], textList[i], noteList[i]);
                    resultList.add(menuItem);
                }
            }else if(accountType==UserInfo.AccountType.TYPEStaff){
                String textList[] = {"订单中心", "会员管理", "评价管理"};
                String noteList[] = {"", "基本信息，慢病管理", "即时反馈"};
                final Integer imgList[] = {R.drawable.icon_menu_order,  R.drawable.icon_menu_member,R.drawable.icon_home_comment};
                MainGridViewAdapter adapter = new MainGridViewAdapter(null, null);
                for (int i = 0; i < textList.length; i++) {
                    MenuItem menuItem = adapter.new MenuItem(imgList[i], textList[i], noteList[i]);
                    resultList.add(menuItem);
                }
            }
        }
        return resultList;
    }

    @Override
    public int getCount() {
        // A null backing list reports zero rows, so getView is never asked for a position in that
        // case.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its child views cached in a ViewHolder stored as the row's
        // tag; a recycled convertView reuses that holder. Every field below is therefore set for
        // each position, so a recycled row never keeps the previous item's text or badge.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.main_grid_row, parent, false);
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_item);
            holder.badge = (TextView)convertView.findViewById(R.id.v_notice);
            holder.title = (TextView)convertView.findViewById(R.id.tv_item);
            holder.note = (TextView)convertView.findViewById(R.id.textView_type_note);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder)convertView.getTag();
        }

        MenuItem data = items.get(position);
        // Glide loads the drawable resource id into the icon, bound to this adapter's Context.
        Glide.with(context).load(data.imageRes).into(holder.icon);

        holder.title.setText(data.title);
        holder.note.setText(data.note);
        // A positive count up to 99 is shown as-is, anything above is capped at "99", and zero or
        // a negative count shows "New". For example 7 gives "7", 150 gives "99" and 0 gives "New".
        // A hidden badge is set to GONE so it takes no space in the row.
        if (data.isBadgeVisible()) {
            holder.badge.setVisibility(View.VISIBLE);
            if (data.getBadgeCount() > 0) {
                String text = "99";
                if (data.getBadgeCount() <= 99) {
                    text = "" + data.getBadgeCount();
                }
                holder.badge.setText(text);
            } else
            {
                holder.badge.setText("New");
            }
        }
        else
        {
            holder.badge.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView note;


        public TextView badge;

    }
    /**
     * One grid entry: a drawable resource id, title and note text, plus badge state read by
     * getView. The constructor leaves badgeVisible false and badgeCount 0, so a newly built item
     * shows no badge.
     */
    public class MenuItem {
        int imageRes;
        String title;
        String note;

        boolean badgeVisible;
        int badgeCount;

        public MenuItem(int resource, String menu,String noteString) {
            imageRes = resource;
            title = menu;
            note=noteString;
        }

        public boolean isBadgeVisible() {
            return badgeVisible;
        }

        public int getBadgeCount() {
            return badgeCount;
        }
    }

}
