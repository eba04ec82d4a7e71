/*
 * Base for tests of the user's own pages: a subclass signs a user in through the inherited
 * register and host helpers, then drives APPMainActivity by page codes and bundles. The host field
 * holds the activity that the latest signIn, open or recreated call produced, and list reads pages
 * through it, so one of those calls must come first. child and list poll with waitUntil because a
 * page's fragment, its view and its adapter's items may not be there right away, and they return
 * once the view or the single item shows.
 */
package cn.beldeza.main.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.beldeza.AppTest;
import cn.beldeza.main.APPMainActivity;
import cn.jallerio.data.SharePreferenceUtil;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.AppServer;

/** The user's own pages: users the server holds, one of them signed in with the host open. */
public abstract class SignedIn extends AppTest {
	/**
	 * Set by signIn, open and recreated; list reads it, so it stays null until one of those has
	 * run.
	 */
	protected APPMainActivity host;

	/** The user name registered, signed in and the host started; returns the server's record of the user. */
	protected Map<String, Object> signIn(String name) throws Exception {
		host = host(register(name));
		return AppServer.user(name);
	}

	/** The host signed in as uid, showing the page of that code. */
	protected APPMainActivity open(String uid, int code, Bundle data) {
		host = host(uid);
		host.transferMsg(code, data);
		return host;
	}

	/**
	 * The host signed in as uid, showing the page of that code with the views of ids tapped, after the system
	 * re-created it (as on a rotation).
	 */
	protected APPMainActivity recreated(String uid, int code, Bundle data, int... taps) {
		// Written before buildActivity, so the activity is already signed in as uid when setup
		// creates it.
		SharePreferenceUtil.putString(RuntimeEnvironment.getApplication(), "InsertID", uid);
		ActivityController<APPMainActivity> c = Robolectric.buildActivity(APPMainActivity.class).setup();
		c.get().transferMsg(code, data);
		for (int id : taps) {
			// A view to tap may only appear after the page change or the previous tap, so each one
			// is waited for before it is clicked.
			waitUntil(() -> c.get().findViewById(id) != null);
			c.get().findViewById(id).performClick();
		}
		// After recreate, host points at the new instance, not at the one the taps went to.
		return host = c.recreate().get();
	}

	/** A page's bundle as 我的 hands it, at that tab. */
	static Bundle at(int initPosition) {
		Bundle data = new Bundle();
		// For example, at(1) yields backfrom 3 and initPosition 1; backfrom is the same for every
		// tab.
		data.putInt("backfrom", 3);
		data.putInt("initPosition", initPosition);
		return data;
	}

	/** The view of the child page tag of the page parent, once it is there. */
	static View child(APPMainActivity host, String parent, String tag) {
		// One-slot array, so the lambda, which can only capture effectively final locals, can hand
		// the view it found back out.
		View[] view = new View[1];
		waitUntil(() -> {
			// The parent is looked up without a null check, so the parent page must already exist;
			// only the child and its view are waited for.
			Fragment f = host.getSupportFragmentManager().findFragmentByTag(parent).getChildFragmentManager()
					.findFragmentByTag(tag);
			view[0] = f == null ? null : f.getView();
			return view[0] != null;
		});
		return view[0];
	}

	/** The list of the child page tag of the page parent, once it holds one item. */
	protected ListAdapter list(String parent, String tag) {
		ListAdapter adapter = ((GridView) child(host, parent, tag)).getAdapter();
		// Returns only once the adapter reports exactly one item.
		waitUntil(() -> adapter.getCount() == 1);
		return adapter;
	}

	/**
	 * Throws ClassCastException if the view of id is not a TextView.
	 */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
