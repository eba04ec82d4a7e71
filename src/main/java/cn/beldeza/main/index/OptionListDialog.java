/*
 * Builds a four-entry share chooser dialog and carries out the chosen entry. createDialog must run
 * first. It reads the stored uid, opens the shared TablePhoto database, and builds a promote link
 * and an image link from that uid. It then makes this object both the item-click and the cancel
 * listener of an AlertDialog backed by the inner AddAdapter. onClick closes the dialog, then
 * passes the links to IncomeMoneyFragment helpers or, for the last entry, starts WBShareActivity
 * with the uid, url and imgurl extras.
 */
package cn.beldeza.main.index;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldeza.com.R;
import cn.beldeza.com.wbapi.WBShareActivity;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;

import java.util.ArrayList;

public class OptionListDialog implements DialogInterface.OnClickListener,DialogInterface.OnCancelListener {
	private AlertDialog mAlertDialog;
	private View mView;
	private AddAdapter mAddAdapter;
	private Context mContext;
	private String uid;
	private TablePhoto photoTable;
	/**
	 * Public and rebuilt on every createDialog call, so they hold the links for the uid read most
	 * recently.
	 */
	public String SHARE_url ;
	public String SHARE_imgurl ;

	public Dialog createDialog(Context context, View view) {
		mContext = context;
		uid = SharePreferenceUtil.getString(mContext, "InsertID", "");
 		TablePhoto.initializeInstance(mContext);
		photoTable = TablePhoto.getInstance();
		photoTable.openDatabase();
 		SHARE_url = "http://www.share.example/app/promote.php?p="+uid ;
		SHARE_imgurl = "http://www.share.example/app/qrcode.php?url=http://www.share.example/app/promote.php?p="+
				uid+"&size=8";
 		mView = view;
		mAddAdapter = new AddAdapter(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.dialog);
		builder.setTitle("分享选择");
		// setAdapter reports the tapped row position as which, so the order of rows in AddAdapter
		// must match ITEM0 to ITEM3.
		builder.setAdapter(mAddAdapter, this);
		mAlertDialog = builder.create();
		mAlertDialog.setOnCancelListener(this);
		return mAlertDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
 		// The dialog is dismissed before any share action starts, whichever entry was picked.
 		cleanup();
		Log.i("which", which+"");
		switch (which) {
 		case AddAdapter.ITEM0:
 				// Entries 0 and 1 call the same helper and differ only in the first argument, 1
 				// versus 0.
 				IncomeMoneyFragment.wechatShare(1,mContext,SHARE_url,uid,photoTable);		
 			break;
		case AddAdapter.ITEM1:
 					IncomeMoneyFragment.wechatShare(0,mContext,SHARE_url,uid,photoTable);		
			 
			break;
		case AddAdapter.ITEM2:
			// Entry 2 uses both the page link and the image link.
			IncomeMoneyFragment.share(mContext, SHARE_url, SHARE_imgurl);
			break;
		case AddAdapter.ITEM3:
 			Intent intent=new Intent(mContext,WBShareActivity.class);
 			intent.putExtra("uid", uid);
 			intent.putExtra("url", SHARE_url);
 			intent.putExtra("imgurl", SHARE_imgurl);
 			mContext.startActivity(intent);
 			break;
		}
	}

	private void cleanup() {
		mAlertDialog.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling by back press or an outside touch dismisses the dialog the same way a pick
		// does, with no share action.
		cleanup();
	}
	
	/**
	 * The order of the adds in the constructor fixes the positions that onClick matches against
	 * the ITEM constants.
	 */
	private class AddAdapter extends BaseAdapter {
		public static final int ITEM0 = 0;
		public static final int ITEM1 = 1;
		public static final int ITEM2 = 2;
		public static final int ITEM3 = 3;
		private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();
		private final LayoutInflater mInflater;
		private Resources res;
		
 		public AddAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			res=ctx.getResources();
 			mItems.add(new ListItem(R.drawable.login_wx, "分享到微信朋友圈"));
			mItems.add(new ListItem(R.drawable.login_wx, "分享到微信朋友"));
			mItems.add(new ListItem(R.drawable.login_qq, "分享到qq"));
			mItems.add(new ListItem(R.drawable.img_sina, "分享到新浪"));
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public class ListItem {
 			private int img;
			private String tag;

			public ListItem( int img, String tag) {
 				this.img = img;
				this.tag = tag;
			}

 			public int getImg() {
				return img;
			}

			public void setImg(int img) {
				this.img = img;
			}

			public String getTag() {
				return tag;
			}

			public void setTag(String tag) {
				this.tag = tag;
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ListItem item = (ListItem) getItem(position);

			if (convertView == null) {
				// Inflated against the parent without attaching, so the row takes its layout
				// parameters from the list.
				convertView = mInflater.inflate(R.layout.add_list_item, parent, false);
			}
			// The cast requires add_list_item to have a TextView as its root view.
			TextView textView = (TextView) convertView;
			textView.setTag(item);
  			textView.setText(item.getTag());
  			// The icon is drawn at its own size to the left of the label text.
  			textView.setCompoundDrawablesWithIntrinsicBounds(
					res.getDrawable(item.getImg()),null,null,null);

			return convertView;
		}
	}
}
