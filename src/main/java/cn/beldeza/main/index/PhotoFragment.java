/*
 * Shows one image full size, looked up by its url. The url comes in through the arguments Bundle
 * built by newInstance. onCreate opens the shared TablePhoto database, and onResume calls showImg.
 * showImg decodes the stored img blob when the table has a row for that url; otherwise it starts
 * an MYImgTask with the url, the table and the ImageView. Back pops the back stack of the manager
 * passed to newInstance, or of getFragmentManager() after the empty constructor.
 */
package cn.beldeza.main.index;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.beldeza.com.R;
import cn.beldeza.net.MYImgTask;
import cn.jallerio.data.TablePhoto;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PhotoFragment extends Fragment {
	private FragmentManager fm;
	private ImageView back,img;
  	private String url;
	private Context mContext;
 	private TablePhoto photoTable;

  	public static Fragment newInstance(FragmentManager fm,String url) {
		PhotoFragment f = new PhotoFragment(fm);
		Bundle args = new Bundle();
 		args.putString("url", url);
 		f.setArguments(args);
		return f;
	}

	public PhotoFragment(FragmentManager fm) {
		this.fm = fm;
	}

	/** For the framework's re-creation of the page; onCreate then takes fm from getFragmentManager(). */
	public PhotoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// newInstance puts no "index" entry, so Bundle.getInt logs its default of 0.
		Log.i("MyInfo--->", getArguments().getInt("index") + "");
  		url=getArguments().getString("url");
   		mContext = getActivity();
		if (fm == null)
			fm = getFragmentManager();
  		TablePhoto.initializeInstance(mContext);
 		photoTable = TablePhoto.getInstance();
 		photoTable.openDatabase();
 	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
 
 		View view = inflater.inflate(R.layout.photo_show, container, false);
		back = (ImageView) view.findViewById(R.id.photo_show_back);
		img = (ImageView) view.findViewById(R.id.photo_show_img);  

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fm.popBackStack();
			}
		});
 		return view;
	}
 
 	@Override
 	public void onResume() {
 		super.onResume();
 		// Runs on every resume, so the image is looked up again each time the page comes back.
 		showImg(url);
 	}

	public void showImg(String urlImg) {
		Log.i("图片预览---urlImg", urlImg + "***");
		// Urls of four characters or fewer are skipped and leave the image as it is.
		if (urlImg.length() > 4) {
			// double any quote so the url stays inside the quoted literal
			Cursor cur = photoTable.qurey("url = \"" + urlImg.replace("\"", "\"\"") + "\"");
			// Only the first matching row is read; a row whose img blob is null is fetched the
			// same way as a missing row.
			if (cur.moveToFirst()) {
				byte[] in = cur
						.getBlob(cur.getColumnIndex("img"));
				if (in != null) {
					Bitmap bmpout = BitmapFactory.decodeByteArray(in,0, in.length);
					img.setImageBitmap(bmpout);
				} else {
					new MYImgTask(mContext, photoTable, urlImg, "", "2", img).execute();
				}
			} else {
				new MYImgTask(mContext, photoTable, urlImg, "", "2", img).execute();
			}
			// The cursor is closed on both paths, after decoding or after the task has been
			// started.
			cur.close();
		}
	}
 }
