package cn.beldeza.main;

public class GridItem {

	private String uid;
	private String name;
	private String address;
	private String jobs;
	private String hits;
	private String distance;
	private String url;
	private int rating;
	private int type;

	public GridItem(String uid, String name, String address, String jobs, String hits, String distance, String url,
			int rating, int type) {
		this.uid = uid;
		this.name = name;
		this.address = address;
		this.jobs = jobs;
		this.hits = hits;
		this.distance = distance;
		this.url = url;
		this.rating = rating;
		this.type = type;
	}

	public String getUid() {
		return uid;
	}
	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
	public String getJobs() {
		return jobs;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	public String getDistance() {
		return distance;
	}
	public String getUrl() {
		return url;
	}
	public int getRating() {
		return rating;
	}
	public int getType() {
		return type;
	}
}
