/*
 * Shows the merchant's T0 card list, loading it again over TcpRequest every time the screen
 * resumes, including after returning from AddcardActivity. getData shows a progress dialog and
 * sends the request for the current merchant number. The reply arrives through EventBus in
 * onEvent, which closes the dialog and hands mHandler either the cardList JSON string (what 1) or
 * an error text (what 2). Case 1 rebuilds mdata in updateData and refreshes the adapter that
 * shares that list, and case 2 shows a toast. EventBus is registered only between onStart and
 * onStop, so replies posted while the screen is stopped never reach this activity.
 */
package com.evdeto.jlpay.merchantmanager.t0validate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeto.jlpay.adapter.T0CardListAdapter;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.T0CardEntity;
import com.evdeto.jlpay.net.json.api.T0Card;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T0卡列表：商户已上传验证的卡，右上角"添加"进入添卡验证
 */
public class T0CardListActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView title_tv, add_tv;
	private RelativeLayout addLayout;
	private ListView t0cardList;
	private Context mContext;
	/**
	 * The adapter holds this same list instance, so updateData fills it in place; assigning a new
	 * list here would leave the adapter showing the old one.
	 */
	private ArrayList<T0CardEntity> mdata;
	private T0CardListAdapter adapter;
	private ProgressDialog showProDialog = null;
	private Message msg = null;

	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread,
	 * where mdata and the adapter may be changed.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					updateData((String) msg.obj);
				} catch (JSONException e) {
					ToastManager.show(mContext, "获取数据失败，请稍后再试");
					e.printStackTrace();
				}
				// Runs even after a parse error, so the list shows whatever updateData added
				// before the exception: nothing if the array itself failed to parse, the first two
				// cards if the third entry lacked a required key.
				adapter.notifyDataSetChanged();
				break;
			case 2:
				ToastManager.show(mContext, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_t0cardlist);
		try {
			mContext = T0CardListActivity.this;
			MyApplication.getInstance().addActivity(this);
			mdata = new ArrayList<T0CardEntity>();
			adapter = new T0CardListAdapter(mdata, mContext);
			initUI();
			registerEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initUI() {
		back = (ImageView) findViewById(R.id.titlelayout_back);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		addLayout = (RelativeLayout) findViewById(R.id.titlelayout_nextLayout);
		add_tv = (TextView) findViewById(R.id.titlelayout_nextTv);
		t0cardList = (ListView) findViewById(R.id.t0cardList_lv);
		title_tv.setText(R.string.t0cardlist_title);
		add_tv.setText(R.string.t0cardlist_add);
		addLayout.setVisibility(View.VISIBLE);
		// When the adapter has zero cards this view is shown in place of the list.
		t0cardList.setEmptyView(findViewById(R.id.t0cardList_empty));
		t0cardList.setAdapter(adapter);
	}

	private void registerEvent() {
		back.setOnClickListener(this);
		addLayout.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Guarded because greenrobot EventBus throws if the same subscriber is registered twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/** 每次回到本页（含从添卡页返回）都重新查询 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		try {
			if (Utils.isNetworkAvailable(mContext)) {
				showProgressDialog("正在加载...");
				TcpRequest.messtype = 0;
				new TcpRequest(FinalConstant.GETT0CARDLIST, 80)
						.request(new T0Card(mContext, MerchantEntity.getMchtNo()).getMessage());
			} else {
				ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
			}
		} catch (Exception e) {
			// A failed send produces no reply event, so the dialog must be closed here or it would
			// stay up, since it cannot be cancelled.
			if (showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}
			e.printStackTrace();
		}
	}

	public void showProgressDialog(String showText) {
		showProDialog = new ProgressDialog(T0CardListActivity.this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(showText);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}

	// EventBus 获取返回的数据
	public void onEvent(TcpRequest.TcpRequestMessage event) {
		// Closed before the reply is examined, so it goes away for success, server error and parse
		// failure alike.
		if (showProDialog != null && showProDialog.isShow()) {
			showProDialog.dismiss();
		}
		try {
			if (event.getCode() == 1) {
				JSONObject jsonObject = event.getTcpRequestJosnMessage();
				Utils.LogShow("T0卡列表", jsonObject.toString());
				// The reply's code is compared as text, so both a numeric 0 and the string "0"
				// count as success.
				if ("0".equals(jsonObject.get("code").toString())) {
					Utils.HandlerMessage(msg, 1, jsonObject.get("cardList").toString(), mHandler);
				} else {
					Utils.HandlerMessage(msg, 2, jsonObject.get("message").toString(), mHandler);
				}
			} else {
				Utils.HandlerMessage(msg, 2, "网络异常，请稍后再试", mHandler);
			}
		} catch (Exception e) {
			// Also reached when "code", "cardList" or "message" is missing, because JSONObject.get
			// throws for an absent key.
			Utils.HandlerMessage(msg, 2, "获取数据失败，请稍后再试", mHandler);
			e.printStackTrace();
		}
	}

	private void updateData(String cardList) throws JSONException {
		// Cleared first so each reload replaces the list instead of appending duplicates.
		mdata.clear();
		JSONArray jsonArray = new JSONArray(cardList);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject card = jsonArray.getJSONObject(i);
			// refuseReason is read with optString and becomes "" when absent, while a missing
			// cardId, cardUserName or checkFlag throws and stops the loop at that card.
			mdata.add(new T0CardEntity(card.getString("cardId"), card.getString("cardUserName"),
					card.getString("checkFlag"), card.optString("refuseReason")));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_back:
			closeActivity();
			break;
		case R.id.titlelayout_nextLayout:
			Utils.startActivity(this, new Intent(mContext, AddcardActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held back key close the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity() {
		finish();
		// Called right after finish so this exit uses the slide-right animation pair.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
