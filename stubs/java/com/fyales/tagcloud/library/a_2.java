package com.fyales.tagcloud.library;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Stand-in for the tag cloud library's base adapter, which is not served here (kept under the
 * library's own obfuscated name, since TagCloudHistoryAdapter extends it): a list of strings, one
 * tag each. Subclasses draw the tags in getView.
 */
public abstract class a_2 extends BaseAdapter {

    private final List<String> list;

    public a_2(Context context, List<String> list) {
        this.list = list;
    }

    /**
     * The tag at the given position.
     */
    public String a(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return a(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
