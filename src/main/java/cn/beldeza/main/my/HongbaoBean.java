/*
 * Holds one hongbao record as plain fields: user id, numeric id, the hongbao value, an int status
 * and three time values kept as strings (vliadTime, receiveTime, openTime). Each field has a
 * getter and a setter with no checks or conversions.
 */
package cn.beldeza.main.my;

public class HongbaoBean {

	private String uid;
    private int id;
    private String hongbao;
    private int status;
    private String vliadTime;
    private String receiveTime;
    private String openTime;
    
    public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getHongbao() {
		return hongbao;
	}
	public void setHongbao(String hongbao) {
		this.hongbao = hongbao;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getVliadTime() {
		return vliadTime;
	}
	public void setVliadTime(String vliadTime) {
		this.vliadTime = vliadTime;
	}
	public String getReceiveTime() {
		return receiveTime;
	}
	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}
	public String getOpenTime() {
		return openTime;
	}
	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

}
