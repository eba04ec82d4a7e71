/*
 * Drives a sign-up form. Some fields are checked against the server when they lose focus. An SMS
 * code is requested and cached in preferences for each mobile number, and the register button
 * submits the whole form. Every network call runs a RequestRunnable on a one-shot single-thread
 * executor and answers through mHandler, where msg.what tells which request replied: 59 for the
 * code send, 60 for the username, 61 for the email, 62 for the mobile and 2 for the registration.
 * The city database is opened in onCreate before init builds the address spinners, and it is
 * closed in onDestroy. On success the server ids are saved and the activity finishes with a result
 * for its caller.
 */
package com.beldeza.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldeza.com.R;
import cn.beldeza.main.PublicUtils;
import cn.beldeza.main.index.IndexAddress;
import cn.beldeza.net.RequestRunnable;
import cn.jallerio.data.DBCityManager;
import cn.jallerio.data.SharePreferenceUtil;
import cn.jallerio.data.TypeIntUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {
	private ImageView back;
	private TextView rgt;
	private CheckBox agree;

	private EditText user;
	private EditText psw;
	private EditText pswok;
	private EditText mobile;
	private EditText authInput;
	private TextView authGet;
	private EditText email;
	private Spinner addressProvince;
	private Spinner addressCity;
	private DBCityManager addressDB;
	private TextView birthday;
	private TextView birthdayGet;
	private Spinner profession;
	private RadioGroup sex;
	private RadioButton male;
	private RadioButton female;
	private EditText zhucema;

	/**
	 * Written by mHandler on the main thread and read by the countdown thread, hence volatile;
	 * once it is true, the countdown's next tick sends 0 and the loop ends.
	 */
	private volatile boolean authIsDone = false;
	private Context context;
	/**
	 * True means a submit may start. The register click sets it false, and it is set back by every
	 * early return in registerLogin, by the -2 reply and by the 2 reply.
	 */
	private boolean isRegDone = true;
	/**
	 * Jobs cursor from showJobs; the profession listener reads item_id from it by position, and
	 * onDestroy closes it.
	 */
	private Cursor typeCur;
	private SimpleCursorAdapter cityAda;
	/**
	 * Sent as Province and City; these starting values stay until a spinner selection replaces
	 * them with the matched row's _id.
	 */
	private int proId = 9;
	private int cityId = 10;
	/**
	 * Stays 0 and is sent as 0 until a profession item is selected.
	 */
	private int jobs;
	/**
	 * All three stay 0 until a date is picked, so registerLogin leaves them out of the request
	 * when the picker was never used.
	 */
	private int year;// 出生年月日
	private int month;
	private int day;
	private boolean sexMale;
	/**
	 * Sent as Sex: 1 for the male radio button, 2 for any other checked id.
	 */
	private int sexInt = 1;// 男生
	private String authCode;
	private String birthdayShow;

	/**
	 * Preference keys. KEY_auth is only a prefix: the mobile number is appended to it, so each
	 * number keeps its own cached code.
	 */
	public static final String KEY_InsertID = "InsertID";
	public static final String KEY_hxpsw = "KEY_hxpsw";
	public static final String KEY_psw = "KEY_psw";
	public static final String KEY_auth = "authcode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		context = this;
		/**********************启动城市数据库*****************************/
		DBCityManager.initializeInstance(context);
		// The database must be open before init, because init queries it to fill the province and
		// city spinners.
		addressDB = DBCityManager.getInstance();
		addressDB.openDatabase();

		// init must come first, since initView attaches listeners to the views that init looks up.
		init();
		initView();
	}

	private OnFocusChangeListener focus;

	private void initView() {
		// One listener serves five inputs and switches on the view id; apart from the auth-code
		// case, the checks run only when focus leaves a field.
		focus = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				switch (v.getId()) {
				case R.id.rgt_user_input:

					String userStr = user.getText().toString().trim();
					if (!hasFocus) {// 失去焦点
						// 检测用户名是否可用
						if (userStr != null && userStr.length() > 0) {
							// The username check is posted with what 60, so case 60 in mHandler
							// handles the reply; empty input sends nothing.
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("Ac",
									"UsernameValid"));
							params.add(new BasicNameValuePair("Username",
									userStr));
							String url = "http://api.example/app/api.php";
							// A fresh single-thread executor is made for each request; shutdown
							// right after execute still lets the queued task run, and then the
							// thread ends.
							ExecutorService singleThreadPool = Executors
									.newSingleThreadExecutor();
							singleThreadPool.execute(new RequestRunnable(
									context, mHandler, 60, url, params));
							singleThreadPool.shutdown();
						}
					}
					break;
				case R.id.rgt_mobile_input:

					String mobileStr = mobile.getText().toString().trim();
					if (!hasFocus) {
						// An invalid number clears the field and puts the rejected text into the
						// hint, so the user still sees what was typed.
						if (PublicUtils.isPhoneNumberValid(mobileStr)) {
							String url = "http://api.example/app/api.php";
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("Ac",
									"MobileValid"));
							params.add(new BasicNameValuePair("Mobile",
									mobileStr));
							ExecutorService singleThreadPool = Executors
									.newSingleThreadExecutor();
							singleThreadPool.execute(new RequestRunnable(
									context, mHandler, 62, url, params));
							singleThreadPool.shutdown();
						} else {
							mobile.setText("");
							mobile.setHint(mobileStr + "手机号格式不正确，请检查");
						}
					}
					break;
				case R.id.rgt_authcode_input:

					// Runs on both gaining and losing focus. It compares the typed code with the
					// one cached under the current mobile text, and does nothing when no code is
					// cached.
					String authStr = authInput.getText().toString().trim();
					authCode = SharePreferenceUtil.getString(context,
							KEY_auth + mobile.getText().toString().trim(), null);
					if (authCode != null && authCode.length() > 0) {
						if (!authCode.equals(authStr)) {
							authInput.setHint(authStr + "不正确");
							authInput.setText("");
						}
					}
					break;
				case R.id.rgt_email_input:

					// The email check is posted with what 61; empty input is skipped, since email
					// is optional.
					String emailStr = email.getText().toString().trim();
					if (!hasFocus) {
						// 检测邮箱是否可用
						if (emailStr != null && emailStr.length() > 0) {
							String url = "http://api.example/app/api.php";
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("Ac",
									"EmailValid"));
							params.add(new BasicNameValuePair("Email", emailStr));
							ExecutorService singleThreadPool = Executors
									.newSingleThreadExecutor();
							singleThreadPool.execute(new RequestRunnable(
									context, mHandler, 61, url, params));
							singleThreadPool.shutdown();
						}
					}
					break;
				case R.id.rgt_pswok_input:
					// A mismatch clears both password fields, so both must be typed again.
					if (!hasFocus) {
						String pswStr = psw.getText().toString().trim();
						String pswokStr = pswok.getText().toString().trim();
						if (!pswStr.equals(pswokStr)) {
							pswok.setHint("请重新输入密码");
							psw.setText("");
							pswok.setText("");
						}
					}
					break;
				default:
					break;
				}
			}
		};
		user.setOnFocusChangeListener(focus);
		mobile.setOnFocusChangeListener(focus);
		authInput.setOnFocusChangeListener(focus);
		email.setOnFocusChangeListener(focus);
		pswok.setOnFocusChangeListener(focus);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent login = new Intent();
				// Returns Login_regBack_resultCode with an empty intent to the calling activity.
				setResult(GuideViewDoor.Login_regBack_resultCode, login);
				finish();
			}
		});
		rgt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks a second submit while one is pending; a toast is shown instead.
				if (isRegDone) {
					isRegDone = false;
					registerLogin();
				} else {
					Toast.makeText(context, "注册中...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		authGet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends ValidCodeSend with what 59 and passes the number again as the last
				// argument. Case 59 builds the cache key from the bundle's id value, and
				// registerLogin later looks it up with the mobile field's text.
				String url = "http://api.example/app/api.php";
				String mobileStr = mobile.getText().toString().trim();
				if (mobileStr != null && mobileStr.length() > 0) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("Ac", "ValidCodeSend"));
					params.add(new BasicNameValuePair("Mobile", mobileStr));
					ExecutorService singleThreadPool = Executors
							.newSingleThreadExecutor();
					singleThreadPool.execute(new RequestRunnable(context,
							mHandler, 59, url, params, null, mobileStr));
					singleThreadPool.shutdown();
					// Reset before the countdown starts, so a reply to an earlier request does not
					// end this countdown at once.
					authIsDone = false;

					// Posts what 0 once a second, counting down from 120 to 0. If the reply
					// arrives, for example during tick 115, the next tick sends 0 instead, the
					// button is re-enabled, and the loop exits after that tick's sleep.
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 120; i >= 0; i--) {
								if (authIsDone)
									i = 0;
								Message msg = new Message();
								msg.what = 0;
								msg.arg1 = i;
								mHandler.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				} else {
					mobile.setHint("输入手机号");
				}
			}
		});
		profession.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// If the cursor cannot move to that position, jobs keeps its previous value.
				if (typeCur.moveToPosition(position))
					jobs = typeCur.getInt(typeCur
							.getColumnIndex("item_id"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		birthdayGet.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The dialog opens on today's month and day, but the year is overwritten with 1990
				// before it is shown.
				Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
				Date mydate = new Date();
				mycalendar.setTime(mydate);
				int myyear = mycalendar.get(Calendar.YEAR);
				int mymonth = mycalendar.get(Calendar.MONTH);
				int myday = mycalendar.get(Calendar.DAY_OF_MONTH);
				myyear = 1990;
				DatePickerDialog dpd = new DatePickerDialog(Register.this,
						Datelistener, myyear, mymonth, myday);
				dpd.show();// 显示DatePickerDialog组件
			}
		});

		sex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the male button counts as 2.
				if (checkedId == R.id.rgt_sex_radio_male) {
					sexInt = 1;
				} else {
					sexInt = 2;
				}
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may change views that the worker
	 * and countdown threads must not touch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 59:// 手机获取验证码
				// Any reply to the code request, even a failure, sets the flag so the countdown
				// stops.
				authIsDone = true;
				String upDataAct = msg.getData().getString("request_result");
				if (upDataAct != null) {
					try {
						JSONObject json = new JSONObject(upDataAct);
						int code = json.getInt("Result");
						// Only Result 136 carries Data with ValidCode. The code is cached under
						// KEY_auth plus the bundle's id value, which is where registerLogin and
						// the focus check look for it.
						if (code == 136) {
							Log.i("验证码：", json.getString("MessageString"));
							JSONObject data = new JSONObject(json
									.getString("Data"));
							authCode = data.getString("ValidCode");
							SharePreferenceUtil.putString(context, KEY_auth
									+ msg.getData().getString("id"), authCode);
						} else {
							// Any other result appends the server message to the number in the
							// hint, clears the field and toasts the message.
							mobile.setHint(mobile.getText().toString()
									+ json.getString("MessageString"));
							mobile.setText("");
							Toast.makeText(context,
									"" + json.getString("MessageString"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 60:// 用户名是否存在
				String userAct = msg.getData().getString("request_result");
				if (userAct != null) {
					Log.i("用户名是否存在---》", "" + userAct);
					try {
						JSONObject json = new JSONObject(userAct);
						int code = json.getInt("Result");
						// Only Result 201 is acted on: the server message is appended to the typed
						// name in the hint and the field is cleared; other results are ignored.
						if (code == 201) {
							user.setHint(user.getText().toString()
									+ json.getString("MessageString"));
							user.setText("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 61:// 邮箱是否存在
				String emailAct = msg.getData().getString("request_result");
				if (emailAct != null) {
					Log.i("邮箱是否存在---》", emailAct);
					try {
						JSONObject json = new JSONObject(emailAct);
						int code = json.getInt("Result");
						// Only Result 203 clears the email field and shows the message in its
						// hint.
						if (code == 203) {
							email.setHint(email.getText().toString()
									+ json.getString("MessageString"));
							email.setText("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 62:// 手机是否存在
				String mobileAct = msg.getData().getString("request_result");
				if (mobileAct != null) {
					Log.i("手机是否存在---》", "" + mobileAct);
					try {
						JSONObject json = new JSONObject(mobileAct);
						int code = json.getInt("Result");
						// Result 202 clears the mobile field and shows the message in its hint;
						// any other result only toasts the message.
						if (code == 202) {
							mobile.setHint(mobile.getText().toString()
									+ json.getString("MessageString"));
							mobile.setText("");
						} else {
							Toast.makeText(context,
									"" + json.getString("MessageString"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case -100:
				// Only a toast is shown; the flags are left as they are.
				Toast.makeText(context, "没有网络，请选择网络...", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				// Lets the user submit again after the runnable reports a failure.
				isRegDone = true;
				Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:// 注册---》》》
				// Reset first, so every register reply, including the failure branches below,
				// allows another submit.
				isRegDone = true;
				String result = msg.getData().getString("request_result");
				// arg1 of 0 is treated as a failure before the body is parsed.
				if (msg.arg1 == 0) {
					Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
					break;
				}
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						int r = json.getInt("Result");

						// On Result 200, the InsertID object holds Uid and HxPwd. Both are saved,
						// along with the password as typed, and the activity finishes with
						// Login_tackPic_resultCode.
						if (r == 200) {
							json = json.getJSONObject("InsertID");
							String uid = json.getString("Uid");
							String pswStr = json.getString("HxPwd");
							SharePreferenceUtil.putString(context, KEY_InsertID,
									uid);
							SharePreferenceUtil.putString(context, KEY_hxpsw,
									pswStr);
							SharePreferenceUtil.putString(context, KEY_psw, psw
									.getText().toString());
							Intent login = new Intent();
							setResult(GuideViewDoor.Login_tackPic_resultCode, login);
							finish();
						} else {
							// Any other result shows the server message. The left button clears
							// the field that matches the code (201 username, 203 email, 202
							// mobile, 204 both passwords) or, for 205, submits again; the right
							// button only closes the dialog.
							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage(json.getString("MessageString"))
									.setNegativeButton("重新注册",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (r == 201)
														user.setText("");
													if (r == 203)
														email.setText("");
													if (r == 202)
														mobile.setText("");
													if (r == 204) {
														psw.setText("");
														pswok.setText("");
													}
													if (r == 205)
														registerLogin();
													dialog.dismiss();
												}
											})
									.setPositiveButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 0:
				// A countdown tick from 1 to 120 shows the seconds left and disables the button; 0
				// or any other value restores the label and makes it clickable again.
				if (msg.arg1 > 0 && msg.arg1 <= 120) {
					authGet.setClickable(false);
					authGet.setText(msg.arg1 + "");
				} else {
					authGet.setClickable(true);
					authGet.setText("获取验证码");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Looks up all views and fills both address spinners from the city database. It then
	 * preselects a province, loads the jobs, and attaches the spinner and checkbox listeners.
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.register_bar_back);
		rgt = (TextView) findViewById(R.id.rgt);
		agree = (CheckBox) findViewById(R.id.rgt_agree);
		user = (EditText) findViewById(R.id.rgt_user_input);
		psw = (EditText) findViewById(R.id.rgt_psw_input);
		pswok = (EditText) findViewById(R.id.rgt_pswok_input);
		mobile = (EditText) findViewById(R.id.rgt_mobile_input);
		authInput = (EditText) findViewById(R.id.rgt_authcode_input);
		authGet = (TextView) findViewById(R.id.rgt_authcode_btn);
		email = (EditText) findViewById(R.id.rgt_email_input);
		addressProvince = (Spinner) findViewById(R.id.rgt_address_spinner1);
		addressCity = (Spinner) findViewById(R.id.rgt_address_spinner2);
		birthday = (TextView) findViewById(R.id.rgt_birthday_show);
		birthdayGet = (TextView) findViewById(R.id.rgt_birthday_btn);
		profession = (Spinner) findViewById(R.id.rgt_profession_spinner);
		sex = (RadioGroup) findViewById(R.id.rgt_sex_radioGroup1);
		male = (RadioButton) findViewById(R.id.rgt_sex_radio_male);
		female = (RadioButton) findViewById(R.id.rgt_sex_radio_female);
		zhucema = (EditText) findViewById(R.id.rgt_zhucema_input);

		/******* *************地址***************** */
		Cursor cur = addressDB.qurey(0);
		// The province list is query 0 and the city list starts as query 1; both show the name
		// column in the platform spinner layouts.
		SimpleCursorAdapter proAda = new SimpleCursorAdapter(context,
				android.R.layout.simple_spinner_item, cur,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		proAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		addressProvince.setAdapter(proAda);
		cur = addressDB.qurey(1);
		cityAda = new SimpleCursorAdapter(context,
				android.R.layout.simple_spinner_item, cur,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		cityAda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		addressCity.setAdapter(cityAda);
		// Looks up the province literal by name. Its _id selects that province's cities, and its
		// item_id is used as the province spinner position; if no row matches, both spinners keep
		// their first rows.
		cur = addressDB.qureyName("广东");
		if (cur.moveToFirst()) {
			int idType = cur.getInt(cur.getColumnIndex("_id"));
			int position = cur.getInt(cur
					.getColumnIndex("item_id"));
			addressProvince.setSelection(position, true);
			// Closed before the variable is reused for the city query.
			cur.close();
			cur = addressDB.qurey(idType);
			cityAda.changeCursor(cur);
			addressCity.setSelection(0, true);
		}
		// 职业
		showJobs();

		addressProvince.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected name is read from the row view's text and looked up again to get
				// its _id; if there is no match, idType stays 0.
				TextView t = (TextView) view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				Cursor c = addressDB.qureyName(name);
				int idType = 0;
				if (c.moveToFirst()) {
					idType = c.getInt(c.getColumnIndex("_id"));
				}
				// Stores the id and name in preferences, then swaps in that province's cities.
				// changeCursor closes the previous city cursor, so the old one is not leaked.
				proId = idType;
				SharePreferenceUtil.putInt(context,
						"KEY_proviceId", proId);
				SharePreferenceUtil.putString(context,
						"KEY_proviceStr", name);
				Log.i("name", name);
				Log.i("idType", idType + "");
				c.close();
				c = addressDB.qurey(idType);
				cityAda.changeCursor(c);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		addressCity.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same name-to-_id lookup as for provinces; the result goes into cityId and is
				// stored under the IndexAddress keys.
				TextView t = (TextView) view.findViewById(android.R.id.text1);
				String name = t.getText().toString().trim();
				Cursor c = addressDB.qureyName(name);
				int idType = 0;
				if (c.moveToFirst()) {
					idType = c.getInt(c.getColumnIndex("_id"));
				}
				c.close();
				cityId = idType;
				SharePreferenceUtil.putInt(context,
						IndexAddress.KEY_cityId, cityId);
				SharePreferenceUtil.putString(context,
						IndexAddress.KEY_cityStr, name);
				Log.i("name", name);
				Log.i("idType", idType + "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens Protocol with request code 100; onActivityResult sets the checkbox from
				// the answer.
				Intent toProtocol = new Intent(Register.this, Protocol.class);
				Register.this.startActivityForResult(toProtocol, 100);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// typeCur is assigned by showJobs during init, so it is set by the time the activity is
		// destroyed.
		typeCur.close();
		addressDB.closeDatabase();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("requestCode***", requestCode + "");
		Log.i("resultCode***", resultCode + "");
		// Only request 100 with result 101 is handled; a missing isCheck extra unchecks the box.
		if (requestCode == 100 && resultCode == 101) {
			agree.setChecked(data.getBooleanExtra("isCheck", false));
		}
	}

	private OnDateSetListener Datelistener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			updateDate(myyear, monthOfYear, dayOfMonth);
		}

		// 当DatePickerDialog关闭时，更新日期显示
		private void updateDate(int myyear, int monthOfYear, int dayOfMonth) {
			// DatePicker months are 0-based, so 1 is added. For example, picking 5 March 1990
			// gives monthOfYear 2, the text "1990-3-5" and month 3.
			birthday.setText(myyear + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth);
			year = myyear;
			month = (monthOfYear + 1);
			day = dayOfMonth;
		}
	};

	/**
	 * Checks the fields in order: agreement, username, mobile, code and passwords. Each failure
	 * shows a toast, resets isRegDone and returns before anything is sent.
	 */
	public void registerLogin() {
		if (!agree.isChecked()) {
			Toast.makeText(context, "请同意条款", Toast.LENGTH_LONG).show();
			isRegDone = true;
			return;
		}
		String userStr = user.getText().toString().trim();
		if (TextUtils.isEmpty(userStr)) {
			Toast.makeText(context, "用户名不可为空", Toast.LENGTH_LONG).show();
			isRegDone = true;
			return;
		}
		String mobileStr = mobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobileStr)) {
			Toast.makeText(context, "手机号不可为空", Toast.LENGTH_LONG).show();
			isRegDone = true;
			return;
		}
		String authStr = authInput.getText().toString();
		// The code is looked up under the mobile text as it is now, so changing the number after
		// requesting a code makes this check fail.
		authCode = SharePreferenceUtil.getString(context, KEY_auth + mobileStr, null);
		if (TextUtils.isEmpty(authCode) || !authStr.equals(authCode)) {
			Toast.makeText(context, "验证码不正确", Toast.LENGTH_LONG).show();
			authInput.setText("");
			isRegDone = true;
			return;
		}
		// The password is taken from the confirm field; it must be non-empty and equal to the
		// trimmed first field.
		String pswStr = pswok.getText().toString().trim();
		if (pswStr == null || pswStr.length() < 1
				|| !psw.getText().toString().trim().equals(pswStr)) {
			Toast.makeText(context, "密码不正确", Toast.LENGTH_LONG).show();
			psw.setText("");
			pswok.setText("");
			isRegDone = true;
			return;
		}
		// Email and invite code are optional and are added to the request only when non-empty.
		String emailStr = email.getText().toString().trim();
		String pcode = zhucema.getText().toString().trim();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		/************* 添加头信息 ************/
		params.add(new BasicNameValuePair("Ac", "UserReg"));
		/************* 用 户名 ************************ */
		if (!TextUtils.isEmpty(userStr))
			params.add(new BasicNameValuePair("Username", userStr));
		/************* 手机认证 ************************ */
		if (TextUtils.isEmpty(mobileStr))
			params.add(new BasicNameValuePair("MobileRz", "0"));
		else
			params.add(new BasicNameValuePair("MobileRz", "1"));

		/************ 密码 *************************** */
		if (!TextUtils.isEmpty(pswStr))
			params.add(new BasicNameValuePair("Password", pswStr));
		/************ 电话 *************************** */
		if (!TextUtils.isEmpty(mobileStr))
			params.add(new BasicNameValuePair("Mobile", mobileStr));
		/************ 邮箱 *************************** */
		if (!TextUtils.isEmpty(emailStr))
			params.add(new BasicNameValuePair("Email", emailStr));
		/************ 邀请码 *************************** */
		if (!TextUtils.isEmpty(pcode))
			params.add(new BasicNameValuePair("Pcode", pcode));
		/************ 出生日期 *************************** */
		if (year > 1)
			params.add(new BasicNameValuePair("Year", year + ""));
		// Year is sent only when above 1, and month and day only from 1 upward, so none of them is
		// sent when no date was picked.
		if (month >= 1)
			params.add(new BasicNameValuePair("Month", month + ""));
		if (day >= 1)
			params.add(new BasicNameValuePair("Day", day + ""));

		/************ 性别-- *************************** */
		params.add(new BasicNameValuePair("Sex", sexInt + ""));
		/************ 省份 *************************** */
		params.add(new BasicNameValuePair("Province", proId + ""));
		/************ 市 *************************** */
		params.add(new BasicNameValuePair("City", cityId + ""));
		/************ 职业 *************************** */
		params.add(new BasicNameValuePair("Jobs", jobs + ""));
		/************ 注册类型--FormType *************************** */

		params.add(new BasicNameValuePair("FormType", "0"));

		// Posted with what 2, so the reply is handled by case 2 in mHandler.
		String url = "http://api.example/app/api.php";
		ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
		singleThreadPool.execute(new RequestRunnable(context, mHandler, 2, url,
				params));
		singleThreadPool.shutdown();
	}

	public void showJobs() {
		// Selects the rows whose type is jobs; the cursor stays open in typeCur for the profession
		// listener.
		typeCur = TypeIntUtils.getTypeIntTable(context).qurey(
				"type = \"jobs\"");// type = jobs
		SimpleCursorAdapter jobsAdapter = new SimpleCursorAdapter(context,
				R.layout.spinner_text, typeCur,
				new String[] { "name" },
				new int[] { R.id.spinner_text1 });
		// The profession spinner shows the name column through the custom spinner_text layout.
		profession.setAdapter(jobsAdapter);
	}
}
