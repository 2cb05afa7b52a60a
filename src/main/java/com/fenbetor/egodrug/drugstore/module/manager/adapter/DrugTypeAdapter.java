/*
 * Backs a two-level expandable list of drug categories. groups holds the top-level DrugType
 * entries and children.get(i) holds the subcategories of groups.get(i), so the two lists must stay
 * index-aligned. Each row shows a name and the shop medicine count over the medicine count. The
 * group fold button flips the group's fold flag and reports it to the hosting Context, which must
 * implement FoldListener. As an item click listener, the adapter resolves the tapped category,
 * either a group or a child inside a nested ListViewForScrollView tagged with its parent group,
 * and opens PlatformDrugListActivity with it.
 */
package com.fenbetor.egodrug.drugstore.module.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.widget.listview.ListViewForScrollView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DrugType;
import com.fenbetor.egodrug.drugstore.module.manager.PlatformDrugListActivity;

import java.util.ArrayList;
import java.util.List;

public class DrugTypeAdapter extends BaseExpandableListAdapter implements
        AdapterView.OnItemClickListener {

    private FoldListener listener;
    private Context context;
    private List<DrugType> groups = new ArrayList<>();
    private List<List<DrugType>> children = new ArrayList<>();
    private LayoutInflater inflater;

    public DrugTypeAdapter(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the Context does not implement FoldListener, so
        // only such hosts can create this adapter.
        this.listener = (FoldListener) context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Both lists are replaced by reference; the caller must keep subArray the same length as types
     * and in the same order.
     */
    public void setData(List<DrugType> types, List<List<DrugType>> subArray) {
        groups = types;
        children = subArray;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positional only, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return children.get(groupPosition).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;

        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.tablerow_child_type, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.textView_directory_child);
            holder.countView = (TextView) convertView.findViewById(R.id.textView_directory_child_count);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        DrugType drugType = children.get(groupPosition).get(childPosition);

        holder.nameView.setText(drugType.getMedicineClassName());
        // For example, a shop count of 3 and a medicine count of 10 show as "3/10"; group rows use
        // the same format.
        holder.countView.setText(String.format("%d/%d", drugType.getShopMedicineNums(), drugType.getMedicineNums()));

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        GroupViewHolder holder;

        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.tablerow_directory_parent, null);

            holder.parentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.relativeLayout_parent);
            holder.foldButton = (ImageButton) convertView
                    .findViewById(R.id.imageButton_directoryflod);
            holder.nameView = (TextView) convertView.findViewById(R.id.textView_directory_parent);
            holder.countView = (TextView) convertView.findViewById(R.id.textView_directory_parent_count);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        DrugType drugType = groups.get(groupPosition);
        holder.nameView.setText(drugType.getMedicineClassName());
        holder.countView.setText(String.format("%d/%d", drugType.getShopMedicineNums(), drugType.getMedicineNums()));

        // The fold button is hidden when no child lists were given at all or when this group has
        // no children.
        if (children.size() > 0) {
            List<DrugType> contentArray = children.get(groupPosition);
            if (contentArray.size() == 0) {
                holder.foldButton.setVisibility(View.GONE);
            } else {
                holder.foldButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.foldButton.setVisibility(View.GONE);
        }

        // A final copy is needed so the click listener can reach this row's button.
        final GroupViewHolder groupHolder = holder;
        // The listener is replaced on every bind, so a recycled row always toggles the group it
        // currently shows.
        holder.foldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fold state lives on the DrugType itself, so it survives row recycling and
                // the button's selected state mirrors it.
                Boolean isFold = groups.get(groupPosition).getFlold();
                isFold = !isFold;
                groups.get(groupPosition).setFlold(isFold);
                groupHolder.foldButton.setSelected(isFold);
                if(listener != null) {
                    listener.onFoldChanged(isFold, groupPosition);
                }
                if (!isFold) {
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        DrugType drugType;
        // A nested child list carries its parent DrugType as its tag; indexOf finds that group by
        // equals to pick the matching child list.
        if (parent instanceof ListViewForScrollView) {

            DrugType type = (DrugType) parent.getTag();

            Integer index = groups.indexOf(type);

            List<DrugType> contentArray = children.get(index);

            drugType = contentArray.get(position);

        } else {
            // Otherwise the click came from the outer list and the position indexes groups
            // directly.
            drugType = groups.get(position);
        }

        // DrugType travels as the "drugtype" extra, which requires it to be Serializable or
        // Parcelable for putExtra to accept it.
        Intent intent = new Intent(context, PlatformDrugListActivity.class);
        //传递对象
        intent.putExtra("drugtype", drugType);
        context.startActivity(intent);
    }

    class GroupViewHolder {
        public RelativeLayout parentLayout;
        public ImageButton foldButton;
        public TextView nameView, countView;
    }

    class ChildViewHolder {
        public TextView nameView, countView;
    }

    /**
     * Implemented by the hosting Context; receives the new fold flag and the group position after
     * each toggle.
     */
    public interface FoldListener {
        void onFoldChanged(Boolean isFold, Integer position);
    }


}
