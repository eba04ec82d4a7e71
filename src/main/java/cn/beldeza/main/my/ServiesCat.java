/*
 * Service category row for MyMemberIssue's type grid: an integer catId, a name, and a checked flag
 * that showTypes carries across redraws.
 */
package cn.beldeza.main.my;

public class ServiesCat {

	private int catId;
	private String name;
	private boolean checked;

	public int getCatId() {
		return catId;
	}
	public void setCatId(int catId) {
		this.catId = catId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
