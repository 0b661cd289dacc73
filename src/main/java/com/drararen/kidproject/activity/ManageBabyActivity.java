/*
 * Shows and manages the currently selected child's device. onCreate starts background work for
 * three things: the account's relation to the device, the device record, and the service expiry
 * date. A main-thread Handler receives the results by message code, fills in the views, fetches a
 * missing QR code and SIM number, and loads the head image. A progress dialog stays open until
 * both the relation and the device record have been handled. Clicks open the info, relationship,
 * payment, QR, power-off and unbind screens, and a successful unbind or unfollow deletes the
 * device's local data and closes the screen.
 */
package com.drararen.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bracelet.db.BabyRunDBManager;
import com.bracelet.db.Device;
import com.bracelet.db.SQLiteDBHelper;
import com.bracelet.runnable.DownloadDevRunnable;
import com.bracelet.runnable.DownloadImageRunnable;
import com.bracelet.runnable.UploadDevInfoRunnable;
import com.custom.util.BitmapUtil;
import com.custom.util.ConstantParams;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.custom.util.PaymentUtil;
import com.example.customerAlertDialog.AlertDialog_SelectTimeFormat;
import com.example.customerAlertDialog.BarcodeDialog;
import com.example.customerAlertDialog.RemotePoweroffDialog;
import com.example.customerAlertDialog.UnbindDialog;
import com.example.push.DemoApplication;
import com.example.welcome.SharedConfig;
import com.linktop.API.CSSResult;
import com.linktop.oauth.MiscUtil;
import com.r0adkll.slidr.Slidr;
import com.drararen.kidproject.R;
import com.drararen.kidproject.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理小孩界面
 */
public class ManageBabyActivity extends Activity implements OnClickListener{

	private RelativeLayout managebaby_headimagelayout, managebaby_monitor_layout,managebaby_service_expire,managebaby_erweima;
	private Button managebaby_btn_unbind;  //解除绑定
	private TextView tv_timeShow;
	private RelativeLayout remote_poweroff;//远程关机
	/**
	 * Set in initUI from the stored admin flag for the device; passed to UnbindDialog and decides
	 * whether the button reads as unbind or cancel-follow.
	 */
	private boolean isUserAdmin = false;
	/**
	 * Set when the code 8 message arrives, whether the request succeeded or not; together with
	 * downloadDeviceInfoExcuted it decides when the progress dialog closes.
	 */
	public boolean downloadAccInfoExcuted;//监护关系是否已下载

	protected boolean downloadDeviceInfoExcuted;
	private TextView managebaby_tv_grade;//年级
	private TextView managebaby_tv_birthday;//生日
	private TextView managebaby_tv_monitorpepole;//监护人
	private TextView managebaby_tv_ser_content; //服务期
    protected String httpaccountname; //用户账户名
	private ImageView managebaby_image_headimage; //头像imageview
	protected String httpdevices; 
	protected String httpdevicename;
	private ProgressDialog progressDialog; //进度对话框
	protected String relationShip;
	protected String httpbirthday;
	protected String httpgrade;
	/**
	 * Passed to startActivityForResult for the payment page; onActivityResult does not compare it,
	 * so any RESULT_OK triggers a refresh.
	 */
	private static final int REQUEST_CODE = 3;
	/**
	 * Bitmap currently shown as the head image; this activity owns it and recycles it when
	 * replaced in case 6 and in onDestroy.
	 */
	private Bitmap bitmap;
	/**
	 * Taken from the device record, or fetched by checkQRCode when the record has none;
	 * checkSimCode does nothing until it is set.
	 */
	private String qr_code; //二维码 
	/**
	 * Copied once in onCreate from the app-wide selected device and used as the key for the stored
	 * relation and the QR lookup.
	 */
	private String deviceid = ""; //设备ID
	protected String nameOfKid;//孩子名字
	/**
	 * True only from onCreate until the first onResume, so that resume does not start a second
	 * device download right after the first.
	 */
	private boolean activityCreate;//表示页面是否创建
	private String relation;
    private String useraccount; //用户账户名
	/**
	 * Filled by parseJSON from the "primary" key; dowloadHeadIcon compares it with useraccount.
	 */
	private String primaryAccount;
	private String usename;
	private PaymentResult parsePaymentResult;
	private ProgressBar pbSer;
	
