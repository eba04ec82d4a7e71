/*
 * Holds one notice: its id, the receiving user id, time, content, and an integer status and
 * message type. All are set once by the constructor and only read afterwards.
 */
package cn.beldeza.main.my;

public class NoticeBean {

	private String id;
	private String toUid;
	private String time;
	private String content;
	private int status;
	private int msgType;

	public NoticeBean(String id, String toUid, String time, String content, int status, int msgType) {
		this.id = id;
		this.toUid = toUid;
		this.time = time;
		this.content = content;
		this.status = status;
		this.msgType = msgType;
	}

	public String getId() {
		return id;
	}
	public String getToUid() {
		return toUid;
	}
	public String getTime() {
		return time;
	}
	public String getContent() {
		return content;
	}
	public int getStatus() {
		return status;
	}
	public int getMsgType() {
		return msgType;
	}
}
