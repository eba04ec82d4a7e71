/*
 * Checks the gifts page opened by message 5 with its two child tabs, MySendGift2 for sent gifts
 * and MySendGift for received ones. The server is seeded with a gift each way. The first test
 * sends a gift notice, reads the received list, opens a gift's details and then switches tabs. The
 * second test rebuilds the activity and checks which tab returns. tabs renders the child fragment
 * state for comparison.
 */
package cn.beldeza.main.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import cn.beldeza.com.R;
import cn.beldeza.main.index.GrifBean;

import org.junit.Test;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyGiftTest extends SignedIn {

	/** The tags of 我的礼物's tab pages in the order added, the shown one marked with +. */
	private String tabs() {
		StringBuilder b = new StringBuilder();
		for (Fragment f : host.getSupportFragmentManager().findFragmentByTag("MyGift").getChildFragmentManager()
				.getFragments())
			if (f != null)
				b.append(f.getTag()).append(f.isHidden() ? " " : "+ ");
		// trim removes the last separator, giving strings such as "MySendGift2 MySendGift+".
		return b.toString().trim();
	}

	@Test
	public void noticeOpensReceivedGiftsAndTheOtherTabTheSentOnesAndDetailsAskGiftView() throws Exception {
		String me = register("甲"), other = register("乙");
		// Both users get 100 so that each GiftSend can be paid. Gift 1 goes from me to other and
		// gift 2 comes back, so the received list shows gift 2 and the sent list shows gift 1.
		AppServer.setMoney(Integer.parseInt(me), 100);
		AppServer.setMoney(Integer.parseInt(other), 100);
		api("Ac", "GiftSend", "Uid", me, "ToUid", other, "GiftId", "1");
		api("Ac", "GiftSend", "Uid", other, "ToUid", me, "GiftId", "2");
		Bundle notice = new Bundle();
		notice.putInt("backfrom", 4);
		notice.putInt("initPosition", 1);
		open(me, 5, at(0));
		list("MyGift", "MySendGift2");
		// a gift notice while 我的礼物 is open on the sent tab
		host.transferMsg(5, notice);

		ListAdapter received = list("MyGift", "MySendGift");
		// The notice carries initPosition 1, which brings the received tab up. That tab is added
		// after the sent one, so it comes second.
		assertEquals("MySendGift2 MySendGift+", tabs());
		GrifBean gift = (GrifBean) received.getItem(0);
		assertEquals("巧克力", gift.getName());
		assertEquals("来自：乙", gift.getToName());
		assertEquals("未查看", gift.getStatus());
		// Opening the details reports the gift as viewed. The adapter item's status changes, and
		// so does IsView on the second server gift record, which is the one sent to me.
		assertTrue(dialog(received.getView(0, null, null).findViewById(R.id.my_gift_item_details)).contains("已查看"));
		assertEquals("已查看", ((GrifBean) received.getItem(0)).getStatus());
		assertEquals(1, AppServer.gifts.get(1).get("IsView"));

		// Switching tabs shows the sent list, whose item carries the receiver's name and uid.
		host.findViewById(R.id.my_gift_tab1_send).performClick();
		waitUntil(() -> true);
		assertEquals("MySendGift2+ MySendGift", tabs());
		gift = (GrifBean) list("MyGift", "MySendGift2").getItem(0);
		assertEquals("玫瑰", gift.getName());
		assertEquals("送给：乙", gift.getToName());
		assertEquals(other, gift.getToUid());
	}

	@Test
	public void comesBackOnItsTabAfterTheSystemRecreatesIt() throws Exception {
		// The send tab is tapped before the re-creation, yet the page returns with MySendGift
		// shown. Its my_attention_back button then leads to MyFragment.
		recreated(register("甲"), 5, at(1), R.id.my_gift_tab1_send);
		shown(host, "MyGift");
		waitUntil(() -> true);
		assertEquals("MySendGift+ MySendGift2", tabs());
		host.findViewById(R.id.my_attention_back).performClick();
		shown(host, "MyFragment");
	}
}
