/*
 * Checks the follow page opened by message 11. Its first tab lists the users the signed-in user
 * follows, and its second tab lists those who follow them; both rest on follow rows made through
 * the stub server's AttentionAdd call. The first test also likes an entry and opens it. The second
 * test rebuilds the page after an activity re-creation and checks which tab is visible.
 */
package cn.beldeza.main.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import cn.beldeza.com.R;
import cn.beldeza.main.GridItem;
import cn.jallerio.data.TableAttention;
import cn.jallerio.data.TablerUserList;

import org.junit.Test;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyAttentionTest extends SignedIn {

	@Test
	public void tabsListFollowedAndFollowersWhoCanBeLikedAndOpened() throws Exception {
		String me = register("甲"), followed = register("乙"), follower = register("丙");
		// me follows followed and follower follows me, which gives exactly one row for each tab.
		api("Ac", "AttentionAdd", "Uid", me, "ToUid", followed);
		api("Ac", "AttentionAdd", "Uid", follower, "ToUid", me);
		open(me, 11, new Bundle());

		ListAdapter mine = list("MyAttention", "MyAttentionFragment");
		assertEquals(followed, ((GridItem) mine.getItem(0)).getUid());
		assertEquals("乙", ((GridItem) mine.getItem(0)).getName());
		View item = mine.getView(0, null, null);
		// One like touches three places: the adapter item's hits becomes "1", the server record's
		// Hits becomes 1 and the local TablerUserList row's isHits becomes "2".
		item.findViewById(R.id.info_hits_img).performClick();
		waitUntil(() -> "1".equals(((GridItem) mine.getItem(0)).getHits()));
		assertEquals(1, AppServer.users.get(Integer.parseInt(followed)).get("Hits"));
		assertEquals("2", first(TablerUserList.getInstance().qureyUid(followed), "isHits"));
		item.findViewById(R.id.info_name).performClick();
		assertEquals(followed, host.getSupportFragmentManager().findFragmentByTag("IndexDetails").getArguments().getString("uid"));

		// The page is opened again here because tapping the name moved the host to IndexDetails.
		host.transferMsg(11, new Bundle());
		host.findViewById(R.id.my_attention_tab2).performClick();
		assertEquals(follower, ((GridItem) list("MyAttention", "MyAttentionFragment2").getItem(0)).getUid());
		// Followers are also stored in the local attention table under type '2'.
		assertEquals(follower, first(TableAttention.getInstance().qurey("type = '2'"), "Uid"));
	}

	@Test
	public void listsAfterTheSystemRecreatesIt() throws Exception {
		String me = register("甲"), followed = register("乙");
		api("Ac", "AttentionAdd", "Uid", me, "ToUid", followed);
		// The second tab is tapped before the re-creation, yet the rebuilt page still opens on
		// MyAttention's first tab.
		recreated(me, 11, new Bundle(), R.id.my_attention_tab2);
		shown(host, "MyAttention");
		assertEquals(followed, ((GridItem) list("MyAttention", "MyAttentionFragment").getItem(0)).getUid());
		// the other tab, shown before the re-creation, is hidden under the one the page opens on
		assertTrue(host.getSupportFragmentManager().findFragmentByTag("MyAttention").getChildFragmentManager()
				.findFragmentByTag("MyAttentionFragment2").isHidden());
	}
}
