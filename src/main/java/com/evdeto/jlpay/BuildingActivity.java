/*
 * Shows a fixed layout whose only control is a back image. Tapping it or pressing the back key
 * finishes the activity with a slide-right transition. The activity registers itself with
 * MyApplication when created.
 */
package com.evdeto.jlpay;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;

public class BuildingActivity extends Activity implements View.OnClickListener {
	private ImageView back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_building);
		MyApplication.getInstance().addActivity(this);
		back = (ImageView) this.findViewById(R.id.building_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press acts, so holding the key does not call finish
		// again and again.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		}
		return false;
	}

}
