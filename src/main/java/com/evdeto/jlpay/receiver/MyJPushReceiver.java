/*
 * Receives push broadcasts from the JPush SDK, logs their extras, and opens PushMsgActivity with a
 * title and body when a custom message arrives or a notification is tapped. onReceive first passes
 * the whole extras Bundle to printBundle, then branches on the intent action. The title, content
 * and extras fields are overwritten by each matching broadcast and are read only within that same
 * call.
 */
package com.evdeto.jlpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evdeto.jltpay.PushMsgActivity;
import com.evdeto.jltpay.utils.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {

	private static String TAG = "MyJPushReceiver";

	private String title = "";
	private String content ="";
	private String extras = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// printBundle runs before the action is checked, so every broadcast is dumped to the log,
		// including ones that fall to the unhandled branch.
		Bundle bundle = intent.getExtras();
		Log.d(TAG, printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {// 注册成功，收到调试TAG
			Utils.LogShow(TAG,"ACTION_REGISTRATION_ID");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {// 收到自定义消息
			Utils.LogShow(TAG,"ACTION_MESSAGE_RECEIVED");
			// A custom message carries its text under EXTRA_TITLE and EXTRA_MESSAGE, while the
			// opened-notification branch below reads EXTRA_NOTIFICATION_TITLE and EXTRA_ALERT
			// instead.
			title = bundle.getString(JPushInterface.EXTRA_TITLE);
			content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

			Utils.LogShow("title", title);
			Utils.LogShow("content", content);
			Utils.LogShow("extras", extras);
			Intent i = new Intent(context, PushMsgActivity.class);
			i.putExtra("content", content);
			i.putExtra("title", title);
			// Starting an activity from a non-Activity context, such as a receiver's, needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {// 收到消息通知
			Utils.LogShow(TAG, "ACTION_NOTIFICATION_RECEIVED");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {// 点击通知
			title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			content = bundle.getString(JPushInterface.EXTRA_ALERT);
			extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Utils.LogShow(TAG, "ACTION_NOTIFICATION_OPENED");
			Intent i = new Intent(context, PushMsgActivity.class);
			i.putExtra("content", content);
			i.putExtra("title", title);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

			Utils.LogShow("title", title);
			Utils.LogShow("content", content);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Adds one "key:..., value:..." line per extra, each starting with a newline. The notification
	 * id is read as an int and the connection flag as a boolean, and every other key is read as a
	 * string.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				Utils.LogShow(TAG,"EXTRA_NOTIFICATION_ID");
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				Utils.LogShow(TAG,"EXTRA_CONNECTION_CHANGE");
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {//获取扩展字段内容
				Utils.LogShow(TAG,"EXTRA_EXTRA");
				// An empty or absent extras string adds no line, and continue moves on to the next
				// key.
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Utils.LogShow(TAG, "This message has no Extra data");
					continue;
				}
				
				try {
					// Each top-level JSON field becomes its own line, so {"a":1,"b":"x"} gives
					// "value: [a - 1]" and "value: [b - x]". Text that is not valid JSON only logs
					// the error and adds nothing for that key.
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Utils.LogShow(TAG, "Get message extra JSON error!");
				}
				
			} else {
				Utils.LogShow(TAG,"else");
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
