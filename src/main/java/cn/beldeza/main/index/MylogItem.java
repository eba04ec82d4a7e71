/*
 * Holds one diary row as MyLogFragment fills it: the id, the title kept as name, the content, the
 * add time kept as time, and the category name kept as type.
 */
package cn.beldeza.main.index;

public class MylogItem {

	private int id;
	private String name;
	private String content;
	private String time;
	private String type;

	public MylogItem(int id, String name, String content, String time, String type) {
		this.id = id;
		this.name = name;
		this.content = content;
		this.time = time;
		this.type = type;
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	public String getTime() {
		return time;
	}
	public String getType() {
		return type;
	}
}
