package cn.beldeza.main.my;

public class NoticeBean {

	private String id;
	private String toUid;
	private String time;
	private String content;
	private int status;
	private int msgType;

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
