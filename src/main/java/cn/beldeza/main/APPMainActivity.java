/*
 * Pages call transferMsg with a code and a bundle. create builds a fresh fragment for that code,
 * and its class's simple name becomes the tag. When a page with that tag already exists, it is
 * reused and refreshed instead of the new one. Every page in main_frame is hidden before the
 * chosen one is shown, so pages keep their state between visits. An IndexAddress page reports the
 * picked city through onSetAddress, which passes it on to the Type and IndexFragment pages if they
 * exist.
 */
package cn.beldeza.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.beldeza.com.R;
import cn.beldeza.main.index.IncomeMoneyFragment;
import cn.beldeza.main.index.IndexAddress;
import cn.beldeza.main.index.IndexDetails;
import cn.beldeza.main.index.IndexFragment;
import cn.beldeza.main.index.MyLogFragment;
import cn.beldeza.main.index.MyPhotoFragment;
import cn.beldeza.main.index.SearchWhere;
import cn.beldeza.main.my.AddLogFragment;
import cn.beldeza.main.my.MyAttention;
import cn.beldeza.main.my.MyAuth;
import cn.beldeza.main.my.MyFragment;
import cn.beldeza.main.my.MyGift;
import cn.beldeza.main.my.MyInfo;
import cn.beldeza.main.my.MyInfoSetting;
import cn.beldeza.main.my.MyMail;
import cn.beldeza.main.my.MyMember;
import cn.beldeza.main.my.MyPhotoItemFragment;
import cn.beldeza.main.my.MyUser;
import cn.beldeza.main.my.MyVIP;
import cn.beldeza.main.my.ReadLogFragment;
import cn.beldeza.main.type.Type;
import cn.beldeza.net.RequestRunnable;
import cn.zalrinia.com.IBtnCallListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The host: one page at a time in main_frame, chosen by the codes that the pages send.
 */
public class APPMainActivity extends FragmentActivity implements IBtnCallListener, IndexAddress.SetAddress {

	/**
	 * Set in onCreate. create passes it on to several pages.
	 */
	private FragmentManager fm;

