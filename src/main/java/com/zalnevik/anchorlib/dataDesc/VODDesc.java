package com.zalnevik.anchorlib.dataDesc;

/**
 * One row of a VOD list.
 */
public class VODDesc {
	/**
	 * Every field is a plain string, null until its setter runs. No value is parsed or checked
	 * here.
	 */
	private String mClubid;
	private String mClubName;
	private String mChiefID;
	private String msite;
	private String mChiefNick;
	private String mCharging;
	private String mCategory;
	private String mStartTime;
	private String mEndTime;
	private String mStartDate;
	private String mProfileUrl;

	public String getmClubid() { return mClubid; }
	public void setmClubid(String mClubid) { this.mClubid = mClubid; }
	public String getmClubName() { return mClubName; }
	public void setmClubName(String mClubName) { this.mClubName = mClubName; }
	public void setmChiefID(String mChiefID) { this.mChiefID = mChiefID; }
	/**
	 * The setter is spelled setMsite here but setmsite in LiveProgramDesc. Code filling both
	 * classes alike must use each spelling.
	 */
	public void setMsite(String msite) { this.msite = msite; }
	public String getmChiefNick() { return mChiefNick; }
	public void setmChiefNick(String mChiefNick) { this.mChiefNick = mChiefNick; }
	public String getmCharging() { return mCharging; }
	public void setmCharging(String mCharging) { this.mCharging = mCharging; }
	public String getmCategory() { return mCategory; }
	public void setmCategory(String mCategory) { this.mCategory = mCategory; }
	public String getmStartTime() { return mStartTime; }
	public void setmStartTime(String mStartTime) { this.mStartTime = mStartTime; }
	public String getmEndTime() { return mEndTime; }
	public void setmEndTime(String mEndTime) { this.mEndTime = mEndTime; }
	public String getmStartDate() { return mStartDate; }
	public void setmStartDate(String mStartDate) { this.mStartDate = mStartDate; }
	public String getmProfileUrl() { return mProfileUrl; }
	public void setmProfileUrl(String mProfileUrl) { this.mProfileUrl = mProfileUrl; }
}
