package com.veltazo;

import com.chat.ChatMessageUnit;
import com.utility.SB_DLog;

import java.util.ArrayList;

/**
 * Replays VOD chat in arrival order by a read cursor; messages stay in the list so playback can
 * restart from the first one. The index thread offers while the UI thread polls, hence the locks.
 */
public class VodChatMessageQueueManager {
    ArrayList<ChatMessageUnit> listChatMessage = new ArrayList<>();
    int currentIndex = 0;
    int messageCount = 0;

    public synchronized void offerChatMessage(ChatMessageUnit message)
    {
        listChatMessage.add(message);
        messageCount++;
    }

    /**
     * Returns null when empty or when every message has been read; reading never removes messages.
     */
    public synchronized ChatMessageUnit pollMessage()
    {
        if(listChatMessage.isEmpty())
        {
            SB_DLog.d("VodChatMessageQueueManager", "VodChat Empty : " + currentIndex);
            return null;
        }
        if(currentIndex >= messageCount) {
            SB_DLog.d("VodChatMessageQueueManager", "VodChat index Over : " + currentIndex);
            return null;
        }
        ChatMessageUnit message = listChatMessage.get(currentIndex);
        currentIndex++;
        return message;
    }

    public synchronized void clear()
    {
        listChatMessage.clear();
        messageCount = 0;
        currentIndex = 0;
    }

    /**
     * Rewinds the cursor without dropping messages so they can be polled again.
     */
    public synchronized void moveFirstToIndex() {
        currentIndex = 0;
    }
}
