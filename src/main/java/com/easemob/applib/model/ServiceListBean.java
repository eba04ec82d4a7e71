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
	public void setId(String id) {
		this.id = id;
	}
	public void setToUid(String toUid) {
		this.toUid = toUid;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
	public void setServiceCats(String serviceCats) {
		this.serviceCats = serviceCats;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setHourCount(String hourCount) {
		this.hourCount = hourCount;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public void setPingjia(String pingjia) {
		this.pingjia = pingjia;
	}
}
