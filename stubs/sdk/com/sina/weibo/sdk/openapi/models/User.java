// Stands in for the Weibo SDK's User model; does no network work.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String screen_name;
	public String gender;
	public String location;
	public String profile_image_url;
	public String avatar_hd;
	public String avatar_large;
	public String profile_url;
	public String url;

	/** Null when the text is not a JSON object with an "idstr". */
	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (object.isNull("idstr")) {
				return null;
			}
			User user = new User();
			user.screen_name = object.optString("screen_name", null);
			user.gender = object.optString("gender", null);
			user.location = object.optString("location", null);
			user.profile_image_url = object.optString("profile_image_url", null);
			user.avatar_hd = object.optString("avatar_hd", null);
			user.avatar_large = object.optString("avatar_large", null);
			user.profile_url = object.optString("profile_url", null);
			user.url = object.optString("url", null);
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
