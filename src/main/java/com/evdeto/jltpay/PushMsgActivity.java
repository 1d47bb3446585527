/*
 * Shows a push message whose title and content come from the launching Intent's "title" and
 * "content" extras, under a fixed screen title. The back arrow and the back key both finish it
 * with the same right-slide animation.
 */
package com.evdeto.jltpay;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jltpay.utils.Utils;

/**
 * 推送消息：显示 MyJPushReceiver 传来的标题（extra "title"）和内容（extra "content"）
 */
public class PushMsgActivity extends Activity implements View.OnClickListener {
	private ImageView back = null;
	private TextView title_tv = null;
	private TextView pushmsg_title = null;
	private TextView pushmsg_content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pushmsg);
		back = (ImageView) findViewById(R.id.titlelayout_back);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		pushmsg_title = (TextView) findViewById(R.id.pushmsg_title);
		pushmsg_content = (TextView) findViewById(R.id.pushmsg_content);
		title_tv.setText(R.string.pushmsg_title);
		back.setOnClickListener(this);
		Utils.setText(pushmsg_title, getIntent().getStringExtra("title"));
		Utils.setText(pushmsg_content, getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow has this listener, so any click here means back.
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a zero repeat count handles a held key only once; other keys take the
		// default path.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
