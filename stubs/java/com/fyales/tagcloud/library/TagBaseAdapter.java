package com.fyales.tagcloud.library;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Stand-in for the tag cloud library's base adapter, which is not served here: a list of strings,
 * one tag each. Subclasses draw the tags in getView.
 */
public abstract class TagBaseAdapter extends BaseAdapter {

    private final List<String> list;

    public TagBaseAdapter(Context context, List<String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * The tag at the given position.
     */
    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
