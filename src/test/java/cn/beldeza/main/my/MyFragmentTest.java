/*
 * Checks the personal header page opened by message 3 and the rows beneath it. The test fills the
 * signed-in user's server record, stores a small PNG under the UserImg path in AppServer.files and
 * adds one follower. It then expects the name, sex, age, place and counts to show, and the head
 * image to load as a bitmap. Each row must show its own page, and a tap on the head must start
 * TakepicActivity.
 */
package cn.beldeza.main.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldeza.com.R;
import cn.beldeza.takepictrue.TakepicActivity;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends SignedIn {

	@Test
	public void headerShowsOwnRecordAndEachRowOpensItsPage() throws Exception {
		Map<String, Object> me = signIn("小明");
		// As the assertions below show, Sex 1 reads 男, ProvinceId 9 with CityId 11 reads 广东 深圳,
		// and Hits 7 becomes the 人气 count.
		me.putAll(Map.of("Sex", 1, "Year", 2000, "ProvinceId", 9, "CityId", 11, "Hits", 7, "UserImg", "upload/me.png"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real encoded PNG is stored so that the head image can decode into a BitmapDrawable.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AppServer.files.put("upload/me.png", png.toByteArray());
		api("Ac", "AttentionAdd", "Uid", register("粉丝"), "ToUid", me.get("Uid"));
		host.transferMsg(3, null);
		View my = ((MyFragment) shown(host, "MyFragment")).getView();
		TextView details = my.findViewById(R.id.my_sex_age_address);
		waitUntil(() -> details.getText().toString().contains("深圳"));
		ImageView head = my.findViewById(R.id.my_head);
		waitUntil(() -> head.getDrawable() instanceof BitmapDrawable);
		assertEquals("小明", text(my, R.id.my_name));
		// The age comes from the current year, so with Year 2000 it is this year minus 2000; the
		// follower added above gives 粉丝(1).
		assertEquals("男 " + (Calendar.getInstance().get(Calendar.YEAR) - 2000) + "岁  广东 深圳", details.getText().toString());
		assertEquals("人气(7)\t粉丝(1)\t关注(0)", text(my, R.id.my_moods));

		Object[][] rows = { { R.id.my_ll_info, "MyInfo" }, { R.id.my_ll_vip, "MyVIP" }, { R.id.my_ll_member, "MyMember" },
				{ R.id.my_ll_user, "MyUser" }, { R.id.my_ll_mail, "MyMail" }, { R.id.my_ll_gift, "MyGift" },
				{ R.id.my_ll_attention, "MyAttention" }, { R.id.my_ll_photo, "MyPhotoFragment" },
				{ R.id.my_ll_auth, "MyAuth" }, { R.id.my_ll_log, "MyLogFragment" }, { R.id.my_ll_setting, "MyFragment" } };
		// The header is passed message 3 again before every tap, so each row starts from the same
		// page. The setting row expects MyFragment itself to be shown.
		for (Object[] row : rows) {
			host.transferMsg(3, null);
			my.findViewById((Integer) row[0]).performClick();
			shown(host, (String) row[1]);
		}

		host.transferMsg(3, null);
		my.findViewById(R.id.my_head).performClick();
		Intent pick = shadowOf(host).getNextStartedActivity();
		assertEquals(TakepicActivity.class.getName(), pick.getComponent().getClassName());
		// The started intent must name TakepicActivity and carry from = 3.
		assertEquals(3, pick.getIntExtra("from", 0));
	}
}
