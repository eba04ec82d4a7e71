/*
 * Checks the notices page opened by message 4. A follow and a gift each add one server notice. The
 * test expects an unread notice to refuse deletion and to become read once its details are opened,
 * after which it can be deleted. The remaining gift notice opens the gifts page.
 */
package cn.beldeza.main.my;

import android.os.Bundle;
import android.widget.ListView;

import cn.beldeza.com.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;

public class MyMailTest extends SignedIn {

	@Test
	public void noticesShowReadOnDetailsAndOnlyReadOnesDelete() throws Exception {
		Map<String, Object> me = signIn("收信人");
		String fan = register("关注者");
		api("Ac", "AttentionAdd", "Uid", fan, "ToUid", me.get("Uid"));
		AppServer.setMoney(Integer.parseInt(fan), 10);
		// The follow and the gift each create one notice, so the list shows two rows, with the
		// follow notice in row 1.
		api("Ac", "GiftSend", "Uid", fan, "ToUid", me.get("Uid"), "GiftId", 1);
		host.transferMsg(4, new Bundle());
		ListView list = ((MyMail) shown(host, "MyMail")).getView().findViewById(R.id.my_mail_list);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("关注者 关注了您", text(list.getChildAt(1), R.id.notice_content));
		assertEquals("未读", text(list.getChildAt(1), R.id.notice_status));

		// The unread notice is refused with a toast, and both notices remain on the server.
		list.getChildAt(1).findViewById(R.id.notice_del).performClick();
		assertEquals("未读消息不可删除", ShadowToast.getTextOfLatestToast());
		assertEquals(2, AppServer.notices.size());

		// Opening the details flips the status to read, and only then does delete remove the
		// notice on the server and in the list.
		list.getChildAt(1).findViewById(R.id.notice_details).performClick();
		waitUntil(() -> "已读".equals(text(list.getChildAt(1), R.id.notice_status)));
		list.getChildAt(1).findViewById(R.id.notice_del).performClick();
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals(1, AppServer.notices.size());

		// The gift notice opens MyGift and is marked with ReadFlag 1 on the server.
		list.getChildAt(0).findViewById(R.id.notice_details).performClick();
		shown(host, "MyGift");
		waitUntil(() -> AppServer.notices.get(0).get("ReadFlag").equals(1));
	}
}
