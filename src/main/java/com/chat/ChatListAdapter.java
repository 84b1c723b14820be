/*
 * Feeds a list of ChatMessageUnit objects to an Android list view, building each row from a layout
 * and three text view ids supplied through a CustomData object. Callers get a CustomData from
 * createCustomData, fill in its resource ids, and pass it with the message list to the
 * constructor. getView inflates a row only when no recycled view is given, and caches the row's
 * text views in a ViewHolder tag. The list is kept by reference, so changes the caller makes to it
 * show up on the next redraw; neutralize drops it so that getCount reports zero.
 */
package com.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
    static final String TAG = "LiveViewAct";

    Context mainContext = null;
    LayoutInflater mainInflater = null;

    ArrayList<ChatMessageUnit> chatMessageList;

    private CustomData customData;

    /**
     * CustomData's constructor is private, so this factory is the only way outside code gets one;
     * its resource ids stay 0 until the caller sets them.
     */
    public static CustomData createCustomData() {
        return new CustomData();
    }

    public ChatListAdapter(Context context, ArrayList<ChatMessageUnit> list, CustomData customData) {

        this.mainContext = context;
        this.mainInflater = (LayoutInflater) mainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.chatMessageList = list;
        this.customData = customData;
    }

    /**
     * After this call getCount returns 0, and getView returns rows without binding any message to
     * them.
     */
    public void neutralize() {
        this.chatMessageList = null;
    }



    public int getCount() {
        // 어댑터의 소유한 아이템의 총 개수를 정의하는 메소드임
        if (chatMessageList != null)
            return chatMessageList.size();
        else
            return 0;
    }


    public Object getItem(int position) {
        // position : 현재 뷰의 위치값
        // 해당위치의 아이템 정보를 반환
        return chatMessageList.get(position);
    }


    /**
     * The position itself serves as the id, so a message's id changes when items are inserted or
     * removed before it.
     */
    public long getItemId(int position) {
        // 해당위치의 아이템 id(아이템의 위치값)를 반환
        return position;
    }

    /**
     * Attached to each inflated row with setTag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tvTime;
        TextView tvNick;
        TextView tvMessage;
    }

    public static class CustomData {
        public int resid_layoutChatListItem;
        public int resid_textTime;
        public int resid_textNick;
        public int resid_textMessage;

        private CustomData(){};
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ChatMessageUnit unit = null;

        // A null convertView means no recycled row is available; inflating with attachToRoot false
        // applies the parent's layout params but leaves attaching to the list view.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) mainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(customData.resid_layoutChatListItem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTime = (TextView) convertView.findViewById(customData.resid_textTime);
            viewHolder.tvNick = (TextView) convertView.findViewById(customData.resid_textNick);
            viewHolder.tvMessage = (TextView) convertView.findViewById(customData.resid_textMessage);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (chatMessageList != null) {
            unit = chatMessageList.get(position);

            if (unit != null) {

                // 뷰 데이터 입력
                viewHolder.tvTime.setText(unit.getTime());
                viewHolder.tvNick.setText(unit.getNick());
                viewHolder.tvMessage.setText(unit.getMessage());
                // Color and typeface are set on every bind, in both branches, because a recycled
                // row may still carry the previous message's color or bold style.
                viewHolder.tvMessage.setTextColor(unit.mColor);
                if (unit.bBold)
                    viewHolder.tvMessage.setTypeface(null, Typeface.BOLD);
                else
                    viewHolder.tvMessage.setTypeface(null, Typeface.NORMAL);
            }
        }

        return convertView;
    }

}
