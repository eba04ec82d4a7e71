/*
 * Exercises the promotion page that the main activity opens for code 19. It covers the referral
 * counts fetched from the stub server, the promotion link, the QR image cached in TablePhoto and
 * the share menu. The first test registers a referrer with two direct referrals and one
 * second-level referral, then checks the text the page builds from the server's answer. The second
 * test removes the network and checks that the page stays blank while a toast tells the user.
 */
package cn.beldeza.main.index;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldeza.AppTest;
import cn.beldeza.com.R;
import cn.beldeza.com.wbapi.WBShareActivity;
import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncomeMoneyFragmentTest extends AppTest {

	@Test
	public void promotionShowsTheCountsTheQrCodeAndTheShares() throws Exception {
		// Two users name the referrer through Pcode, and a third names one of those two. The
		// expected counts are therefore 2 registrations and 1 valid member at the first level, and
		// 1 registration at the second.
		String uid = register("推广者");
		String child = register("下线一", "Mobile", "13800000001", "MobileRz", 1, "Pcode", uid);
		register("下线二", "Pcode", uid);
		register("二级", "Pcode", child);
		APPMainActivity host = host(uid);
		host.transferMsg(19, null);
		TextView info = (TextView) host.findViewById(R.id.my_wnzq_info);
		waitUntil(() -> info.getText().length() > 0);
		// Whitespace is stripped so that line breaks in the layout text don't matter, and only the
		// prefix is compared.
		assertTrue(info.getText().toString().replaceAll("\\s", "").startsWith(
				"我的推广统计注册:2人，有效会员：1人，升级VIP：0人，已结算：0人下级推广统计注册:1人，有效会员：0人，"));
		String link = "http://www.promo-host.example/app/promote.php?p=" + uid;
		assertEquals(link, ((TextView) host.findViewById(R.id.my_wnzq_info2)).getText().toString());

		// The QR image is looked up by the request URL the page built, which embeds the promotion
		// link and a size of 8.
		Cursor row = TablePhoto.getInstance().qurey(
				"url = 'http://www.promo-host.example/app/qrcode.php?url=" + link + "&size=8'");
		// requery refreshes the cursor on every poll, so the wait ends once the downloaded image
		// has been stored.
		waitUntil(() -> row.requery() && row.moveToFirst());
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(row.getBlob(row.getColumnIndex("img"))));
		int[] pixels = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
		// Decoding the stored PNG with ZXing proves the image encodes exactly the promotion link,
		// not merely that some image arrived.
		assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)))).getText());
		ImageView qr = (ImageView) host.findViewById(R.id.my_wnzq_imageView1);
		// Equal widths show that the ImageView displays the same bitmap that was stored.
		waitUntil(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == png.getWidth());

		host.findViewById(R.id.my_wnzq_search).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		// The share menu has four entries. Position 2 cancels, 3 starts the Weibo share and 0
		// takes the WeChat path.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		assertEquals("取消操作", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// A choice dismisses the dialog, so the menu is reopened before each further choice while
		// the same list view is reused.
		host.findViewById(R.id.my_wnzq_search).performClick();
		list.performItemClick(null, 3, 3);
		Intent weibo = shadowOf(host).getNextStartedActivity();
		// The shared link uses a different host from the displayed one but keeps the same path and
		// uid.
		assertEquals("http://www.share.example/app/promote.php?p=" + uid, weibo.getStringExtra("url"));
		// Without a Weibo client installed, the share activity shows a toast and finishes itself.
		WBShareActivity share = Robolectric.buildActivity(WBShareActivity.class, weibo).setup().get();
		assertEquals("安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		host.findViewById(R.id.my_wnzq_search).performClick();
		list.performItemClick(null, 0, 0);
		// The WeChat choice only records a preference here and starts no activity.
		assertTrue(SharePreferenceUtil.getBoolean(host, "wechatShare", false));
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void withoutANetworkTheCountsStayEmptyAndTheUserIsTold() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		APPMainActivity host = Robolectric.buildActivity(APPMainActivity.class).setup().get();
		host.transferMsg(19, null);
		waitUntil(() -> "没有网络，请选择网络...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) host.findViewById(R.id.my_wnzq_info)).getText().toString());
	}
}
