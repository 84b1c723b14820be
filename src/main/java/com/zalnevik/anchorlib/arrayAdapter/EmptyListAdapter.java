/*
 * A single-purpose adapter that shows a placeholder row when a broadcast list is empty. The caller
 * supplies layout and TextView ids through CustomData. It then hands over a list and a live flag
 * via setList, and getView picks one of three "no broadcasts" messages from the live flag and the
 * row's string.
 */
package com.zalnevik.anchorlib.arrayAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.utility.AlertDialogHelper;

import java.io.Serializable;
import java.util.LinkedList;

public class EmptyListAdapter extends BaseAdapter {

    /**
     * Holds resource ids for the row layout and its message TextView. The private constructor
     * means instances come only from createCustomData.
     */
    public static class CustomData implements Serializable {
        public int resid_layoutListItem;
        public int resid_tvEmptyMessage;

        private CustomData() {
        }
    }

    public static CustomData createCustomData() {
        return new CustomData();
    }

    private CustomData customData;
    Context mainContext = null;
    LayoutInflater mainInflater = null;
    Boolean isLive;

    LinkedList<String> tableList;

    /**
     * A null customData only triggers an alert; construction still completes.
     */
    public EmptyListAdapter(Activity context,CustomData customData) {
        this.mainContext = context;
        mainInflater = (LayoutInflater) mainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isLive = false;
        this.customData = customData;

        if(this.customData == null){
            AlertDialogHelper.openSimpleAlert(context,"CustomData is null");
        }
    }

    /**
     * The list itself is stored rather than a copy, so later changes to it show up on the next
     * redraw.
     */
    public void setList(LinkedList<String> list,Boolean isLive) {
        this.tableList = list;
        this.isLive = isLive;
    }

    @Override
    public int getCount() {
        // No list yet means an empty adapter.
        if (tableList != null)
            return tableList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return tableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused as they are; only the message text is reset below.
        if(view == null) {
            view = mainInflater.inflate(customData.resid_layoutListItem, viewGroup, false);
        }

        // Live mode with the entry "free" shows "no free broadcast in progress", and any other
        // live entry shows "no broadcast in progress". Non-live mode ignores the list contents and
        // shows "no recorded broadcast".
        if(isLive){
            if(tableList.get(i).contentEquals("free")){
                ((TextView)view.findViewById(customData.resid_tvEmptyMessage)).setText("진행중인 무료 방송이 없습니다");
            }
            else{
                ((TextView)view.findViewById(customData.resid_tvEmptyMessage)).setText("진행중인 방송이 없습니다");
            }
        }
        else{
            ((TextView)view.findViewById(customData.resid_tvEmptyMessage)).setText("녹화된 방송이 없습니다");
        }

        return view;
    }
}
