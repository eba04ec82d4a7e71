/*
 * Shows one photo from the user's album with its time and visibility, and lets the owner delete it
 * or switch it between public and private. Arguments arrive through newInstance and are copied
 * into fields in onCreate, and refreshData can later replace them. initView then draws the image
 * and labels from those fields. Taps go through one shared listener, which starts network requests
 * on background threads. Their replies come back to mHandler keyed by request code, and it updates
 * the UI, the local TablePhoto row and the host activity through IBtnCallListener.
 */
package cn.beldeza.main.my;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;
import cn.beldeza.main.index.MyPhotoFragment;
import cn.beldeza.main.index.PhotoFragment;
import cn.beldeza.net.MYImgTask;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.CustomExce;
import cn.jallerio.data.FinalData;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TablePhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyPhotoItemFragment extends Fragment {

	private Context mContext;
	private FragmentManager fm;
	/**
	 * Host callback used to navigate away; it stays null if the activity does not implement
	 * IBtnCallListener, because the cast failure is only printed.
	 */
	private IBtnCallListener ibtnCallListener;
	
	private ImageView back;
	private TextView delete;
	private ImageView img;
	private TextView time;
	private ProgressBar imgProgress;
	private LinearLayout isOpenSetting;
	private LinearLayout isOpenShow;
	private TextView isOpenShowTxt;
	private ImageView isOpenImg;
	private TextView imgPublic;
	private TextView imgPrivate;
	private TextView imgRefer;
	private Bundle data;
	
	private String uid;
	private String url;
	private String timeStr;
	/**
	 * Tracks the visibility panel toggle: false means the next tap on the settings row hides the
	 * panel, true means it shows it.
	 */
	private boolean isShow = false;
	private boolean isOpen = false;
	private String  photoId;
	/**
	 * Screen the user came from; 3 enables the owner controls in initView and picks callback code
	 * 13 on back instead of 18.
	 */
	private int from = 1;
	private TablePhoto table;
	
	public static MyPhotoItemFragment newInstance(Bundle data){
		MyPhotoItemFragment f = new MyPhotoItemFragment();
		f.setArguments(data);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		try{
			ibtnCallListener=(IBtnCallListener)activity;
		}catch(ClassCastException e) {
			e.printStackTrace();
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext 	= getActivity();
		fm			= getActivity().getSupportFragmentManager();
		// The argument bundle is kept, not just read, because the back and delete paths pass it on
		// to the host and may modify it.
		data 		= getArguments();
		uid 		= SharePreferenceUtil.getString(mContext, "InsertID", ""); 
		url 		= getArguments().getString("imgPath");
		timeStr 	= getArguments().getString("time");  
		photoId		= getArguments().getString("photoId");  
		isOpen   	= getArguments().getBoolean("isPublic", false);
        // getInt returns 0 when "backfrom" is absent, so the default of 1 above never survives
        // onCreate.
        from		= getArguments().getInt("backfrom");
        
		// The singleton must be initialized with a context before getInstance, and the database
		// opened before deleteId is used on a successful delete.
		TablePhoto.initializeInstance(getActivity());
        table = TablePhoto.getInstance();
        table.openDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myphoto_item, container, false);
		back = (ImageView)view.findViewById(R.id.myphoto_item_back);
		delete = (TextView)view.findViewById(R.id.myphoto_item_del);
		img = (ImageView)view.findViewById(R.id.myphoto_item_img);
		time = (TextView)view.findViewById(R.id.myphoto_item_time);
		imgProgress = (ProgressBar)view.findViewById(R.id.myphoto_item_ProgressBar);
			// The image stays hidden behind the spinner until setImg shows it from cache or hands
			// both views to MYImgTask.
			img.setVisibility(View.GONE);
			imgProgress.setVisibility(View.VISIBLE);
		isOpenSetting = (LinearLayout)view.findViewById(R.id.myphoto_item_isopen_ll);
		isOpenShow = (LinearLayout)view.findViewById(R.id.myphoto_item_isopen_ll_show);
		isOpenShowTxt = (TextView)view.findViewById(R.id.myphoto_item_isopen_show_tag);
		isOpenImg = (ImageView)view.findViewById(R.id.myphoto_item_isopen_show_tagimg);
		imgPublic = (TextView)view.findViewById(R.id.myphoto_item_isopen_yes);
		imgPrivate = (TextView)view.findViewById(R.id.myphoto_item_isopen_no);
		imgRefer = (TextView)view.findViewById(R.id.myphoto_item_isopen_img);
		
		back.setOnClickListener(listener);
		delete.setOnClickListener(listener);
		img.setOnClickListener(listener);
		isOpenSetting.setOnClickListener(listener);
		imgPublic.setOnClickListener(listener);
		imgPrivate.setOnClickListener(listener);
		imgRefer.setOnClickListener(listener);
		
		initView();
		return view;
	}
	
	/**
	 * Needs the views from onCreateView, so refreshData must only run once the view exists.
	 */
	private void initView() {
		if(from == 3) {
			isOpenSetting.setVisibility(View.VISIBLE);
			isOpenShow.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
		} else {
			isOpenSetting.setVisibility(View.GONE);
			isOpenShow.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}
		
		setImg(mContext, url, img, imgProgress);
		time.setText(timeStr);
		if(isOpen) {
			isOpenShowTxt.setText("公开");
		} else {
			isOpenShowTxt.setText("仅自己可见");
		}
	}
	
	/**
	 * urlImg must be non-null. The cache key is its last path segment plus ".png", so
	 * ".../photos/abc" looks for "<FinalData path>/img/abc.png". The download task is used in
	 * three cases: the base directory is unavailable, the file is missing, or the file fails to
	 * decode. Only a cache hit swaps the spinner for the image here; otherwise the progress bar is
	 * passed to the task.
	 */
	public static void setImg(Context mContext, String urlImg, ImageView userImg, ProgressBar imgProgress) {
		Log.i("1", urlImg+"");
		Log.i("2", urlImg.substring(urlImg.lastIndexOf("/")+1)+"");
		String name = urlImg.substring(urlImg.lastIndexOf("/")+1) + ".png";
		File file = null; 
		try {
			file = FinalData.getPath();
		} catch (CustomExce e) {
			e.printStackTrace();
		}
		if(file!=null){
			// Use the cached copy if it decodes, otherwise download it
			String path = file.getAbsoluteFile()+File.separator+"img" + File.separator + name;
			File imgFile = new  File(path);
			if (imgFile.exists() && imgFile.isFile()) {
				Bitmap bmpout = BitmapFactory.decodeFile(path);
				if (bmpout != null) {
					userImg.setImageBitmap(bmpout);
					userImg.setVisibility(View.VISIBLE);
					imgProgress.setVisibility(View.GONE);
				} else {
					new MYImgTask(mContext, urlImg, true, userImg, "", "3", imgProgress).execute();
				}
			} else {
				new MYImgTask(mContext, urlImg, true, userImg, "", "3", imgProgress).execute();
			}
		} else {
			new MYImgTask(mContext, urlImg, true, userImg, "", "3", imgProgress).execute();
		}
	}
	
	/**
	 * The isOpen argument is the current state, and the request asks for the opposite. For
	 * example, the public button passes false, so this.isOpen becomes true and IsOpen "1" is sent.
	 * The field is flipped before the server answers so that case 92 can title its dialog with the
	 * requested state.
	 */
	public void setIsOpenImg(String uid, String id, boolean isOpen) {
		this.isOpen = !isOpen;
		mHandler.sendEmptyMessage(-92);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Ac", "PhotoEdit"));
        params.add(new BasicNameValuePair("Uid", uid));
        params.add(new BasicNameValuePair("PhotoId", id+""));
        params.add(new BasicNameValuePair("IsOpen", isOpen ? "0":"1"));
        String url = "http://app.example/app/api.php";
		// Runs off the UI thread; the reply is delivered to mHandler as request code 92.
		new Thread(new RequestRunnable(mContext, mHandler, 92, url, params)).start();
	}
	
	public void delImg(final String uid, final String id) {
		new AlertDialog.Builder(mContext).setTitle("删除图片").setMessage("是否删除")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
        		params.add(new BasicNameValuePair("Ac", "PhotoDel"));
        		params.add(new BasicNameValuePair("Uid", uid));
        		params.add(new BasicNameValuePair("PhotoId", id+""));
        		String url = "http://app.example/app/api.php";
        		// Reply is handled in mHandler under code 103.
        		new Thread(new RequestRunnable(mContext, mHandler, 103, url, params)).start();
        		dialog.dismiss();
			}
		}).create().show();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myphoto_item_back:
				if(from == 3) {
					ibtnCallListener.transferMsg(13, data);
				} else {
					ibtnCallListener.transferMsg(18, data);
				}
				break;
			case R.id.myphoto_item_del:
				delImg(uid, photoId);
				break;
			case R.id.myphoto_item_img:
				// Opens the full-size view on top of this screen and adds it to the back stack, so
				// back returns here.
				fm.beginTransaction().add(R.id.main_frame, PhotoFragment.newInstance(fm, url)).addToBackStack("PhotoFragment").commit();
				break;
			case R.id.myphoto_item_isopen_ll:
				// initView shows the panel when from is 3 and isShow starts false, so the first
				// tap hides it and the second shows it again.
				if(isShow) {
					isOpenShow.setVisibility(View.VISIBLE);
					isOpenImg.setImageResource(R.drawable.my_into_down);
				} else {
					isOpenShow.setVisibility(View.GONE);
					isOpenImg.setImageResource(R.drawable.my_into);
				}
				isShow = !isShow;
				break;
			case R.id.myphoto_item_isopen_yes:
				setIsOpenImg(uid, photoId, false);
				break;
			case R.id.myphoto_item_isopen_no:
				setIsOpenImg(uid, photoId, true);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the thread that created the fragment, so the handlers below may touch views. A reply
	 * missing "request_result" parses as "{}". getInt("Result") then throws, the exception is only
	 * printed, and nothing is shown.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 103:
				if(show != null) {
					show.cancel();
				}
				String delResult = msg.getData().getString("request_result", "{}");
				try {
					JSONObject json = new JSONObject(delResult);
					final int resultCode = json.getInt("Result");
					String txt	= json.getString("MessageString");
					// A Result of 100 means success. The local row is removed and the bundle is
					// rewritten so that the album list reopens from its start. The list fragment
					// is refreshed in place if it is still in the manager under its tag, and then
					// the host is asked to navigate with code 13.
					if(resultCode == 100) {
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
						table.deleteId(photoId);
						data.putInt("backfrom", 3);
						data.putInt("initPosition", 0);
						MyPhotoFragment myPhonto_F = (MyPhotoFragment) fm.findFragmentByTag("MyPhotoFragment");
						if (myPhonto_F != null)
							myPhonto_F.refresh_F(data);
						ibtnCallListener.transferMsg(13, data);
					} else {
						Toast.makeText(mContext, "删除失败："+txt, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				break;
			case 92:
				if(show != null) {
					show.cancel();
				}
				String editResult = msg.getData().getString("request_result", "{}");
				try {
					JSONObject json = new JSONObject(editResult);
					final int resultCode = json.getInt("Result");
					// isOpen already holds the requested state set in setIsOpenImg, not the
					// server's answer.
					final String title = "图片设置结果:"+(isOpen ? "公开":"私有");
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(title).setMessage(json.getString("MessageString")).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The visibility label changes only after the dialog is dismissed, and
							// only if Result is 100.
							if(resultCode == 100) {
								if(isOpen) {
									isOpenShowTxt.setText("公开");
								} else {
									isOpenShowTxt.setText("仅自己可见");
								}
							}
							dialog.dismiss();
						}
					});
					builder.create().show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -100:
				Toast.makeText(mContext, "请打开网络连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	ProgressDialog show;

	/**
	 * Reuses the fragment for another photo. The caller's bundle is both read and modified, since
	 * initPosition is set to 2 unless the caller came from screen 2. uid is not re-read.
	 */
	public void refreshData(Bundle data) {
		this.data	= data;
		url 		= data.getString("imgPath");
		timeStr 	= data.getString("time");
		photoId		= data.getString("photoId");
		isOpen   	= data.getBoolean("isPublic",false);
		from		= data.getInt("backfrom");
		if(from != 2) {
			data.putInt("initPosition", 2);
		}
		initView();
	}
}
