package com.zalnevik.anchorlib.dataDesc;

/**
 * One expert of the expert list.
 */
public class ProDesc {
	/**
	 * Both fields stay null until set, and nothing here checks them.
	 */
	private String chiefId;
	private String chiefNick;

	public String getChiefId() { return chiefId; }
	public void setChiefId(String chiefId) { this.chiefId = chiefId; }
	public String getChiefNick() { return chiefNick; }
	public void setChiefNick(String chiefNick) { this.chiefNick = chiefNick; }
}
