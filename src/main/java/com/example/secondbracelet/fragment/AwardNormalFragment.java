/*
 * Shows and syncs a reward goal for one device: a target count of hearts, the hearts given so far
 * and a reward name. These three fields are loaded from per-user preferences, refreshed from the
 * server on start and written back on stop. The button's action depends on state(), which derives
 * no goal, in progress or complete from those fields. Hearts tapped while a goal is in progress
 * count locally at once and are uploaded as one batch after 3 s without taps. Each AsyncTask, and
 * the timer, reports back by message code to the handler, which dismisses the progress dialog,
 * rolls back or clears fields and redraws.
 */
package com.example.secondbracelet.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavia.view.FlakeView;
import com.custom.util.CheckInternetUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.customerAlertDialog.AlertDialog_Award;
import com.example.customerAlertDialog.AlertDialog_AwardBaby_c;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.push.DemoApplication;
import com.linktop.API.CSSResult;
import com.drararen.kidproject.R;
import com.drararen.kidproject.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import net.utils.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardNormalFragment extends Fragment implements OnClickListener {
	@Override
	public void onAttach(Activity activity) {
		// Both are stored before anything else runs: username names the preferences file read from
		// initUi, and activity is what the network check on the timer thread uses.
		this.activity = activity;
		username = FilePreferenceStoreUtil.getInstance(activity).getUsername();
		super.onAttach(activity);
	}

	private TextView text_title; // "达成目标："
	private TextView text_num; // 已奖励币个数

	private TextView text_award;// 奖励币额度 如皇冠

	private TextView text_r2; // 进度数值

	private TextView text_w1; // 进度提示文字

	private TextView text_w2; // 励志词句

	private TextView text_ke1;// “可”文字

	private Button btn_addheart; // 按钮——》目前有3个状态 未设置，未完成，设置完成

	private View layout;

	// 奖励成功数
	private float counted;
	// 奖励总额度
	private float hearttotal;
	//设置最近一个奖励
	private float lastHearttotal;
	// 奖励币名称
	private String str_award;
	// 活动是否正活着
	private boolean isUIalive;
	/**
	 * Holds the pending 3 s upload; addHeartOnce replaces it on each tap and onDestroy cancels it.
	 */
	private Timer timer;

	private String username;
	/**
	 * State codes returned by state(): 0 no goal, 1 goal in progress, 2 goal reached.
	 */
	private final int unSET = 0;
	private final int isSunC = 1;
	private final int isSisC = 2;
	/**
	 * Local tally that rises with each added heart and is lowered again by a failed upload in
	 * message 1.
	 */
	private int loc_count;
	private ProgressDialog mProgressDialog;

	// 本次赠送心总数
	private int currentCounted;
	/**
	 * When true, addHeartOnce drops the timer reference without cancelling it and then clears this
	 * flag.
	 */
	private boolean isTimerCanecl;
	private ImageView img_b; // 图片

	// 气泡效果
	private FlakeView mFlakeView;

	public String once_award; // 一次奖励币名称
	public int once_total; // 一次奖励币数量
	private Activity activity;
	// 连接方式
	private static final int WIFI = 1;
	/**
	 * These codes are matched against the result of NetWorkUtil.getAPNType in addHeart2Service,
	 * where -1 means no network.
	 */
	private static final int wap = 2;
	private static final int net_2 = 3;

	private boolean isGiveUpAward = false;// 是否正在放弃任务
	/**
	 * When true, UpdateTask first posts the previous goal's remaining hearts through addBonus;
	 * resetCancel turns it off.
	 */
	private boolean resetTarget;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initUi needs the inflated layout, and checkInternet starts the server sync that
		// overwrites the values loaded from preferences.
		layout = inflater.inflate(R.layout.fragment_award, container, false);
		initUi();
		checkInternet();
		return layout;
	}

	/**
	 * 检查网络状况
	 */
	private void checkInternet() {
		CheckInternetUtils mCheckInternetUtils = CheckInternetUtils
				.newIntance();
		boolean isInternet = mCheckInternetUtils.cheack(getActivity());
		// Online: start the balloon effect and pull the goal from the server. Offline: retry
		// closes the dialog and runs this method again, while cancel closes the whole activity.
		if (isInternet) {
			bolloonAnimation();
			Service2Loc();
		} else {
			final AlertDialog_Message showDialog = mCheckInternetUtils
					.showDialog();

			showDialog.setPositiveButton("重试", new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					checkInternet();

				}
			});
			showDialog.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					getActivity().finish();
				}
			});

		}

	}

	private void initUi() {
		FrameLayout container = (FrameLayout) layout
				.findViewById(R.id.container);
		text_r2 = (TextView) layout.findViewById(R.id.text_r);
		text_title = (TextView) layout.findViewById(R.id.text_title);
		text_award = (TextView) layout.findViewById(R.id.text_award);
		text_num = (TextView) layout.findViewById(R.id.text_num);
		text_ke1 = (TextView) layout.findViewById(R.id.text_ke);

		text_w1 = (TextView) layout.findViewById(R.id.text_w1);
		text_w2 = (TextView) layout.findViewById(R.id.text_w2);

		text_r2 = (TextView) layout.findViewById(R.id.text_r);

		btn_addheart = (Button) layout.findViewById(R.id.addheart);

		img_b = (ImageView) layout.findViewById(R.id.img_b);

		mFlakeView = new FlakeView(getActivity());
		container.addView(mFlakeView);

		btn_addheart.setOnClickListener(this);

		// reflashUI inside getSharedInfo draws nothing until onResume sets isUIalive, so these
		// stored values appear only after a later refresh, such as the server sync's message 0.
		getSharedInfo();

	}

	@Override
	public void onResume() {

		// The handler's reflashUI calls are skipped while this is false.
		isUIalive = true;
		mFlakeView.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mFlakeView.pause();
		super.onPause();
	}

	@Override
	public void onStop() {
		// Stops drawing for late handler messages and saves the current goal so getSharedInfo can
		// restore it next time.
		isUIalive = false;
		setSharedInfo();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);// 清空所有的Runnable和Message
		// A submit still waiting for its 3 s would run with no activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 
	 * @param number
	 *            任务数量
	 * @param award
	 *            奖励
	 */
	public void addAwardAndNum(int number, String award) {

		// A zero count, a null or empty name, or a one-character name is ignored. Otherwise the
		// new goal replaces the old one with zero hearts given, and UpdateTask posts it, answering
		// with message 0 or 2.
		if (number == 0 || award == null || "".equals(award)
				|| award.length() <= 1) {

			return;
		}
		hearttotal = number;
		str_award = award;
		counted = 0;
		once_award = "";
		once_total = 0;
		Log.wtf("AddawardAndNum", "hearttotal:" + hearttotal + "counted:"
				+ counted);
		Update2Service();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void bolloonAnimation() {
		mFlakeView.addFlakes(3);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addheart) {
			// No goal: show the set-up dialog. In progress: add one heart. Complete: redraw and
			// ask whether to reset, where reset runs ClearTask.
			switch (state()) {
			case unSET:
				m_unSET();
				showmyDialog();
				break;
			case isSunC:
				addHeartOnce(1);
				break;
			case isSisC:

				m_isSisC();
				checktoreflash();
				break;
			}
		}

	}

	/**
	 * Clears the goal on the server in the background and posts message 4 on HTTP 200 or 3
	 * otherwise; the handler then zeros the fields or leaves them.
	 */
	class ClearTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			Log.wtf("ClearTask", "clear");
			// 提交到服务器的数据
			Integer flag;
			CSSResult<Integer, Boolean> result = HttpUtils.newInstance(
					getActivity()).setAwardTarget(
					DemoApplication.getInstance().deviceId, "", " ");
			if (result.getStatus() == 200) {
				// 提交result成功
				flag = 4;

			} else {

				// 提交失败
				flag = 3;

			}

			handler.sendEmptyMessage(flag);
			return flag;

		}

	}

	class UpdateTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// 提交到服务器的数据

			int statues = 0, flagsend = 0;
			// The remainder of the previous goal is posted before the new goal is set.
			if (resetTarget) {
				// 把上次的奖励目标,奖励成就提交

				HttpUtils.newInstance(
						getActivity()).addBonus(
						DemoApplication.getInstance().deviceId,
						(int) (lastHearttotal - currentCounted));
			}
			CSSResult<Integer, Boolean> result = HttpUtils.newInstance(
					getActivity()).setAwardTarget(
					DemoApplication.getInstance().deviceId, "", str_award);
			CSSResult<Integer, String> result2 = HttpUtils.newInstance(
					getActivity()).setBonusTop(
					DemoApplication.getInstance().deviceId, (int) hearttotal);
			// Example: target saved but top refused gives statues 1 and flagsend 2; top saved
			// gives flagsend 0, which the handler treats as success.
			if (result.getStatus() == 200) {
				statues = 1;

			}

			if (result2.getStatus() == 200) {
				statues = 3;

			}
			// 仅以奖励上限的提交结果判断是否失败
			if (statues != 3) {
				flagsend = 2;

			}
			// Message 0 sent this way has arg1 0, so the handler leaves currentCounted unchanged.
			handler.sendEmptyMessage(flagsend);
			return statues;

		}

	}

	/**
	 * 清空本地心数，服务器的心数与奖励
	 */
	private void clearLocAndSvs() {
		ClearTask myClearTask = new ClearTask();
		myClearTask.execute();

	}

	/**
	 * 新设置目标程度提交数据
	 */
	private void Update2Service() {

		// The dialog stays up until the handler gets message 0 or 2.
		dialog2update(getString(R.string.updating_data));
		UpdateTask myTask = new UpdateTask();
		myTask.execute();
	}

	/**
	 * 从服务器获取数据进行同步
	 */
	private void Service2Loc() {
		dialog2update(getString(R.string.updating_data));

		AsyService asyService = new AsyService();
		asyService.execute();

	}

	/**
	 * 从服务器获取目标数据
	 */
	private String synServiceAward() {
		// Runs on the AsyService thread. The target body is returned raw for the caller to parse,
		// while the bonus reply sets counted from cur and hearttotal from top, each 0 when absent;
		// a failed request or bad JSON leaves those fields as they were.
		String json1 = null;
		CSSResult<Integer, byte[]> result1 = HttpUtils.newInstance(
				getActivity()).getAwardTarget(
				DemoApplication.getInstance().deviceId, "");
		if (result1.getStatus() == 200) {

			byte[] res = result1.getResp();

			// Decoded with the platform default charset.
			json1 = new String(res);
		}

		// 从服务器上读取bonus
		CSSResult<Integer, String> result2 = HttpUtils.newInstance(
				getActivity()).getBonusStat(
				DemoApplication.getInstance().deviceId);
		Log.e("state:" + String.valueOf(result2.getStatus()), "re:" + result2.getResp());
		if (result2.getStatus() == 200) {

			String res2 = result2.getResp();
			try {
				JSONObject jsonObject = new JSONObject(res2);
				if (jsonObject.has("cur")) {
					counted = (float) jsonObject.getDouble("cur");
				} else {
					counted = 0;
				}

				if (jsonObject.has("top")) {
					hearttotal = (float) jsonObject.getDouble("top");
				} else {
					hearttotal = 0;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Log.e("s", "s:" + json1);
		return json1;

	}

	class AsyService extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Log.wtf("AsyService", "asy");
			// If no body came back, or it has no tar of at least two characters, all three fields
			// are reset and the handler's refresh shows the no-goal layout. Example: a
			// one-character tar resets counted and hearttotal even when the bonus reply had set
			// them.
			String result = synServiceAward();
			if (result == null || "".equals(result)) {
				counted = 0;
				hearttotal = 0;
				str_award = null;
			} else {

				JSONObject job;
				try {
					job = new JSONObject(result);
					if (job.has("tar")) {
						str_award = (String) job.get("tar");
					} else {
						str_award = null;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (str_award == null || str_award.length() <= 1) {
				counted = 0;
				hearttotal = 0;
				str_award = null;
			}

			// An empty message 0 has arg1 0, so it only closes the dialog and redraws.
			handler.sendEmptyMessage(0);
			return null;
		}

	}

	private void addHeart2Service() {
		// 提交心数

		// 判断网络连接状况
		int netWorkType = NetWorkUtil.getAPNType(activity);

		switch (netWorkType) {
		case -1:// 无网路

			handler.sendEmptyMessage(1);
			return;

		case WIFI:
			if (NetWorkUtil.isWifiConnected(activity)) {

			} else {
				handler.sendEmptyMessage(1);
				return;
			}
			break;

		case wap:
			if (NetWorkUtil.isMobileConnected(activity)) {

			} else {
				handler.sendEmptyMessage(1);
				return;
			}
			break;

		case net_2:
			if (NetWorkUtil.isNetworkConnected(activity)) {
			} else {
				handler.sendEmptyMessage(1);
				return;
			}
			break;

		}

		AddH2STask myTask = new AddH2STask();
		myTask.execute();

	}

	/**
	 * 上传赠送的心数
	 * 
	 * 
	 */
	class AddH2STask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			// Taps made during the upload add to currentCounted and go with the next batch.
			int sent = currentCounted;
			CSSResult<Integer, String> result = HttpUtils.newInstance(
					getActivity()).addBonus(
					DemoApplication.getInstance().deviceId, sent);

			boolean flag = false;
			if (result.getStatus() == 200) {
				flag = true;// 提交result成功

			} else {
				flag = false;// 提交失败，由消息1回滚

			}
			String resp = result.getResp();
			Log.e("resp", "resp:" + resp);
			// arg1 carries the batch size so message 0 can subtract exactly what was sent.
			handler.obtainMessage(flag ? 0 : 1, sent, 0).sendToTarget();

			return true;
		}

	}

	/**
	 * Runs on the main thread and is where task results change fields and views. Codes: 0 sync or
	 * upload done, 1 upload failed, 2 goal submit failed, 3 clear failed, 4 clear done.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				
				// During a give-up the dialog stays open and the redraw is skipped; ClearTask's
				// message closes it.
				if (!isGiveUpAward) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					reflashUI();
				}

				// The sent batch (arg1) is finished; taps made meanwhile stay for the next one.
				currentCounted = currentCounted - msg.arg1;
				if (isGiveUpAward) {
					isGiveUpAward = false;
					clearLocAndSvs();
				}
				break;

			case 1:

				ToastUtil.show(getActivity(), getString(R.string.sync_fail));

				// Rollback example: counted 7 with currentCounted 3 gives counted 4; each guard
				// skips its subtraction when it would go below zero.
				if (loc_count >= currentCounted) {
					loc_count = loc_count - currentCounted;
				}
				if (counted >= currentCounted) {
					counted = counted - currentCounted;
				}

				mProgressDialog.dismiss();
				reflashUI();
				currentCounted = 0;
				break;

			case 2:

				ToastUtil.show(getActivity(), getString(R.string.sync_fail));
				// 提交失败

				mProgressDialog.dismiss();

				// Submit failed, so the goal is dropped locally with str_award null.
				counted = 0;
				hearttotal = 0;
				str_award = null;
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				reflashUI();

				break;

			case 3:

				ToastUtil.show(getActivity(), getString(R.string.sync_fail));
				// 提交失败

				mProgressDialog.dismiss();
				break;

			case 4:

				// These are exactly the values state() reads as no goal.
				counted = 0;
				hearttotal = 0;
				str_award = "";

				mProgressDialog.dismiss();

				reflashUI();
				break;

			}
		}
	};

	/**
	 * 增加心数，3秒内无新操作后提交到服务器
	 */
	private void addHeartOnce(int number) {

		// Example: taps at 0 s, 1 s and 2 s each restart the timer, so one upload of 3 hearts runs
		// about 3 s after the last tap.
		counted = counted + number;
		loc_count = loc_count + number;
		currentCounted = currentCounted + number;
		bolloonAnimation();
		if (!isGiveUpAward) {
			reflashUI();
		}

		if (isTimerCanecl) {
			timer = null;
			Log.e("btn", "isCancel");
			isTimerCanecl = false;
		} else {
			if (!isTimerCanecl && timer != null) {
				timer.cancel();

				timer = null;
				Log.e("btn", "!isCancel && timer != null");
			}
		}

		timer = new Timer();
		timer.schedule(new AddHeartTask(), 3000);
	}

	class AddHeartTask extends TimerTask {
		@Override
		public void run() {
			// 在服务器中添加数据
			addHeart2Service();
		}
	}

	/**
	 * One preferences file per username and device id, so goals of different users or devices stay
	 * apart.
	 */
	private SharedPreferences getSharedEdit() {

		return getActivity().getSharedPreferences(
				username + "heart" + DemoApplication.getInstance().deviceId,
				Context.MODE_PRIVATE);
	}

	private void getSharedInfo() {
		SharedPreferences sharedEdit = getSharedEdit();
		hearttotal = sharedEdit.getFloat("hearttotal", 0);
		counted = sharedEdit.getFloat("counted", 0);
		str_award = sharedEdit.getString("award", "");
		reflashUI();

	}

	private void setSharedInfo() {

		Log.e("", "hearttotal: " + hearttotal + "   str_award: " + str_award
				+ "  counted:" + counted);
		Editor edit = getSharedEdit().edit();
		edit.putFloat("hearttotal", hearttotal);
		edit.putString("award", str_award);
		edit.putFloat("counted", counted);
		// commit writes synchronously, before onStop returns.
		edit.commit();
	}

	public void dialog2update(String msg) {
		// Each call replaces the field, so the handler dismisses only the latest dialog.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCanceledOnTouchOutside(false);

		mProgressDialog.show();

	}

	/* 询问玩家是否重置弹框 */
	private void checktoreflash() {

		// Reset clears the local and server goal through ClearTask; the other button only closes
		// the dialog.
		final AlertDialog_Award adAward = new AlertDialog_Award(getActivity());
		adAward.setCanceledOnTouchOutside(false);
		adAward.setTitle(R.string.award);
		adAward.setTitleIconRes(R.drawable.qiqiu1);

		adAward.setMessage(R.string.mission_complete_reminder);

		adAward.setNegativeButton(R.string.reset, new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearLocAndSvs();

				adAward.dismiss();

			}
		});

		adAward.setPositiveButton(R.string.award_first, new OnClickListener() {

			@Override
			public void onClick(View v) {
				adAward.dismiss();

			}
		});

	}

	/**
	 * 奖励项目Dialog
	 */

	private void showmyDialog() {

		AlertDialog_AwardBaby_c awardDialog = new AlertDialog_AwardBaby_c(
				getActivity());
		awardDialog.show();

	}

	private void reflashUI() {

		// Skipped unless the fragment is between onResume and onStop.
		if (isUIalive) {

			switch (state()) {
			case unSET:
				m_unSET();
				break;
			case isSunC:
				m_isSunC();
				break;
			case isSisC:
				m_isSisC();
				break;
			}

		}
	}

	/**
	 * Besides returning the code, this sets the balloon image and number colours. The checks are
	 * exact float compares, and counted above hearttotal still counts as in progress. If no branch
	 * matches, for example str_award null with zero totals, it returns unSET without touching the
	 * views.
	 */
	private int state() {
		int state = unSET;

		if (hearttotal == 0 && counted == 0 && "".equals(str_award)) {
			// 未设置
			img_b.setImageResource(R.drawable.qiqiu_null);
			text_num.setTextColor(Color.parseColor("#ff5555"));
			text_ke1.setTextColor(Color.parseColor("#ff5555"));
			state = unSET;

		} else if (hearttotal != 0 && hearttotal != counted
				&& !"".equals(str_award)) {
			// 正在奖励
			img_b.setImageResource(R.drawable.qiqiu_qq);
			text_num.setTextColor(Color.parseColor("#ffffff"));
			text_ke1.setTextColor(Color.parseColor("#ffffff"));
			state = isSunC;

		} else if (hearttotal != 0 && counted != 0 && hearttotal == counted
				&& !"".equals(str_award)) {
			// 完成
			img_b.setImageResource(R.drawable.qiqiu_qq);
			text_num.setTextColor(Color.parseColor("#ffffff"));
			text_ke1.setTextColor(Color.parseColor("#ffffff"));
			state = isSisC;
		}

		return state;
	}

	private void m_isSisC() {
		btn_addheart.setText(R.string.fulfill_wish);
		// The target is shown as a whole number.
		text_title.setText(getString(R.string.achieve_target) + (int) hearttotal
				+ getString(R.string._note_for_child_award));
		text_award.setText(str_award + "");
		text_num.setText((int) counted + "");
		if (!text_title.isShown()) {
			text_title.setVisibility(View.VISIBLE);
		}
		if (!text_award.isShown()) {
			text_award.setVisibility(View.VISIBLE);
		}

		text_r2.setText("100%");
		text_w1.setText(R.string.target_complete);
		text_w2.setText(R.string.award_baby);

	}

	private void m_isSunC() {
		
	

		btn_addheart.setText(R.string.award_heart);
		text_title.setText(getString(R.string.achieve_target) + (int) hearttotal
				+ getString(R.string._note_for_child_award));
		text_award.setText(str_award + "");
		text_num.setText((int) counted + "");
		if (!text_title.isShown()) {
			text_title.setVisibility(View.VISIBLE);
		}
		if (!text_award.isShown()) {
			text_award.setVisibility(View.VISIBLE);
		}

		text_w1.setText(R.string.target_uncomplete);
		text_w2.setText(R.string.remeber_to_award_baby);

		// Example: 3 of 8 gives 37.5, which Math.rint rounds to the even 38; 1 of 3 gives 33.
		text_r2.setText((int) Math.rint((counted / hearttotal) * 100) + "%");

	}

	private void m_unSET() {

		if (text_title.isShown()) {
			text_title.setVisibility(View.INVISIBLE);
		}
		if (text_award.isShown()) {
			text_award.setVisibility(View.INVISIBLE);
		}

		text_num.setText("0");
		btn_addheart.setText(R.string.set_award_target);
		text_w1.setText(R.string.set_target_);
		text_w2.setText(R.string.make_yourbaby_grow_faster);

		text_r2.setText(0 + "%");

	}

	/**
	 * 是否放弃设定的目标？
	 */
	public void giveUpAward() {

		// Only offered when a goal is set; with hearttotal 0 nothing is shown.
		if (hearttotal != 0) {
			final AlertDialog_Award adAward = new AlertDialog_Award(
					getActivity());
			adAward.setCanceledOnTouchOutside(false);
			adAward.setTitle("提示");
			adAward.setMessage("您想放弃本次任务吗？");

			adAward.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					adAward.dismiss();

				}
			});

			adAward.setPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Gives up by adding the remaining hearts in one batch. For example,
					// hearttotal 10 with 3 counted adds 7, sent with any unsent taps, and message 0
					// after the submit then calls clearLocAndSvs.
					isGiveUpAward = true;
					int currentAward = (int) (hearttotal - counted);
					dialog2update("正在清空任务...");
					addHeartOnce(currentAward);

					adAward.dismiss();

				}
			});

		}

	}

	public void resetCancel() {
		
		// After this, UpdateTask skips posting the previous goal's remainder.
		resetTarget = false;
	
	}

}
