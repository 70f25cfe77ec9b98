package com.lorrefen.data;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list, each one under a title row. Sections show in the order
 * they were added; adding the same title twice gives two sections. Title rows are plain TextViews
 * made here and cannot be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;

    private final Context mContext;
    private final List<String> mTitles = new ArrayList<String>();
    private final List<Adapter> mSections = new ArrayList<Adapter>();

    public SeparatedListAdapter(Context context) {
        mContext = context;
    }

    public void addSection(String title, Adapter adapter) {
        mTitles.add(title);
        mSections.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : mSections) {
            count += section.getCount() + 1;
        }
        return count;
    }

    /**
     * The section holding this row and the row's place in it, -1 for the section's title row;
     * null past the end.
     */
    private int[] locate(int position) {
        for (int i = 0; i < mSections.size(); i++) {
            int size = mSections.get(i).getCount() + 1;
            if (position < size) {
                return new int[] { i, position - 1 };
            }
            position -= size;
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        if (at == null) {
            return null;
        }
        return at[1] < 0 ? mTitles.get(at[0]) : mSections.get(at[0]).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One type for the title rows plus every type of every section.
     */
    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (Adapter section : mSections) {
            count += section.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at == null) {
            return Adapter.IGNORE_ITEM_VIEW_TYPE;
        }
        if (at[1] < 0) {
            return TYPE_SECTION_HEADER;
        }
        int type = mSections.get(at[0]).getItemViewType(at[1]);
        if (type < 0) {
            return type;
        }
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (int i = 0; i < at[0]; i++) {
            typeOffset += mSections.get(i).getViewTypeCount();
        }
        return typeOffset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] at = locate(position);
        if (at == null || at[1] < 0) {
            return false;
        }
        Adapter section = mSections.get(at[0]);
        return !(section instanceof ListAdapter) || ((ListAdapter) section).isEnabled(at[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at == null) {
            return null;
        }
        if (at[1] < 0) {
            return getTitleView(mTitles.get(at[0]), convertView);
        }
        return mSections.get(at[0]).getView(at[1], convertView, parent);
    }

    private View getTitleView(String title, View convertView) {
        TextView titleView;
        if (convertView instanceof TextView) {
            titleView = (TextView) convertView;
        } else {
            titleView = new TextView(mContext);
            float density = mContext.getResources().getDisplayMetrics().density;
            int horizontal = (int) (12 * density + 0.5f);
            int vertical = (int) (6 * density + 0.5f);
            titleView.setPadding(horizontal, vertical, horizontal, vertical);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleView.setTextColor(0xFF666666);
            titleView.setBackgroundColor(0xFFEEEEEE);
        }
        titleView.setText(title);
        return titleView;
    }
}
