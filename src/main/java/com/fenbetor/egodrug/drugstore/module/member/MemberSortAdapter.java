/*
 * Renders member list rows and reuses each row's child views through a ViewHolder stored in the
 * view tag. For each member it loads a circular avatar, picks a display name, and fills in sex,
 * computed age, height and weight. It also toggles the chronic-illness and focus-tracking markers,
 * and shows a no-info label when none of the profile fields are set. The count is read from the
 * list passed to the constructor.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.MemberModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 会员列表
 */
public class MemberSortAdapter extends BaseAdapter {

    private Context context;
    private List<MemberModel> members;

    private LayoutInflater inflater;

    public MemberSortAdapter(Context context, List<MemberModel> dataList) {
        this.context = context;
        this.members = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    /**
     * Positions are not mapped to items or ids here, so callers that need the member must read it
     * from their own list.
     */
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
        ViewHolder holder;
        // A new row inflates the layout and caches its child views in the holder; a recycled row
        // takes them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_member_list_sort, parent, false);
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_member_head);
            holder.nickText = (TextView) convertView.findViewById(R.id.tv_member_nick);
            holder.keyPointView = convertView.findViewById(R.id.tv_key_point);
            holder.slowIllnessView = convertView.findViewById(R.id.tv_slow_illness);
            holder.sexText = (TextView) convertView.findViewById(R.id.tv_member_sexy);
            holder.ageText = (TextView) convertView.findViewById(R.id.tv_member_age);
            holder.heightText = (TextView) convertView.findViewById(R.id.tv_member_height);
            holder.weightText = (TextView) convertView.findViewById(R.id.tv_member_weight);
            holder.noInfoText = (TextView) convertView.findViewById(R.id.tv_no_info);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberModel member = members.get(position);
        // A null member leaves the recycled row showing whatever it displayed before.
        if (member != null) {
            // The avatar is cropped to a circle, cached on disk in every form, and shows
            // default_user until it has loaded.
            Glide.with(context).load(member.getHeadimg()).transform(new GlideCircleTransform(context)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_user).into(holder.headImage);

            String name = member.getName();
            // The phone number stands in for the name when the name is empty.
            if (StringUtils.isEmpty(name)) {
                name = member.getPhoneNumber();
            }
            // An empty name leaves the existing text of the view unchanged.
            setTextIfPresent(holder.nickText, name, "");

            holder.sexText.setText(member.getSexName() == null ? "" : member.getSexName());

            if(StringUtils.isEmpty(member.getBirthday())){
                holder.ageText.setText("");
            }else{
                // The birthday is parsed as yyyyMMdd, and substring(4) takes the month-day part of
                // both the birthday and today as numbers.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                try {
                    Date birth = sdf.parse(member.getBirthday());
                    String nowStr = sdf.format(new Date()).substring(4);
                    String birStr = member.getBirthday().substring(4);
                    // Age is the difference in calendar years, less one when this year's birthday
                    // is still ahead. For example, a difference of 34 with birth month-day 1201
                    // against today's 601 gives 33.
                    int year = new Date().getYear() - birth.getYear();
                    // 今年生日未到则减一岁
                    if(Integer.parseInt(birStr) > Integer.parseInt(nowStr)){
                        year = year - 1;
                    }
                    holder.ageText.setText(year+"岁");
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.ageText.setText("");
                }
            }

            // A height or weight of 0 or below is shown as empty.
            holder.heightText.setText(member.getHeight() > 0 ? member.getHeight()+"cm" : "");
            holder.weightText.setText(member.getWeight() > 0 ? member.getWeight()+"kg" : "");

            holder.slowIllnessView.setVisibility(member.getIsSlowDisease() == 1 ? View.VISIBLE : View.GONE);
            holder.keyPointView.setVisibility(member.getIsFocusTrack() == 1 ? View.VISIBLE : View.GONE);

            // True only when sex name and birthday are both empty and height and weight are both 0
            // or below.
            boolean isNoInfo = !(!StringUtils.isEmpty(member.getSexName()) || !StringUtils.isEmpty(member.getBirthday()) || member.getHeight() > 0 || member.getWeight() > 0);
            holder.noInfoText.setVisibility(isNoInfo ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * Appends the unit to text that is not empty; empty text leaves the TextView as it was.
     */
    private void setTextIfPresent(TextView tv, String text, String unit) {
        if (!StringUtils.isEmpty(text)) {
            tv.setText(text + unit);
        }
    }

    class ViewHolder {
        ImageView headImage;
        TextView nickText;
        View keyPointView;
        View slowIllnessView;
        TextView sexText;
        TextView ageText;
        TextView heightText;
        TextView weightText;
        TextView noInfoText;
    }
}
