/*
 * Shows a multi-select grid of the gallery images. onCreate clears the previous picks and starts a
 * background scan of the DCIM and Pictures trees. The scan sorts the files newest first and posts
 * the path list to the main-thread handler, which copies it into the list the adapter reads. Taps
 * toggle entries in GirdItemAdapter's static pick list. The done button merges the picks into the
 * confirmed lists and returns RESULT_OK; back, or the back key, discards them and returns
 * RESULT_CANCELED.
 */
package com.evdeto.jlpay.imageselected.photo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeto.jlpay.imageselected.photo.adapter.GirdItemAdapter;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择图片：列出手机相册（DCIM、Pictures 目录）里的图片，可多选，
 * "完成"后所选图片经 GirdItemAdapter 的静态列表交给调用页
 */
public class SelectPhotoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView back;
	private TextView title_tv, done_tv;
	private RelativeLayout doneLayout;
	private GridView grid;
	private GirdItemAdapter adapter;
	/**
	 * The adapter holds this same list instance, and the handler refills it in place, so the field
	 * must never be reassigned.
	 */
	private List<String> mImgs = new ArrayList<String>();
	private Message msg = null;

	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message message) {
			// Only what 1, the scan result, is handled.
			switch (message.what) {
			case 1:
				mImgs.clear();
				mImgs.addAll((List<String>) message.obj);
				// The empty view is attached only once the scan has finished, so the "no images"
				// view cannot show while scanning is still running.
				grid.setEmptyView(findViewById(R.id.selectphoto_empty));
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectphoto);
		MyApplication.getInstance().addActivity(this);
		// 本次重新勾选
		GirdItemAdapter.mSelectedImage.clear();
		back = (ImageView) findViewById(R.id.titlelayout_back);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		doneLayout = (RelativeLayout) findViewById(R.id.titlelayout_nextLayout);
		done_tv = (TextView) findViewById(R.id.titlelayout_nextTv);
		grid = (GridView) findViewById(R.id.selectphoto_grid);
		title_tv.setText(R.string.selectphoto_title);
		// The count starts at 0 because the picks were just cleared.
		done_tv.setText(getString(R.string.selectphoto_done, 0));
		doneLayout.setVisibility(View.VISIBLE);
		adapter = new GirdItemAdapter(this, mImgs);
		grid.setAdapter(adapter);
		back.setOnClickListener(this);
		doneLayout.setOnClickListener(this);
		grid.setOnItemClickListener(this);
		scanImages();
	}

	/** 在子线程中扫描相册目录，最新的在前 */
	private void scanImages() {
		new Thread() {
			@Override
			public void run() {
				List<File> files = new ArrayList<File>();
				scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
				scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
				Collections.sort(files, new Comparator<File>() {
					@Override
					public int compare(File f1, File f2) {
						// The arguments are reversed, so a file modified later sorts ahead of an
						// older one.
						return Long.compare(f2.lastModified(), f1.lastModified());
					}
				});
				List<String> paths = new ArrayList<String>();
				for (File file : files) {
					paths.add(file.getAbsolutePath());
				}
				Utils.LogShow("图片数量", paths.size());
				Utils.HandlerMessage(msg, 1, paths, handler);
			}
		}.start();
	}

	private void scanDir(File dir, List<File> files) {
		// A missing or unreadable folder gives null here and is skipped.
		File[] list = dir == null ? null : dir.listFiles();
		if (list == null) {
			return;
		}
		for (File file : list) {
			// Dot-named files and folders are skipped, along with everything inside such folders.
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				scanDir(file, files);
			} else if (Utils.checkImgType(file.getName())) {
				files.add(file);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// select returns the new pick count, which is shown on the done label.
		done_tv.setText(getString(R.string.selectphoto_done, adapter.select(position)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_back:
			cancel();
			break;
		case R.id.titlelayout_nextLayout:
			// The merge happens before finish, so selectedpicPath already holds the new paths when
			// the caller handles RESULT_OK.
			GirdItemAdapter.confirmSelected();
			setResult(RESULT_OK);
			closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring a repeat count of 0 keeps a held key from calling cancel more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 不选：本次勾选作废 */
	private void cancel() {
		// Clearing the picks here means a cancelled pass leaves selectedpicPath and
		// selectedpicName unchanged.
		GirdItemAdapter.mSelectedImage.clear();
		setResult(RESULT_CANCELED);
		closeActivity();
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