	// 下载别名
	Runnable runnableDownloadAlias = new Runnable() {
		public void run() {
			CSSResult<Integer, String> result = HttpUtils.newInstance(ManageBabyActivity.this)
					.getFamilyMember(DemoApplication.getInstance().deviceId);

			Message msg = new Message();
			msg.what = 8;
			if (result
					.getStatus() == 200) {
				msg.obj = result.getResp();
			}
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 8: // download relationship

				downloadAccInfoExcuted = true;
				String json = (String) msg.obj;
				String relationShip;
				// A null body means the relation request failed, so a fallback label is shown
				// along with an error toast.
				if (null != json) {
					 relationShip = parseJSON(json);
					// An empty or missing relation for this account falls back to the elder label.
					if ("".equals(relationShip) || null == relationShip) {
						relationShip = getString(R.string.elder);
					}
					managebaby_tv_monitorpepole.setText(relationShip);
				} else { //网络问题，请求不成功
					ToastUtil.show(getBaseContext(), getString(R.string.get_relation_fail));
					relationShip = getString(R.string.im_baby_relatives);
					managebaby_tv_monitorpepole.setText(relationShip);
				}				
				// Stored per account and device so onResume can show the relation without a
				// network round trip.
				FilePreferenceStoreUtil.getInstance(getBaseContext())
				.storeUserNDevRelation(httpaccountname,deviceid,relationShip); //保存到本地

				break;
			case 5:				
				// Code 5 carries a Device in obj; setting the flag here lets the closing check
				// below dismiss the dialog once code 8 has also arrived.
				downloadDeviceInfoExcuted = true;
				Device dev = (Device) msg.obj;
				qr_code = dev.getQrCode();
				nameOfKid = dev.getNameOfKid();
				DemoApplication.getInstance().simCode = dev.getSimCode();
				useraccount = FilePreferenceStoreUtil.getInstance(ManageBabyActivity.this).getUsername();
				// checkQRCode only acts when the record had no QR code and then calls checkSimCode
				// again from its thread once the code is known; the direct checkSimCode call
				// covers the case where the record already had one.
				checkQRCode(dev);
				//检查Simcode
				checkSimCode(dev);
				
				//下载设备头像缩略图
				dowloadHeadIcon(dev);
				break;
			case 6:				
				Bundle data = msg.getData();
				// The bitmap arrives in the message's Bundle under "image".
				Bitmap bitmapSource = data.getParcelable("image");
				if (bitmapSource != null) {
					// The previously shown bitmap is recycled before the field is reassigned, so
					// two head images are not held at once.
					if(bitmap != null)
						bitmap.recycle();
					bitmap = BitmapUtil.getRoundedCornerBitmap(bitmapSource);
					// The source is freed once the rounded copy exists; only the rounded copy is
					// displayed and handed to saveBitmap.
					bitmapSource.recycle();
					managebaby_image_headimage.setImageBitmap(bitmap);
					EventHandlingPoolUtils.newInstance().saveBitmap(bitmap);
				} else {
					// Returning here also skips the progress-dialog check at the end of
					// handleMessage.
					return;
				}
				break;
			case 7: //取消关注或解绑
				// The server status is read from the "unbindDevice" data key; arg1 0 means unbind
				// and 1 means unfollow, and any other value does nothing.
				if (msg.getData().getInt("unbindDevice") == 200) {
					if (msg.arg1 == 0) {
						unbindDeviceSuccess();
					} else if (msg.arg1 == 1) {
						unfollowSuccess();
					}

				} else {
					if (msg.arg1 == 0) {
						ToastUtil.show(getBaseContext(),
								getString(R.string.unbind_fail));
					}
					if (msg.arg1 == 1) {
						ToastUtil.show(getBaseContext(),
								"取消关注失败");
					}

				}
				break;
			default:
				break;
			}
			// The dialog closes only after both the relation and the device record have been
			// handled, in either order.
			if (downloadAccInfoExcuted && downloadDeviceInfoExcuted) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

		private void checkQRCode(Device dev) {
			if(qr_code == null){
				// Network work runs on a new thread, so qr_code is written from that thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						CSSResult<Integer, String> qr_view2 = HttpUtils.newInstance(getBaseContext()).qr_view(deviceid);
						if(qr_view2!=null && qr_view2.getStatus() == 200){
	 						JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(qr_view2.getResp());
								qr_code = jsonObject.optString("qr");
							} catch ( JSONException e) {
								e.printStackTrace();
							}	  
	 						// Runs on the worker thread, and only after a 200 response, so a
	 						// failed QR lookup leaves the SIM number unchecked.
	 						checkSimCode(dev);

						}
					}
				}).start();
			}
		}

		private void checkSimCode(Device dev) {
			// Proceeds only when the QR code is known, the device id contains "c7", and no SIM
			// number is cached app-wide.
			if(qr_code != null && dev.getDevice_id().contains("c7") && DemoApplication.getInstance().simCode == null){
				String simCode = FilePreferenceStoreUtil.getInstance(getBaseContext()).getCurrentDeviceSimCode(dev.getDevice_id());
				// A SIM number stored locally for the device is used first; the server is asked
				// only when the stored value is empty.
				if(!simCode.equals("")){
					DemoApplication.getInstance().simCode = simCode;
				}else{
					new Thread(new Runnable() {
						public void run() {
							CSSResult<Integer, String> result = HttpUtils.newInstance(getBaseContext())
									.judgeSettingIOT(qr_code);
							if (result.getStatus() == 200) {
								try {
									JSONObject jsonObj = new JSONObject(result.getResp());
									int state = jsonObj.getInt("state");
									// Only state 1 carries a number, under "no"; any other state
									// is ignored.
									switch (state) {
									case 1:
										String simCode = jsonObj.getString("no");
										DemoApplication.getInstance().simCode = simCode;
										FilePreferenceStoreUtil.getInstance(getBaseContext()).StoreDeviceSimCode(deviceid, simCode);
										// Rebuilds the device record with the new SIM number, the
										// QR code and modeType 1, then uploads it on the event
										// pool.
										Device device = new Device.Builder(getBaseContext(),
												dev.getDevice_id())
														.birthday(dev.getBirthday()).nameOfKid(dev.getNameOfKid())
														.grade(dev.getGrade()).modeType(1)
														.receipt(dev.getReceipt()).admin(dev.getAdmin())
														.simCode(simCode).qrCode(qr_code).build();
										EventHandlingPoolUtils
												.newInstance()
												.execute(
														new UploadDevInfoRunnable(
																getApplicationContext(), device,
																false, null));
										break;
									default:
										break;
									}
								} catch (JSONException e) {

									e.printStackTrace();
								}
							}
						}

						
					
					}).start();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_baby1);
		Slidr.attach(this, 0, 0);
		initUI();
		// Read after initUI, which reads the app-wide id directly rather than this field.
		deviceid = DemoApplication.getInstance().deviceId; //获取当前设备id
		
		// User name from the "UserI" config entry; null when it was never stored.
		httpaccountname = new SharedConfig(this).GetConfig().getString("UserI",
				null); //获取用户名
		
		// download relationship
		//下载别名--请求服务器
		EventHandlingPoolUtils.newInstance().execute(runnableDownloadAlias);
		DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(
				this, mHandler, DemoApplication.getInstance().deviceId);
		// If this device's info has already been downloaded, according to the app-wide flag map,
		// the runnable is told to use local data.
		HashMap<String, Boolean> dowloadFlag = DemoApplication.getInstance().infoDownloadFlag;
		if (dowloadFlag.containsKey(DemoApplication.getInstance().deviceId)
				&& dowloadFlag
						.get(DemoApplication.getInstance().deviceId)) {
			downloadDevRunnable.setDataLocal(true);
		}
		EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);//请求服务器
		usename = FilePreferenceStoreUtil.getInstance(getApplicationContext()).getUsername();
		updateServiceExpireDate();
		// Safe to create after starting the downloads, because their messages are handled on this
		// thread only after onCreate returns.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.updating_data));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		activityCreate = true;
	}
	private void updateServiceExpireDate() {
		
		
		// The callback receives a status string in msg[0] and the response body in msg[1].
		Runnable buildFLParam = PaymentUtil.buildFLParam(DemoApplication.getInstance().deviceId,new PaymentCallback() {
			@Override
			public void onReqExpireDate(String[] msg) {
				
				Log.e("msg  ", msg[0]+"............ "+msg[1]);
				// A null status is shown as a network error.
				if(msg[0] == null){
					setExpireDate("网络错误");
				}
				else if(msg[0].equals("200") && msg.length > 1){
					parsePaymentResult = parsePaymentResult(msg[1]);
					// Status codes 500 to 503 are replaced by fixed labels that are shown instead
					// of a date.
					if(parsePaymentResult.status.equals("503")){
						parsePaymentResult.EndTime = "没有记录";
					}
					else if(parsePaymentResult.status.equals("502")){
						parsePaymentResult.EndTime = "解析错误";
					}
					//校验失败
					else if(parsePaymentResult.status.equals("501")){
						parsePaymentResult.EndTime = "校验失败";
					}
					//服务器错误
					else if(parsePaymentResult.status.equals("500")){
						parsePaymentResult.EndTime = "服务器出错";
					}else if (parsePaymentResult.status.equals("200")) {
						String time = parsePaymentResult.EndTime;
						if(time == null){
							return;
						}
						// Keeps the part before the first space and turns slashes into dashes, so
						// "Y/M/D hh:mm" becomes "Y-M-D".
						String[] split = time.split(" ");
					    parsePaymentResult.EndTime = split[0].replace("/", "-");

					}
					setExpireDate(parsePaymentResult.EndTime);
					
				} else {
					setExpireDate("未知");
				} 
			}
		});
		
		EventHandlingPoolUtils.newInstance().execute(buildFLParam);
		
	}

	/**
	 * Implemented inline by updateServiceExpireDate and handed to PaymentUtil.buildFLParam.
	 */
	public interface PaymentCallback {
		public void onReqExpireDate(String[] msg);
	}
	
	
	/**
	 * Fields take the names of the JSON keys they are read from.
	 */
	class PaymentResult{
		String status;
		String Balance;
		String SurplusMoney;
		String otherMoney;
		String EndTime;
		String desc;
	}
	
	/**
	 * Uses optString, so a missing key gives an empty string; if the JSON fails to parse, every
	 * field stays null.
	 */
	protected PaymentResult parsePaymentResult(String json) {
		PaymentResult result = new PaymentResult();
		try {
			JSONObject jObject = new JSONObject(json);
			result.status = jObject.optString("status");
			result.Balance = jObject.optString("Balance");
			result.SurplusMoney = jObject.optString("SurplusMoney");
			result.otherMoney = jObject.optString("otherMoney");
			result.EndTime = jObject.optString("EndTime");
			result.desc = jObject.optString("desc");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

    protected void onResume() {
    	super.onResume();
    	// Shows the stored relation, or the default relatives label if none is stored, before any
    	// new download finishes.
    	String devRelation = FilePreferenceStoreUtil.getInstance(this).getUserNDevRelation(httpaccountname, deviceid,getString(R.string.im_baby_relatives));
    	managebaby_tv_monitorpepole.setText(devRelation);
    	// On resumes after the first, for example returning from the info screen, the device
    	// record is reloaded from local data.
    	if(!activityCreate){ 
			DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(
					this, mHandler, DemoApplication.getInstance().deviceId);
			downloadDevRunnable.setDataLocal(true);
			EventHandlingPoolUtils.newInstance()
					.execute(downloadDevRunnable);
    	}
    	activityCreate = false;


    }

	private void initUI() {

		View titleBar = findViewById(R.id.titleBar_manage);
		TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		managebaby_headimagelayout = (RelativeLayout) findViewById(R.id.managebaby_headimagelayout);
		managebaby_btn_unbind = (Button) findViewById(R.id.managebaby_btn_unbind);
		remote_poweroff = (RelativeLayout) findViewById(R.id.remote_poweroff);
		managebaby_monitor_layout = (RelativeLayout) findViewById(R.id.managebaby_monitor_layout);
		managebaby_image_headimage = (ImageView) findViewById(R.id.managebaby_image_headimage);
		managebaby_erweima = (RelativeLayout) findViewById(R.id.managebaby_erweima);
		managebaby_service_expire =(RelativeLayout) findViewById(R.id.rl_service_expiretime);
		managebaby_tv_grade = (TextView) findViewById(R.id.managebaby_tv_grade);
		managebaby_tv_birthday = (TextView) findViewById(R.id.managebaby_tv_birthday);
		managebaby_tv_monitorpepole = (TextView) findViewById(R.id.managebaby_tv_monitorpepole);
		managebaby_tv_ser_content = (TextView) findViewById(R.id.tvSerContent);
		pbSer = (ProgressBar) findViewById(R.id.pbSer);
		
		// For a non-admin account, remote power-off is hidden and the unbind button becomes
		// cancel-follow.
		if (!FilePreferenceStoreUtil.getInstance(getBaseContext()).isAdmin(
				DemoApplication.getInstance().deviceId)) {
			isUserAdmin = false;
			remote_poweroff.setVisibility(View.GONE);
			managebaby_btn_unbind.setText(R.string.cancel_follow);
		}else{
			isUserAdmin = true;
		}

		title.setText(R.string.manage_baby);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(this);
		managebaby_headimagelayout.setOnClickListener(this);
		managebaby_btn_unbind.setOnClickListener(this);
		remote_poweroff.setOnClickListener(this);
		managebaby_monitor_layout.setOnClickListener(this);
		managebaby_erweima.setOnClickListener(this);
		managebaby_service_expire.setOnClickListener(this);

		// 本地显示头像
		File file = new File(ConstantParams.imagePath
				+ DemoApplication.getInstance().deviceId);
		// Shows the cached head image from imagePath plus the device id, if it exists; the decoded
		// bitmap is kept in the field so it can be recycled later.
		try {
			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(inputStream);
				managebaby_image_headimage.setImageBitmap(bitmap);
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		tv_timeShow = (TextView) findViewById(R.id.tv_timeShow);
		// No stored choice shows the 24-hour label.
		if(this.getTimeFormatFromNative() == null){
			this.tv_timeShow.setText("24小时制");
		}else{
			this.tv_timeShow.setText(this.getTimeFormatFromNative());
		}
		RelativeLayout rl_timeFormat = (RelativeLayout) this.findViewById(R.id.rl_selectTimeFormat);
		rl_timeFormat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The negative button selects 12-hour and the positive button 24-hour; the dialog
				// updates at once, but the screen label and preferences change only after the
				// server returns 200.
				final AlertDialog_SelectTimeFormat dialog = new AlertDialog_SelectTimeFormat(ManageBabyActivity.this);
				
				dialog.setUI(tv_timeShow.getText().toString());
				dialog.setNegativeButton("",new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.setUI("12小时制");
						
						new AsyncTask<String, Void, String>() {
							@Override
							protected String doInBackground(String... params) {
								// The hour count is sent as the string "12"; the 24-hour branch
								// below does the same with "24".
								CSSResult<Integer, String> result = HttpUtils.newInstance(ManageBabyActivity.this).setTimeFormat(DemoApplication.getInstance().deviceId,String.valueOf(12));
								if(result.getStatus() == 200){
									return "ok";
								}
								return null;
							}
							protected void onPostExecute(String result) {
								if("ok".equals(result)){
									ToastUtil.show(ManageBabyActivity.this, "时间格式设置成功");
									tv_timeShow.setText("12小时制");
									writeTimeFormatToNative("12小时制");
								}else{
									ToastUtil.show(ManageBabyActivity.this, "时间格式设置失败");
								}
								dialog.dismiss();
							};
						}.execute();
					}
				});
				
				dialog.setPositiveButton("", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						dialog.setUI("24小时制");
						new AsyncTask<String, Void, String>() {
							@Override
							protected String doInBackground(String... params) {
								CSSResult<Integer, String> result = HttpUtils.newInstance(ManageBabyActivity.this).setTimeFormat(DemoApplication.getInstance().deviceId,String.valueOf(24));
								if(result.getStatus() == 200){
									return "ok";
								}
								return null;
							}
							protected void onPostExecute(String result) {
								if("ok".equals(result)){
									ToastUtil.show(ManageBabyActivity.this, "时间格式设置成功");
									tv_timeShow.setText("24小时制");
									writeTimeFormatToNative("24小时制");
								}else{
									ToastUtil.show(ManageBabyActivity.this, "时间格式设置失败");
								}
								
								dialog.dismiss();
							};
						}.execute();
						
					}
				});
				
				
			}

		});
		
		
	}

	/**
	 * Payment callbacks come from work run on the event pool, so view updates are posted to the UI
	 * thread; this also swaps the spinner for the text.
	 */
	private void setExpireDate(final String date ){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pbSer.setVisibility(View.GONE);
				managebaby_tv_ser_content.setVisibility(View.VISIBLE);
				managebaby_tv_ser_content.setText(date);
				
			}
		});
		
	}
	 
	/**
	 * 写入sharePrefrence时间格式
	 * @param timeFormat
	 */
	private  void writeTimeFormatToNative(String timeFormat){
		// Each device has its own preferences file; labels other than the two known ones commit
		// without writing a value.
		SharedPreferences share = getSharedPreferences("timeFormat"+DemoApplication.getInstance().deviceId, Context.MODE_PRIVATE);
		Editor edit = share.edit();
		if(timeFormat.equals("24小时制")){
			edit.putInt("timeFormat",24);
		}else if(timeFormat.equals("12小时制")){
			edit.putInt("timeFormat",12);
		}
		 edit.commit();
	}
	/**
	 * 读取sharePrefrence的时间格式
	 * @return
	 */
	
	private String getTimeFormatFromNative(){
		SharedPreferences share = getSharedPreferences("timeFormat"+DemoApplication.getInstance().deviceId, Context.MODE_PRIVATE);
		// -1 marks "never set" and makes the method return null.
		int timeformat = share.getInt("timeFormat",-1);
		if (timeformat == 24) {
			return "24小时制";
		}else if(timeformat == 12){
			return "12小时制";
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the head-image bitmap owned by this activity.
		if(bitmap != null)
			bitmap.recycle();
	}

	/**
	 * Returns the relation field rather than a local, so if the response has no "list" the
	 * previous value, null at first, is returned.
	 */
	private String parseJSON(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String state = jsonObject.optString("state");
			Log.e("state ",state+" #####");
			JSONObject list = jsonObject.optJSONObject("list");
			// "me" names this account's entry inside "list".
			String me = jsonObject.optString("me");
			// Stored for dowloadHeadIcon; if the device record is handled before this response,
			// the primary-account check there is skipped.
			primaryAccount = jsonObject.optString("primary");
			if (list != null) {
				relation = list.optString(me);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return relation;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.managebaby_headimagelayout:
			intent = new Intent(this, BabyInfoActivity.class); 
			startActivity(intent);
			break;
		case R.id.managebaby_btn_unbind: // 解绑
			// The dialog gets mHandler, and its outcome is handled as code 7 above.
			Dialog unbindDialog = new UnbindDialog(ManageBabyActivity.this,
					ManageBabyActivity.this, mHandler, isUserAdmin);

			unbindDialog.show();
			break;
		case R.id.remote_poweroff:
			Dialog remotepoweroffDialog = new RemotePoweroffDialog(
					ManageBabyActivity.this, ManageBabyActivity.this);
			remotepoweroffDialog.show();

			break;
		case R.id.managebaby_monitor_layout:
			   intent = new Intent(this, Activity_ManageBaby_RelationShip.class);
			startActivity(intent);//监护界面
			break;
		case R.id.rl_service_expiretime:
			String name;
			// "宝贝" is used when the device record has not supplied a name yet.
			if(this.nameOfKid == null){
				name = "宝贝";
			}else{
				name = this.nameOfKid;
			}
			try {
				openPaymentPage(DemoApplication.getInstance().deviceId, usename, name);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.managebaby_erweima:
			// Holds the device id, not the QR code, which is passed separately.
			String qr = DemoApplication.getInstance().deviceId;
			String simCode = DemoApplication.getInstance().simCode;
			// The stored SIM number is looked up only when the cached value is exactly empty and
			// the id's second character is '7' or '6'; this assumes the id has at least two
			// characters.
			if("".equals(simCode)){
				if(qr.charAt(1)=='7' || qr.charAt(1)=='6'){
					simCode = FilePreferenceStoreUtil.getInstance(getApplicationContext()).getCurrentDeviceSimCode(qr); //获取存储的sim卡号
					DemoApplication.getInstance().simCode = simCode;
				}
			}
			Dialog barcodeDialog = new BarcodeDialog(ManageBabyActivity.this,qr_code,qr,simCode,nameOfKid,ManageBabyActivity.this);
			barcodeDialog.show();
			break;

		default:
			break;
		}
	}

	private void openPaymentPage(String deviceId, String usename2, String nickName) throws UnsupportedEncodingException {
		// The nickname is URL-encoded as UTF-8 because it may contain non-ASCII text.
		String s = URLEncoder.encode(nickName,"utf-8");
		
		String PAYMENT_SITE_URL2 = "http://onlinepay.example:8211/Alipay.html?id=%s&user=%s&username=%s";
		
		// Fills id, user and username in order: device id, the number from MiscUtil.getNumber on
		// the user name, then the encoded nickname.
		String finalURL = String.format(PAYMENT_SITE_URL2, deviceId, MiscUtil.getNumber(usename2),s);

		Intent intent = new Intent(this,Aty_PaymentPage.class);
		intent.putExtra("URL",finalURL);
		startActivityForResult(intent, REQUEST_CODE);
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Brings back the spinner and asks for the expiry date again after the payment page
		// returns RESULT_OK.
		if(resultCode == Activity.RESULT_OK){
			pbSer.setVisibility(View.VISIBLE);
			managebaby_tv_ser_content.setVisibility(View.GONE);
			updateServiceExpireDate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 取消关注成功
	 */
	private void unfollowSuccess() {
		// Must run before deviceId is cleared below, because deleteDevInfo reads the app-wide id.
		String did = deleteDevInfo();
		FilePreferenceStoreUtil.getInstance(getBaseContext())
				.removeAdminInfo(did);

		DemoApplication.getInstance().deviceId = ""; // 清除当前选中设备
		// update device list
		HttpUtils.newInstance(getBaseContext()).deviceList();
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext())
				.getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext())
				.storeCurrentDeviceId(username, "");
		ToastUtil.show(getBaseContext(),
				"成功取消关注");
		finish();

	}
	/**
	 * Same cleanup as unfollowSuccess, plus turning off the device's white-list flag.
	 */
	private void unbindDeviceSuccess() {

		String did = deleteDevInfo();
		FilePreferenceStoreUtil.getInstance(getBaseContext())
				.removeAdminInfo(did);

		DemoApplication.getInstance().deviceId = ""; // 清除当前选中设备
		// update device list
		HttpUtils.newInstance(getBaseContext()).deviceList();
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext())
				.getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext())
				.storeCurrentDeviceId(username, ""); // 设置当前deviceId为空
		FilePreferenceStoreUtil.getInstance(getBaseContext()).setWhiteList(did,
				false);

		ToastUtil.show(getBaseContext(),
				getString(R.string.unbind_succ));
		finish();

	}

	/**
	 * Removes the cached head image, the device's rows in the device, safe-zone and
	 * location-history tables, its run data, receipt and award, all keyed by the current app-wide
	 * id, which it returns.
	 */
	private String deleteDevInfo() {
		File deleteFile = new File(ConstantParams.imagePath
				+ DemoApplication.getInstance().deviceId);
		Log.e("unbindDeviceSuccess ", ConstantParams.imagePath
				+ DemoApplication.getInstance().deviceId    );
		if (deleteFile.exists()) {
			boolean delete = deleteFile.delete();
			Log.e("delete ", delete+"");
		}

		// delete local sql table data belonged to the device
		SQLiteDBHelper.getInstance(getBaseContext()).execSQL(
				"delete from device_table where devID='"
						+ DemoApplication.getInstance().deviceId + "';");

		SQLiteDBHelper.getInstance(getBaseContext()).execSQL(
				"delete from safe_zone_table where id_device='"
						+ DemoApplication.getInstance().deviceId + "';");

		SQLiteDBHelper.getInstance(getBaseContext()).execSQL(
				"delete from loc_his_table where did='"
						+ DemoApplication.getInstance().deviceId + "';");
		String did = DemoApplication.getInstance().deviceId;
		BabyRunDBManager.getInstance(this).removeDbInfoByPid(did);
		// reset receipt
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeReceipt(did,
				null); // reset receipt
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeAward(did,
				"");
		return did;
	}
	/**
	 * Also updates the screen from the record: a non-primary account loses power-off, and birthday
	 * and grade are shown when present, before the image download starts.
	 */
	private void dowloadHeadIcon(Device dev) {
		
		if (dev != null) {
			
			// Skipped when either account is still unknown, for example if the relation response
			// has not arrived yet.
			if(primaryAccount != null&&useraccount != null &&!primaryAccount.equals(useraccount)) {  //当前账号不是主账号
				remote_poweroff.setVisibility(View.GONE);
				managebaby_btn_unbind.setText(R.string.cancel_follow);
				
			}
		
			if (dev.getBirthday() != null) {
				managebaby_tv_birthday.setText(getString(R.string.birth_title_manage_baby)
						+ dev.getBirthday());
			}
			
			if (dev.getGrade() != null) {
				managebaby_tv_grade.setText(getString(R.string.baby_title_manage_baby)
						+ dev.getGrade());
			}
			
			DownloadImageRunnable downloadImg = new DownloadImageRunnable(
					getBaseContext(), mHandler,
					dev.getDevice_id());
			downloadImg.setReceipt(dev.getReceipt());
			// The local-data flag and the receipt are passed to the image runnable, whose bitmap
			// comes back as a code 6 message.
			downloadImg.setLocalData(true);
			EventHandlingPoolUtils.newInstance().execute(downloadImg);

		}
		
	}
    
    /**
     * Public, so other code holding this activity can update the relation label directly.
     */
    public void setMonitorPepole(String monitorpepole){
    	managebaby_tv_monitorpepole.setText(monitorpepole);
    }
    
   
}
