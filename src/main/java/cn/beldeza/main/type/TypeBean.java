/*
 * Plain holder for one grid cell: display name, string type id and icon drawable resource id, plus
 * a second int resource field. Type.initGridViewData fills it, and the Type adapter reads it.
 */
package cn.beldeza.main.type;

public class TypeBean {
	
	private String name;
	private String typeId;
	private int typeImg;
	private int typebgImg;
    
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public int getTypeImg() {
		return typeImg;
	}
	public void setTypeImg(int typeImg) {
		this.typeImg = typeImg;
	}
	public int getTypebgImg() {
		return typebgImg;
	}
	public void setTypebgImg(int typebgImg) {
		this.typebgImg = typebgImg;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	

}
