package com.easemob.applib.model;

public class ServiceListBean {

	private String id;
	private String toUid;
	private String url;
	private String time;
	private String phone;
	private String email;
	private String userInfo;
	private String serviceCats;
	private String status;
	private String money;
	private String price;
	private String hourCount;
	private String duration;
	private String pingjia;

	public String getId() {
		return id;
	}
	public String getToUid() {
		return toUid;
	}
	public String getUrl() {
		return url;
	}
	public String getTime() {
		return time;
	}
	public String getPhone() {
		return phone;
	}
	public String getEmail() {
		return email;
	}
	public String getUserInfo() {
		return userInfo;
	}
	public String getServiceCats() {
		return serviceCats;
	}
	public String getStatus() {
		return status;
	}
	public String getMoney() {
		return money;
	}
	public String getPrice() {
		return price;
	}
	public String getHourCount() {
		return hourCount;
	}
	public String getDuration() {
		return duration;
	}
	public String getPingjia() {
		return pingjia;
	}
}
