/*
 * Shows one dispatched transaction taken from DataSession under "dispatchList" and lets the
 * merchant attach proof pictures and a re-signed receipt, then uploads them as a signed form POST.
 * Pictures come from SelectPhotoActivity through the static lists in GirdItemAdapter, and the
 * signature image comes from the static resigntureImgPath; both are Base64-encoded into
 * bitmapBase64List. Tapping the upload button starts a worker thread that posts the form and
 * parses the JSON reply. The thread hands its outcome back to the main thread as Handler message
 * codes, which drive the progress dialog and finally close the screen.
 */
package com.evdeto.jlpay.merchantmanager.immediatelytoaccount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.entity.Construction;
import com.evdeto.jlpay.entity.TradeDispatchEntity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.imageselected.photo.ImageLoader;
import com.evdeto.jlpay.imageselected.photo.SelectPhotoActivity;
import com.evdeto.jlpay.imageselected.photo.adapter.GirdItemAdapter;
import com.evdeto.jlpay.imageselected.photo.adapter.GridAdapter;
import com.evdeto.jlpay.rechange.swipcard.SignatureActivity;
import com.evdeto.jlpay.view.MyGridView;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataSession;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TradeDispatchActivity extends Activity implements View.OnClickListener {
    private Context mContext;

    private TradeDispatchEntity tradeDispatchEntity;

    private ImageView back;
    private ImageView tradedispatch_receipt_reSign_img;

    private TextView title;
    private TextView tradedispatch_merchtnm;
    private TextView tradedispatch_updtDate;
    private TextView tradedispatch_sysSeqNum;
    private TextView tradedispatch_termNo;
    private TextView tradedispatch_retrivlRef;
    private TextView tradedispatch_pan;
    private TextView tradedispatch_amtTrans;
    private TextView tradedispatch_uploadFlag;
    private TextView tradedispatch_checkFlag;
    private TextView tradedispatch_dispatchReason;
    private TextView tradedispatch_refuseReason;
    private TextView tradedispatch_needUploadData;

    private LinearLayout tradedispatch_refuseReason_layout;
    private LinearLayout tradedispatch_receipt_reSign_layout;
    private Button dispatchupload_bt;


    private MyGridView noScrollgridview;
    /**
     * Request code for the photo picker; onActivityResult only reacts to this code.
     */
    private static final int GET_PIC_PATH = 0x01;
    private boolean isFocus = true;
    private Message msg = null;
    /**
     * Static so it can be filled from outside this instance; initParams clears it so a path left
     * by an earlier screen is not reused.
     */
    public static String resigntureImgPath;

    /**
     * Upload endpoint built once from Construction.HOST on port 80.
     */
    public static String host = "http://" + Construction.HOST + ":80/jlagent/dispatchDataUpload";
    private GridAdapter adapter;
    /**
     * Base64 images that become the pic_N form fields; filled by handler case 2 and by onResume.
     */
    private List<String> bitmapBase64List = new ArrayList<>();
    private List<Bitmap> BitmapList = new LinkedList<>();
    private ProgressDialog showProDialog = null;
    /**
     * Written by the worker thread from the reply's "message" field and read on the main thread in
     * cases 1 and FAILED.
     */
    private String resultMsg;

    private final static int SUCCESS = 3;
    private final static int FAILED = 4;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 3 and 4 come from the upload thread; each shows its result in the dialog and,
            // two seconds later, sends 0 (close the screen) or 1 (dismiss and toast).
            switch (msg.what) {
                case 0:
                    if (showProDialog != null && showProDialog.isShow())
                        showProDialog.dismiss();
                    closeActivity();
                    break;
                case 1:
                    if (showProDialog != null && showProDialog.isShow())
                        showProDialog.dismiss();

                    ToastManager.show(TradeDispatchActivity.this, resultMsg);
                    break;
                case 2:
                    // Encodes every picture currently selected in GirdItemAdapter; a file that
                    // fails to read is skipped by the catch so the others are still added.
                    for (int i = 0; i < GirdItemAdapter.mSelectedImage.size(); i++) {
                        Utils.LogShow("position" + i, GirdItemAdapter.mSelectedImage.get(i));
                        try {
                            bitmapBase64List.add(Utils.bitmapToBase64(Utils.readBitMap(GirdItemAdapter.mSelectedImage.get(i))));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Refreshes the grid so it shows the new selection.
                    adapter.update();
                    break;
                case SUCCESS:
                    showProDialog.stopAnimation();

                    showProDialog.setContentText("调单资料上传成功！");
                    showProDialog.setShowAnimation();
                    showProDialog.setprodialogContentImg(R.drawable.right);

                    // After two seconds code 0 dismisses the dialog and leaves the screen.
                    handler.sendEmptyMessageDelayed(0, 2000);
                    break;
                case FAILED:
                    showProDialog.stopAnimation();

                    // Prefers the server's message; falls back to a generic failure text when it
                    // is empty.
                    if (Utils.isNotEmpty(resultMsg)) {

                        showProDialog.setContentText(resultMsg);
                    } else {
                        showProDialog.setContentText("上传失败");
                    }
                    showProDialog.setShowAnimation();
                    showProDialog.setprodialogContentImg(R.drawable.error);


                    // Code 1 dismisses the dialog and toasts resultMsg, keeping the screen open
                    // for another attempt.
                    handler.sendEmptyMessageDelayed(1, 2000);
                    break;
                default:
                    break;
            }
        }
    };


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tradedispatch);
        // The order matters: the entity must be loaded before views are filled, and views must be
        // found before listeners are set. Any exception stops the remaining steps, so a missing
        // DataSession entry leaves the screen partly set up.
        try {
            MyApplication.getInstance().addActivity(this);
            initParams();
            initUI();
            registerEvent();
            showData2View();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initParams() {
        resigntureImgPath = null;
        mContext = this;

        tradeDispatchEntity = (TradeDispatchEntity) DataSession.get("dispatchList");
        // Throws when DataSession holds nothing under "dispatchList", which the catch in onCreate
        // absorbs.
        Utils.LogShow("tradeDispatchEntity", "" + tradeDispatchEntity.toString());
    }


    private void initUI() {
        back = (ImageView) findViewById(R.id.titlelayout_back);
        tradedispatch_receipt_reSign_img = (ImageView) findViewById(R.id.tradedispatch_receipt_reSign_img);
        title = (TextView) findViewById(R.id.titlelayout_title);
        tradedispatch_merchtnm = (TextView) findViewById(R.id.tradedispatch_merchtnm);
        tradedispatch_updtDate = (TextView) findViewById(R.id.tradedispatch_updtDate);
        tradedispatch_sysSeqNum = (TextView) findViewById(R.id.tradedispatch_sysSeqNum);
        tradedispatch_termNo = (TextView) findViewById(R.id.tradedispatch_termNo);
        tradedispatch_retrivlRef = (TextView) findViewById(R.id.tradedispatch_retrivlRef);
        tradedispatch_pan = (TextView) findViewById(R.id.tradedispatch_pan);
        tradedispatch_amtTrans = (TextView) findViewById(R.id.tradedispatch_amtTrans);
        tradedispatch_uploadFlag = (TextView) findViewById(R.id.tradedispatch_uploadFlag);
        tradedispatch_checkFlag = (TextView) findViewById(R.id.tradedispatch_checkFlag);
        tradedispatch_dispatchReason = (TextView) findViewById(R.id.tradedispatch_dispatchReason);
        tradedispatch_refuseReason = (TextView) findViewById(R.id.tradedispatch_refuseReason);
        tradedispatch_needUploadData = (TextView) findViewById(R.id.tradedispatch_needUploadData);


        tradedispatch_refuseReason_layout = (LinearLayout) findViewById(R.id.tradedispatch_refuseReason_layout);
        tradedispatch_receipt_reSign_layout = (LinearLayout) findViewById(R.id.tradedispatch_receipt_reSign_layout);
        dispatchupload_bt = (Button) findViewById(R.id.dispatchupload_bt);
        noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);

        // Keeps the grid from taking focus away from the rest of the layout.
        noScrollgridview.setFocusable(false);

    }


    private void showData2View() {
        title.setText("调单详情");

        Utils.setText(tradedispatch_merchtnm, tradeDispatchEntity.getMchtNm());
        Utils.setText(tradedispatch_updtDate, Utils.FormatDateTimeString(tradeDispatchEntity.getUpdtDate()));
        Utils.setText(tradedispatch_sysSeqNum, tradeDispatchEntity.getSysSeqNum());
        Utils.setText(tradedispatch_termNo, tradeDispatchEntity.getTermNo());
        Utils.setText(tradedispatch_retrivlRef, tradeDispatchEntity.getRetrivlRef());
        Utils.setText(tradedispatch_pan, tradeDispatchEntity.getPan());
        Utils.setText(tradedispatch_amtTrans, "￥ " + tradeDispatchEntity.getAmtTrans());
        // An upload flag of "0" means uploaded; every other value, including null, shows as not
        // uploaded.
        if("0".equals(tradeDispatchEntity.getUploadFlag()))
            Utils.setText(tradedispatch_uploadFlag, "已上传");
        else
            Utils.setText(tradedispatch_uploadFlag, "未上传");

        // A check flag of "0" (approved) hides both the refusal reason and the upload button. "2"
        // (refused) shows the reason and the button. Any other value is treated as not yet
        // checked, with the button shown and the reason hidden.
        if("0".equals(tradeDispatchEntity.getCheckFlag())){
            Utils.setText(tradedispatch_checkFlag, "审核通过");
            tradedispatch_refuseReason_layout.setVisibility(View.GONE);
            dispatchupload_bt.setVisibility(View.GONE);
            Utils.setText(tradedispatch_refuseReason, "");
        }
        else if("2".equals(tradeDispatchEntity.getCheckFlag())){
            Utils.setText(tradedispatch_checkFlag, "审核拒绝");
            tradedispatch_refuseReason_layout.setVisibility(View.VISIBLE);
            Utils.setText(tradedispatch_refuseReason, tradeDispatchEntity.getRefuseReason());
            dispatchupload_bt.setVisibility(View.VISIBLE);
        }
        else {
            dispatchupload_bt.setVisibility(View.VISIBLE);
            tradedispatch_refuseReason_layout.setVisibility(View.GONE);

            Utils.setText(tradedispatch_checkFlag, "未审核");
            Utils.setText(tradedispatch_refuseReason, "");
        }
        Utils.setText(tradedispatch_dispatchReason, tradeDispatchEntity.getDispatchReason());
        Utils.setText(tradedispatch_needUploadData, tradeDispatchEntity.getNeedUploadData());

        // A transparent selector hides the default highlight on grid items.
        noScrollgridview.setSelector(new ColorDrawable(0));
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
    }


    private void registerEvent() {
        back.setOnClickListener(this);
        dispatchupload_bt.setOnClickListener(this);
        tradedispatch_receipt_reSign_layout.setOnClickListener(this);
        ViewClickEffect.Click(dispatchupload_bt);

        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the cell just past the selected pictures opens the picker; for example,
                // with two pictures selected, position 2 starts SelectPhotoActivity and positions
                // 0 and 1 do nothing.
                if (position == GirdItemAdapter.selectedpicPath.size()) {
                    Intent intent = new Intent(TradeDispatchActivity.this, SelectPhotoActivity.class);
                    startActivityForResult(intent, GET_PIC_PATH);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        Utils.LogShow("onResume", "onResume");
        isFocus = true;

        // When a signature path is set, its image is shown and also encoded into the upload list.
        // This runs on every resume while the path is set.
        if (Utils.isNotEmpty(resigntureImgPath)) {
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(resigntureImgPath, tradedispatch_receipt_reSign_img);
            bitmapBase64List.add(Utils.bitmapToBase64(Utils.readBitMap(resigntureImgPath)));
        }

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so returning from the picker in any way re-encodes the
        // current selection through handler code 2.
        switch (requestCode) {
            case GET_PIC_PATH:
                Utils.LogShow("onActivityResult", "onActivityResult");
                Utils.HandlerMessage(msg, 2, resultMsg, handler);
                break;

            default:
                break;
        }
    }

    /**
     * Replaces any earlier dialog with a new one that cannot be cancelled by touch or back, so the
     * user waits for the upload outcome.
     */
    public void showProgressDialog(String title) {
        showProDialog = new ProgressDialog(this).builder();
        showProDialog.setCancelable(false);
        showProDialog.setCanceledOnTouchOutside(false);
        showProDialog.setContentText(title);
        showProDialog.setViewVisiable(1, 1);
        showProDialog.show();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {



            // Opens the signature screen, prefilled with this transaction's terminal, card,
            // amount, date, sequence and reference numbers; the issuer, acquirer, batch, auth and
            // expiry fields are sent empty.
            case R.id.tradedispatch_receipt_reSign_layout:
                intent = new Intent(TradeDispatchActivity.this, SignatureActivity.class);
                intent.putExtra("From", 1);
                intent.putExtra("terminalNo", tradeDispatchEntity.getTermNo());
                intent.putExtra("cardNo", tradeDispatchEntity.getPan());
                intent.putExtra("transType", TradeInfo.FUNCTION.RECHARGE);
                intent.putExtra("transAmount", tradeDispatchEntity.getAmtTrans());
                intent.putExtra("transDate",tradeDispatchEntity.getUpdtDate());
                intent.putExtra("issNo", "");
                intent.putExtra("acqNo", "");
                intent.putExtra("serialNumber", tradeDispatchEntity.getSysSeqNum());
                intent.putExtra("batchNumber", "");
                intent.putExtra("authNo", "");
                intent.putExtra("refNo", tradeDispatchEntity.getRetrivlRef());
                intent.putExtra("expDate", "");
                intent.putExtra("WAY", "SWINGCARD");
                startActivity(intent);
                break;

            case R.id.titlelayout_back:
                closeActivity();
                break;

            case R.id.dispatchupload_bt:
                // Upload is refused only when there is no signature path and no encoded picture at
                // all; otherwise the dialog appears and the network work moves off the main
                // thread.
                if (!Utils.isNotEmpty(resigntureImgPath) && bitmapBase64List.size() == 0) {
                    ToastManager.show(mContext, "重签小票和调单证明图片不能同时为空！");
                } else {
                    showProgressDialog("正在提交...");

                    new Thread(runnable).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press, not repeats, and consumes it so the shared selection
        // is cleared before the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the static selections in GirdItemAdapter so the next screen that uses them starts
     * empty.
     */
    private void closeActivity() {
        isFocus = false;
        finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);

        try {
            GirdItemAdapter.mSelectedImage.clear();
            GirdItemAdapter.selectedpicPath.clear();
            GirdItemAdapter.selectedpicName.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on a background thread and reports back only through handler messages. A reply whose
     * "code" is "0" counts as success; any other code, unparsable JSON, or an empty body from a
     * failed request sends FAILED.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            String result;
            try {
                // The sign is computed before the request is built and is sent as the "sign"
                // field.
                result = (String) setImgByStr(bitmapBase64List, tradeDispatchEntity.getMchtNo(), tradeDispatchEntity.getUpdtDate(), tradeDispatchEntity.getRetrivlRef(), entryp());
                Utils.LogShow("result", result);
                JSONObject jObject = new JSONObject(result);
                String resultStatus = jObject.getString("code").trim();
                resultMsg = jObject.getString("message").trim();
                if ("0".equals(resultStatus)) {
                    Utils.HandlerMessage(msg, SUCCESS, null, handler);
                } else {
                    Utils.HandlerMessage(msg, FAILED, null, handler);
                }
            } catch (Exception e) {
                Utils.HandlerMessage(msg, FAILED, null, handler);
                e.printStackTrace();
            }
        }

    };

    // Builds the MD5 signature sent with the upload request.
    private String entryp() {

        // Key appended as the last signed field.
        String key = "YOUR_SIGN_KEY";
        try {
            // LinkedHashMap keeps insertion order, so Utils.StringbuBuffer2MD5 receives mchtNo,
            // retrivlRef, tradeTime, picCount and key in this fixed order. Its output is then
            // passed through Utils.getMD5Encrypt.
            Map<String, String> signParams = new LinkedHashMap<String, String>();
            signParams.put("mchtNo", tradeDispatchEntity.getMchtNo());
            signParams.put("retrivlRef", tradeDispatchEntity.getRetrivlRef());
            signParams.put("tradeTime", tradeDispatchEntity.getUpdtDate());
            // picCount here is taken from BitmapList, while the request's picCount is taken from
            // the Base64 list passed to setImgByStr.
            signParams.put("picCount", "" + BitmapList.size());
            signParams.put("key", key);
            String result = Utils.StringbuBuffer2MD5(signParams);
            return Utils.getMD5Encrypt(result);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Reached only when signing throws, in which case the request goes out with a null sign.
        return null;
    }

    /**
     * Sends the params as a UTF-8 form body; each value is cast to String, which holds because
     * setImgByStr stores only strings. It returns null after sending FAILED if the request throws.
     */
    private HttpResponse post(Map<String, Object> params, String url) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("charset", "UTF-8");
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            HttpResponse response;
            // With no params the POST is sent without a body.
            if (params != null && params.size() > 0) {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (String key : params.keySet()) {
                    pairs.add(new BasicNameValuePair(key, (String) params.get(key)));
                }
                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                response = httpClient.execute(httpPost);
            } else {
                response = (HttpResponse) httpClient.execute(httpPost);
            }

            return response;
        } catch (Exception e) {
            Utils.HandlerMessage(msg, FAILED, null, handler);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the response body as a string, or "" when there was no response or reading it
     * failed, which makes the caller's JSON parse fail.
     */
    private Object getValues(Map<String, Object> params, String url) {
        String result = "";
        HttpResponse response = post(params, url);
        if (response != null) {
            try {
                result = EntityUtils.toString(response.getEntity());
                response.removeHeaders("operator");
            } catch (Exception e) {
                Utils.HandlerMessage(msg, FAILED, null, handler);
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds the form: the three transaction fields, picCount, one pic_N per image numbered from
     * 1, and the sign. For example, three images give picCount "3" and pic_1 to pic_3.
     */
    private Object setImgByStr(List<String> picBase64, String mchtNo, String tradeTime, String retrivlRef, String sign) {
        try {
            String url = host;
            // HashMap gives no fixed field order, unlike the signing map.
            Map<String, Object> pictureList = new HashMap<String, Object>();
            pictureList.clear();
            pictureList.put("mchtNo", mchtNo);
            pictureList.put("tradeTime", tradeTime);
            pictureList.put("retrivlRef", retrivlRef);
            pictureList.put("picCount", "" + picBase64.size());

            for (int i = 0; i < picBase64.size(); i++) {
                pictureList.put("pic_" + (i + 1), "" + picBase64.get(i));
            }
            pictureList.put("sign", sign);
            return getValues(pictureList, url);
        } catch (Exception e) {
            Utils.HandlerMessage(msg, FAILED, null, handler);
            e.printStackTrace();
        }
        // Returned only when building the form throws; the caller's JSON parse then fails and
        // sends FAILED again.
        return null;
    }
}
