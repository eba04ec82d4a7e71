/*
 * Mutable holder for a service category, with a string id, a name and a checked flag.
 */
package cn.beldeza.main.my;

public class ServicesCatsBean {

	private String id;
	private String name;
	private boolean checked;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
