/*
 * Callback that receives a new mail count as an int.
 */
package cn.zalrinia.com;

/**
 * 改变邮件数量
 */
public interface OnChangeMailCount {
	public void setMailCount(int count);
}
