/*
 * Tests the details page reached by tapping a user's picture on the home grid. It covers the
 * profile text built from registered fields, the full-size photo page, likes, the report form and
 * recreation of the activity. openBobFromHome registers the viewer and a second user with a saved
 * monolog and an uploaded 4×4 PNG, opens home as the viewer and taps the first card. grid comes
 * from IndexFragmentTest, and shown, dialog and confirm are inherited from AppTest.
 */
package cn.beldeza.main.index;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;
import cn.beldeza.main.APPMainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Year;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static cn.beldeza.main.index.IndexFragmentTest.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class IndexDetailsTest extends AppTest {

	private APPMainActivity a;
	private String bob;

	@Before
	public void openBobFromHome() throws Exception {
		String me = register("me");
		bob = register("bob", "Sex", "1", "Year", "1990", "Province", "9", "City", "10", "Jobs", "3");
		api("Ac", "Profile", "ProfileAc", "saveprofile", "Uid", bob, "MonoLog", "你好");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		api("Ac", "UserImgUpload", "Uid", bob, "ImgData", Base64.getEncoder().encodeToString(png.toByteArray()));
		a = host(me);
		// Both users must be on the grid before the tap, and since home lists the latest
		// registration first, card 0 is the second user.
		waitUntil(() -> grid(a).getChildCount() == 2);
		grid(a).getChildAt(0).findViewById(R.id.info_img).performClick();
		shown(a, "IndexDetails");
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowTheUserPictureAndGoBack() {
		waitUntil(() -> text(R.id.index_details_monolog).equals("个性签名：你好"));
		assertEquals("bob", text(R.id.index_details_name));
		// The age is computed from the current year, so the expected text is computed the same way
		// from 1990.
		assertEquals("男 " + (Year.now().getValue() - 1990) + "岁", text(R.id.index_details_info));
		// Province 9 with city 10, and Jobs 3, are shown as names rather than ids.
		assertEquals("城市：广州", text(R.id.index_details_city));
		assertEquals("职业：医生", text(R.id.index_details_jobs));

		a.findViewById(R.id.index_details_img).performClick();
		waitUntil(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhotoFragment));
		Fragment photo = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PhotoFragment)
				.findFirst().get();
		// The photo page receives the server's stored image path joined to the site root.
		assertEquals("http://www.datingapp.example/" + AppServer.user("bob").get("UserImg"),
				photo.getArguments().getString("url"));
		a.findViewById(R.id.photo_show_back).performClick();
		waitUntil(() -> !photo.isAdded());

		ImageView img = a.findViewById(R.id.index_details_img);
		waitUntil(() -> img.getDrawable() != null);
		a.findViewById(R.id.index_details_back).performClick();
		shown(a, "IndexFragment");
		assertEquals(2, grid(a).getAdapter().getCount());
		// me has no picture: the details page must not keep bob's
		grid(a).getChildAt(1).findViewById(R.id.info_img).performClick();
		waitUntil(() -> text(R.id.index_details_name).equals("me"));
		// The same ImageView is reused for the next user, so it must be cleared when that user has
		// no picture.
		assertNull(img.getDrawable());
	}

	@Test
	public void aLikeOnTheDetailsPageShowsOnTheHomeCard() {
		waitUntil(() -> text(R.id.index_details_monolog).equals("个性签名：你好"));
		// A like made on the details page must reach the home card's item, so the card shows 1
		// once home is visible again.
		a.findViewById(R.id.index_details_hits_img).performClick();
		waitUntil(() -> text(R.id.index_details_hits).equals("1"));
		a.findViewById(R.id.index_details_back).performClick();
		shown(a, "IndexFragment");
		waitUntil(() -> true);
		assertEquals("1", ((TextView) grid(a).getChildAt(0).findViewById(R.id.info_hits)).getText().toString());
	}

	@Test
	public void reportIsCheckedThenStoredByTheServer() {
		a.findViewById(R.id.index_details_report).performClick();
		waitUntil(() -> a.findViewById(R.id.index_details_report__issue5) != null);
		EditText content = (EditText) a.findViewById(R.id.index_details_report__explain);
		EditText tel = (EditText) a.findViewById(R.id.index_details_report_explain1);
		EditText mail = (EditText) a.findViewById(R.id.index_details_report__explain4);
		// Each row holds content, phone and mail, with one invalid field, plus the toast expected
		// for it.
		String[][] steps = { { "", "13800138000", "a@b.cn", "举报内容不可为空" }, { "骚扰", "123", "a@b.cn", "电话格式不正确" },
				{ "骚扰", "13800138000", "ab.cn", "邮箱格式不正确" } };
		for (String[] s : steps) {
			content.setText(s[0]);
			tel.setText(s[1]);
			mail.setText(s[2]);
			a.findViewById(R.id.index_details_report__issue5).performClick();
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the three refused forms may reach the stub server.
		assertTrue(AppServer.reports.isEmpty());
		mail.setText("a@b.cn");
		// Choosing the second issue type is what sends TsType 2.
		a.findViewById(R.id.index_details_report_issuesex_2).performClick();
		dialog(a.findViewById(R.id.index_details_report__issue5));
		Map<String, Object> r = AppServer.reports.get(0);
		// ToUid is compared as an Integer because the server's report map holds it as one.
		assertEquals(Integer.valueOf(bob), r.get("ToUid"));
		assertEquals("2", r.get("TsType"));
		assertEquals("骚扰", r.get("Content"));
		confirm();
		// Confirming the result closes the form and leaves the details page showing.
		waitUntil(() -> a.findViewById(R.id.index_details_report__issue5) == null);
		shown(a, "IndexDetails");

		// a report whose answer comes after the page is left
		a.findViewById(R.id.index_details_report).performClick();
		waitUntil(() -> a.findViewById(R.id.index_details_report__issue5) != null);
		((EditText) a.findViewById(R.id.index_details_report__explain)).setText("骚扰");
		((EditText) a.findViewById(R.id.index_details_report_explain1)).setText("13800138000");
		((EditText) a.findViewById(R.id.index_details_report__explain4)).setText("a@b.cn");
		a.findViewById(R.id.index_details_report__issue5).performClick();
		a.findViewById(R.id.index_details_report__back).performClick();
		// Leaving the form before the reply must not cancel the request. The second report still
		// arrives, its result is logged, and the details page stays shown.
		waitUntil(() -> ShadowLog.getLogsForTag("举报结果").size() == 2);
		assertEquals(2, AppServer.reports.size());
		shown(a, "IndexDetails");
	}

	@Test
	public void theReportAndPhotoPagesComeBackWhenTheActivityIsRecreated() {
		ActivityController<APPMainActivity> c = Robolectric.buildActivity(APPMainActivity.class).setup();
		waitUntil(() -> grid(c.get()).getChildCount() == 2);
		grid(c.get()).getChildAt(0).findViewById(R.id.info_img).performClick();
		// Each pair is the button that opens a page and that page's back button. The page must
		// survive recreate, and its back button must still lead to the details page.
		for (int[] page : new int[][] { { R.id.index_details_report, R.id.index_details_report__back },
				{ R.id.index_details_img, R.id.photo_show_back } }) {
			// The picture must have loaded first, because the photo page is opened by tapping it.
			waitUntil(() -> ((ImageView) c.get().findViewById(R.id.index_details_img)).getDrawable() != null);
			c.get().findViewById(page[0]).performClick();
			waitUntil(() -> c.get().findViewById(page[1]) != null);
			c.recreate();
			waitUntil(() -> c.get().findViewById(page[1]) != null);
			c.get().findViewById(page[1]).performClick();
			waitUntil(() -> c.get().findViewById(page[1]) == null);
			shown(c.get(), "IndexDetails");
		}
	}
}
