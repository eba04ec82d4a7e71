/*
 * A read-only record of one gift. It holds the gift's id, gift_id, name, image url, money and
 * intro, the recipient's toUid, toName and toInfo, and a time and status, all as the strings the
 * constructor was given.
 */
package cn.beldeza.main.index;

public class GrifBean {

	private String id;
	private String gift_id;
	private String name;
	private String url;
	private String money;
	private String intro;
	private String toUid;
	private String toName;
	private String toInfo;
	private String time;
	private String status;

	/**
	 * Nothing is checked: nulls and empty strings are stored as given. There are no setters, so a
	 * changed gift needs a new object.
	 */
	public GrifBean(String id, String gift_id, String name, String url, String money, String intro, String toUid,
			String toName, String toInfo, String time, String status) {
		this.id = id;
		this.gift_id = gift_id;
		this.name = name;
		this.url = url;
		this.money = money;
		this.intro = intro;
		this.toUid = toUid;
		this.toName = toName;
		this.toInfo = toInfo;
		this.time = time;
		this.status = status;
	}

	public String getId() {
		return id;
	}
	public String getGift_id() {
		return gift_id;
	}
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
	public String getMoney() {
		return money;
	}
	public String getIntro() {
		return intro;
	}
	public String getToUid() {
		return toUid;
	}
	public String getToName() {
		return toName;
	}
	public String getToInfo() {
		return toInfo;
	}
	public String getTime() {
		return time;
	}
	public String getStatus() {
		return status;
	}
}
