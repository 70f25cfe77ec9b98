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

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            int size = section.getCount() + 1;
            if (position == 0) {
                return mTitles.get(i);
            }
            if (position < size) {
                return section.getItem(position - 1);
            }
            position -= size;
        }
        return null;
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
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Adapter section : mSections) {
            int size = section.getCount() + 1;
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                int type = section.getItemViewType(position - 1);
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += section.getViewTypeCount();
        }
        return Adapter.IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Adapter section : mSections) {
            int size = section.getCount() + 1;
            if (position == 0) {
                return false;
            }
            if (position < size) {
                if (section instanceof ListAdapter) {
                    return ((ListAdapter) section).isEnabled(position - 1);
                }
                return true;
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            int size = section.getCount() + 1;
            if (position == 0) {
                return getTitleView(mTitles.get(i), convertView);
            }
            if (position < size) {
                return section.getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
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