	/**
	 * Asks the server for the user's own record; the reply comes to handler as what, under request_result.
	 */
	public static void refreshUidData(Context context, Handler handler, String uid, int what) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Ac", "UserInfo"));
		params.add(new BasicNameValuePair("Uid", uid));
		new Thread(new RequestRunnable(context, handler, what, "http://api.example/app/api.php", params)).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fm = getSupportFragmentManager();
		View.OnClickListener tabs = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index tab maps to 1, the type tab to 0, and any other view (the my tab) to
				// 3.
				transferMsg(v.getId() == R.id.main_tab_index ? 1 : v.getId() == R.id.main_tab_type ? 0 : 3, null);
			}
		};
		findViewById(R.id.main_tab_index).setOnClickListener(tabs);
		findViewById(R.id.main_tab_type).setOnClickListener(tabs);
		findViewById(R.id.main_tab_my).setOnClickListener(tabs);
		// Only on a fresh start. After recreation the fragment manager brings the pages back
		// itself, and neither the service start nor the first page is repeated.
		if (savedInstanceState == null) {
			startService(new Intent(this, DownloadAPK.class));
			transferMsg(1, null);
		}
	}

	@Override
	public void transferMsg(int what, Bundle bundle) {
		// A null bundle becomes an empty one, so create and refresh can read keys without checks.
		Bundle data = bundle == null ? new Bundle() : bundle;
		// For the index codes the bundle is copied before code is added, so the caller's bundle is
		// left unchanged. For example, transferMsg(26, b) gives IndexFragment a copy of b that
		// holds code 26.
		if (what == 1 || what == 26 || what == 28) {
			data = new Bundle(data);
			data.putInt("code", what);
		}
		// A new instance is built on every call, and when an existing page is reused it serves
		// only to supply the class name. Codes 1, 26 and 28 all give the tag IndexFragment, so
		// they share one page.
		Fragment page = create(what, data);
		if (page == null) {
			return;
		}
		String tag = page.getClass().getSimpleName();
		Fragment added = fm.findFragmentByTag(tag);
		FragmentTransaction ft = fm.beginTransaction();
		// getFragments can be null before anything was added. Only fragments in main_frame are
		// hidden; those in other containers keep their state.
		for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
			if (f != null && f.getId() == R.id.main_frame) {
				ft.hide(f);
			}
		}
		// On the first visit the new page is added with the bundle as its arguments. On later
		// visits it is dropped, and the bundle goes to the existing page through refresh.
		if (added == null) {
			ft.add(R.id.main_frame, page, tag);
		} else {
			refresh(added, data);
			ft.show(added);
		}
		// commitAllowingStateLoss lets a switch go through even after the state was saved.
		// executePendingTransactions applies it at once, so a later findFragmentByTag, as in
		// onSetAddress, sees the page.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	/** The page of that code, new; null for a code with no page. */
	private Fragment create(int what, Bundle data) {
		// Codes with no case, such as 12, 16, 17, 22 to 25, 27 and 29, return null, and
		// transferMsg then does nothing.
		switch (what) {
		case 0:
			return Type.newInstance(fm, 0);
		case 1:
		case 26:
		case 28:
			return IndexFragment.newInstance(data);
		case 2:
			return SearchWhere.newInstance(data);
		case 3:
			return MyFragment.newInstance(fm, 3);
		case 4:
			return MyMail.newInstance(data);
		case 5:
			return MyGift.newInstance(fm, data);
		case 6:
			return MyInfoSetting.newInstance(data);
		case 7:
			return MyInfo.newInstance(data);
		case 8:
			return MyVIP.newInstance(fm, data);
		case 9:
			return MyMember.newInstance(data);
		case 10:
			return MyUser.newInstance(fm, data);
		case 11:
			return MyAttention.newInstance(fm, data);
		case 13:
			return MyPhotoFragment.newInstance(data);
		case 14:
			return MyAuth.newInstance(data);
		case 15:
			return MyLogFragment.newInstance(data);
		case 18:
			return IndexDetails.newInstance(data);
		case 19:
			return IncomeMoneyFragment.newInstance(fm, data);
		case 20:
			return BundPhone.newInstance(data);
		case 21:
			return MyPhotoItemFragment.newInstance(data);
		case 30:
			return IndexAddress.newInstance(fm, data);
		case 31:
			return ReadLogFragment.newInstance(data);
		case 32:
			return AddLogFragment.newInstance(data);
		default:
			return null;
		}
	}

	/** Hands the new bundle to a page already added, through the method it has for that. */
	private void refresh(Fragment page, Bundle data) {
		// Pages not listed here, such as Type, MyInfoSetting, MyVIP and MyAttention, are only
		// shown again with their old state. MyGift gets position 0 when initPosition is absent.
		if (page instanceof IndexFragment) {
			((IndexFragment) page).refreshData(data);
		} else if (page instanceof SearchWhere) {
			((SearchWhere) page).setData(data);
		} else if (page instanceof MyFragment) {
			((MyFragment) page).refreshData();
		} else if (page instanceof MyGift) {
			((MyGift) page).setShow(data.getInt("initPosition"));
		} else if (page instanceof MyMail) {
			((MyMail) page).refreshData(data);
		} else if (page instanceof MyInfo) {
			((MyInfo) page).refreshMyInfo();
		} else if (page instanceof MyMember) {
			((MyMember) page).refreshData(data);
		} else if (page instanceof MyUser) {
			((MyUser) page).refreshData(data);
		} else if (page instanceof MyPhotoFragment) {
			((MyPhotoFragment) page).refresh_F(data);
		} else if (page instanceof MyAuth) {
			((MyAuth) page).refreshPhoneUI();
		} else if (page instanceof MyLogFragment) {
			((MyLogFragment) page).refreshData();
		} else if (page instanceof IndexDetails) {
			((IndexDetails) page).refreshData(data);
		} else if (page instanceof IncomeMoneyFragment) {
			((IncomeMoneyFragment) page).refreshData(data);
		} else if (page instanceof BundPhone) {
			((BundPhone) page).refreshData(data);
		} else if (page instanceof MyPhotoItemFragment) {
			((MyPhotoItemFragment) page).refreshData(data);
		} else if (page instanceof IndexAddress) {
			((IndexAddress) page).setData(data);
		} else if (page instanceof ReadLogFragment) {
			((ReadLogFragment) page).refreshData(data);
		} else if (page instanceof AddLogFragment) {
			((AddLogFragment) page).refreshData(data);
		}
	}

	/** Also reaches an IndexAddress that the system restores, which no transferMsg made. */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof IndexAddress) {
			((IndexAddress) fragment).setSetAddress(this);
		}
	}

	@Override
	public void onSetAddress(String address) {
		// Tags are class simple names, as transferMsg sets them, so these lookups find the pages
		// made for code 0 and for 1, 26 or 28. A page that was never opened is skipped.
		Type type = (Type) fm.findFragmentByTag("Type");
		if (type != null) {
			type.setAddress(address);
		}
		IndexFragment index = (IndexFragment) fm.findFragmentByTag("IndexFragment");
		if (index != null) {
			index.setAddress(address);
		}
	}
}
