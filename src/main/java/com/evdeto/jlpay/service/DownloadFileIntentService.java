/*
 * Downloads a file through the system DownloadManager and reports the outcome as a local
 * broadcast. onHandleIntent reads url, name, tips and type from the start intent's extras into
 * fields, rejects an empty url with a toast, then calls downLoadFile. downLoadFile enqueues the
 * request and blocks the worker thread, polling the download's status until it succeeds, fails or
 * the query throws. Listeners must register with LocalBroadcastManager for the action set on the
 * result intent.
 */
package com.evdeto.jlpay.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.utils.Utils;

import java.io.File;

public class DownloadFileIntentService extends IntentService {
  private String url;
  private String name;
  private String tips;
  private int type;

  public DownloadFileIntentService() {
    super("DOWNLOAD");
  }

  @Override public void onCreate() {
    super.onCreate();
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Runs on the IntentService worker thread, so the blocking poll doesn't stall the UI; queued
   * intents are handled one at a time, each overwriting the fields.
   */
  @Override protected void onHandleIntent(@Nullable Intent intent) {
    Bundle bundle = intent.getExtras();
    url = bundle.getString("url");
    name = bundle.getString("name");
    tips = bundle.getString("tips");
    type = bundle.getInt("type");
    Utils.LogEShow("name", name);
    if (TextUtils.isEmpty(url)) {
      ToastManager.show(this, "下载地址不能为空");
      return;
    } else {
      downLoadFile();
    }
  }

  private void downLoadFile() {
    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    // The destination is one fixed file under FinalConstant.JLPAY_PATH whatever name is passed, so
    // every download targets the same path; name only becomes the notification title and the
    // FileNanme extra.
    request.setDestinationUri(Uri.fromFile(new File(FinalConstant.JLPAY_PATH + "zjmspay.apk")));
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
    request.setTitle(name);

    request.setAllowedOverRoaming(false);
    request.allowScanningByMediaScanner();

    // The returned id is the only handle on this download; filtering the query by it limits the
    // cursor to this one row.
    long id = dm.enqueue(request);
    Intent intent = new Intent();
    DownloadManager.Query query = new DownloadManager.Query();
    query.setFilterById(id);
    boolean downloading = true;
    // poll the download status until it finishes or fails
    while (downloading) {
      try {
        Cursor cur = dm.query(query);
        if (cur != null && cur.moveToFirst()) {
          int status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
          switch (status) {
            // These states leave downloading true, so the loop queries again straight away.
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
              break;
            // Success sends successflag 1 with the fixed path and the caller's type, so the
            // receiver can tell which request finished.
            case DownloadManager.STATUS_SUCCESSFUL: {
              intent.putExtra("FileNanme", name);
              intent.putExtra("path", FinalConstant.JLPAY_PATH + "zjmspay.apk");
              intent.putExtra("Status", "下载完成");
              intent.putExtra("successflag", 1);
              intent.putExtra("type", type);
              intent.setAction("com.evdeto.jltpay.dowanload_action");
              LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
              stopSelf();
              downloading = false;
              break;
            }
            // Failure sends the same extras with successflag 0, so receivers must check the flag
            // rather than the path.
            case DownloadManager.STATUS_FAILED: {
              intent.putExtra("FileNanme", name);
              intent.putExtra("path", FinalConstant.JLPAY_PATH + "zjmspay.apk");
              intent.putExtra("Status", "下载失败");
              intent.putExtra("successflag", 0);
              intent.putExtra("type", type);
              intent.setAction("com.evdeto.jltpay.dowanload_action");
              LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
              stopSelf();
              downloading = false;
              break;
            }
          }
        }
        if (cur != null) {
          cur.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
        downloading = false;
        break;
      }
    }
  }
}
