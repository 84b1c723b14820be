/*
 * Holds one chat line, made of time, nickname and message text plus a display color and bold flag
 * that ChatListAdapter reads directly; the constructor replaces null strings with placeholders,
 * but the setters store whatever they are given.
 */
package com.chat;

public class ChatMessageUnit {
    private String mTime;
    private String mNick;
	private String mMessage;
	public  int    mColor;
	public  boolean    bBold;


    public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		this.mTime = time;
	}

    public String getNick() {
        return mNick;
    }

    public void setNick(String nick) {
        this.mNick = nick;
    }

	public String getMessage() {
		return mMessage;
	}
	public void setMessage(String message) {
		this.mMessage = message;
	}

	/**
	 * A null time becomes "--:--", a null nick becomes "Temp_Nickname" and a null message becomes
	 * an empty string; color and bold are stored as given.
	 */
	public ChatMessageUnit(String time, String nick, String message, int color, boolean bbold) {

	    if (nick == null)
	        nick = "Temp_Nickname";

		if (message == null)
			message = "";

        if (time == null)
            time = "--:--";

		this.mTime    = time;
        this.mNick    = nick;
		this.mMessage = message;
		this.mColor   = color;
		this.bBold    = bbold;
	}
}
