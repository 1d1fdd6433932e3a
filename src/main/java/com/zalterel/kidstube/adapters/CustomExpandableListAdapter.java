/*
 * Backs an ExpandableListView with two lists passed in and indexed by the same group position: the
 * group titles, and one list of CategoryItems per group. The adapter holds the caller's lists
 * rather than copies, so edits to them show after notifyDataSetChanged. Rows are inflated only
 * when no recycled view is handed in; otherwise the view passed in is reused and only its text is
 * set.
 */
package com.zalterel.kidstube.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalterel.kidstube.R;
import com.zalterel.kidstube.data.CategoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's expandable list: group i is title i, its children are the CategoryItems of
 * list i, each shown by its title.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> expandableListTitle;
    private final ArrayList<ArrayList<CategoryItem>> expandableListDetail;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       ArrayList<ArrayList<CategoryItem>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public int getGroupCount() {
        // The group count comes from the titles alone, so the detail list must have at least as
        // many entries; with fewer, getChildrenCount fails for the extra groups.
        return expandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return expandableListDetail.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public CategoryItem getChild(int groupPosition, int childPosition) {
        return expandableListDetail.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups; hasStableIds returning false
        // matches this.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused, and only its text changes.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_group, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.listTitle);
        title.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_item, parent, false);
        }
        TextView item = (TextView) convertView.findViewById(R.id.expandedListItem);
        item.setText(getChild(groupPosition, childPosition).getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True, so child clicks reach the list's child click listener.
        return true;
    }
}
