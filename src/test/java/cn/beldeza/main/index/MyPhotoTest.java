/*
 * Tests the user's photo pages reached through page code 13. It covers the grid of uploads, the
 * upload and avatar tabs, the single-photo page with its time, visibility, picture, delete and
 * full-size view, and recreation. open registers a user, uploads the requested number of 4×4 PNGs
 * through the API and opens the page. list waits for the child grid and its count, item taps a
 * cell and returns the photo page, and setOpen submits a visibility change.
 */
package cn.beldeza.main.index;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldeza.com.R;
import cn.beldeza.main.my.MyPhotoItemFragment;
import cn.beldeza.main.my.SignedIn;
import cn.beldeza.takepictrue.TakepicActivity;
import cn.beldeza.takepictrue.UploadPhotoActivity;
import cn.jallerio.data.TablePhoto;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPhotoTest extends SignedIn {

	private String me;

	private GridView open(int photos) throws Exception {
		me = register("甲");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A tiny generated PNG is enough for an upload, and the same encoded data is sent for
		// every photo.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
		String png = Base64.getEncoder().encodeToString(out.toByteArray());
		for (int i = 0; i < photos; i++) {
			api("Ac", "PhotoUpload", "Uid", me, "ImgData", png);
		}
		open(me, 13, new Bundle());
		return list(photos);
	}

	private GridView list(int count) {
		Fragment page = host.getSupportFragmentManager().findFragmentByTag("MyPhotoFragment");
		// The grid lives in a child fragment placed in my_photoslist_layout that is attached after
		// the page, hence the wait.
		waitUntil(() -> page.getChildFragmentManager().findFragmentById(R.id.my_photoslist_layout) != null);
		GridView grid = (GridView) page.getChildFragmentManager().findFragmentById(R.id.my_photoslist_layout).getView();
		waitUntil(() -> grid.getAdapter().getCount() == count);
		return grid;
	}

	private MyPhotoItemFragment item(GridView grid, int position) {
		grid.performItemClick(null, position, position);
		return (MyPhotoItemFragment) host.getSupportFragmentManager().findFragmentByTag("MyPhotoItemFragment");
	}

	private String shown(int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	private void setOpen(int id, int isOpen) {
		dialog(host.findViewById(id));
		// Only the first server photo is checked, so setOpen suits tests that upload one photo.
		assertEquals(isOpen, AppServer.photos.get(0).get("IsOpen"));
		// The result dialog is captured before confirm so the wait can see that very dialog close.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		confirm();
		waitUntil(() -> !dialog.isShowing());
	}

	@Test
	public void listsPhotosTabsStartUploadAndHeadAndAPhotoShowsItsPictureTwiceAndOpensIt() throws Exception {
		GridView grid = open(2);
		// Grid position 0 is the newer upload, server index 1, and each item carries its photo id
		// as a string in its Bundle.
		assertEquals(AppServer.photos.get(1).get("ID") + "", ((Bundle) grid.getAdapter().getItem(0)).getString("photoId"));

		host.findViewById(R.id.myphoto_tab_radio_uploading).performClick();
		Intent upload = shadowOf(host).getNextStartedActivity();
		assertEquals(UploadPhotoActivity.class.getName(), upload.getComponent().getClassName());
		// The upload activity is started with from 13 and the avatar picker with from 3.
		assertEquals(13, upload.getIntExtra("from", 0));
		host.findViewById(R.id.myphoto_tab_radio_head).performClick();
		Intent head = shadowOf(host).getNextStartedActivity();
		assertEquals(TakepicActivity.class.getName(), head.getComponent().getClassName());
		assertEquals(3, head.getIntExtra("from", 0));

		// Cell 1 is the older photo, server index 0, so its upload time and public tag are
		// expected.
		item(grid, 1);
		assertEquals(AppServer.photos.get(0).get("UploadTime"), shown(R.id.myphoto_item_time));
		assertEquals("公开", shown(R.id.myphoto_item_isopen_show_tag));
		ImageView img = host.findViewById(R.id.myphoto_item_img);
		waitUntil(() -> img.isShown() && img.getDrawable() != null);
		host.findViewById(R.id.myphoto_item_back).performClick();
		// Clearing the picture by hand makes the second opening prove that it set a drawable
		// itself.
		img.setImageDrawable(null);
		item(grid, 1);
		// the second opening shows the copy cached in img/ at once
		assertTrue(img.isShown() && img.getDrawable() != null);
		// Tapping the picture puts the full-size PhotoFragment on the back stack.
		img.performClick();
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals(1, host.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(host.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhotoFragment));
	}

	@Test
	public void aRecreatedPageShowsOneList() throws Exception {
		open(1);
		recreated(me, 13, new Bundle());
		list(1);
		// After recreation the list layout must hold a single grid, not a restored one plus a new
		// one.
		assertEquals(1, ((ViewGroup) host.findViewById(R.id.my_photoslist_layout)).getChildCount());
	}

	@Test
	public void aDeletedPhotoLeavesTheListAndTheTable() throws Exception {
		GridView grid = open(2);
		String id = ((Bundle) grid.getAdapter().getItem(0)).getString("photoId");
		// Each listed photo has one TablePhoto row keyed by list_id, and deleting the photo must
		// remove that row.
		assertEquals(1, count(TablePhoto.getInstance().qurey("list_id = " + id)));
		item(grid, 0);
		host.findViewById(R.id.myphoto_item_del).performClick();
		confirm();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, AppServer.photos.size());
		// After the delete, the photo list is shown again and reloads with one item.
		assertFalse(host.getSupportFragmentManager().findFragmentByTag("MyPhotoFragment").isHidden());
		list(1);
		assertEquals(0, count(TablePhoto.getInstance().qurey("list_id = " + id)));
	}

	@Test
	public void aPrivatePhotoStaysPrivateAfterAReload() throws Exception {
		GridView grid = open(1);
		item(grid, 0);
		setOpen(R.id.myphoto_item_isopen_no, 0);
		assertEquals("仅自己可见", shown(R.id.myphoto_item_isopen_show_tag));
		host.findViewById(R.id.myphoto_item_back).performClick();
		// Back on the list, the item's isPublic follows the change, and the cached row stores
		// IsOpen as 0.
		waitUntil(() -> !((Bundle) grid.getAdapter().getItem(0)).getBoolean("isPublic"));
		assertEquals("0", first(TablePhoto.getInstance().qurey("list_id = " + AppServer.photos.get(0).get("ID")), "IsOpen"));
		item(grid, 0);
		assertEquals("仅自己可见", shown(R.id.myphoto_item_isopen_show_tag));
		setOpen(R.id.myphoto_item_isopen_yes, 1);
		assertEquals("公开", shown(R.id.myphoto_item_isopen_show_tag));
	}
}
