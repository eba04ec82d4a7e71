/*
 * One money record for MyUserRecord's list. bank holds the record's Memo, money and time stay the
 * server's strings, and income is true only for IsIncome 1.
 */
package cn.beldeza.main.my;

public class UserRecordItem {

	private String bank;
	private String time;
	private String money;
	private boolean income;

	public String getBank() {
		return bank;
	}
	public String getTime() {
		return time;
	}
	public String getMoney() {
		return money;
	}
	public boolean isIncome() {
		return income;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setIncome(boolean income) {
		this.income = income;
	}
}
