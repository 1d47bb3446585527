/*
 * Collects a handwritten signature for a finished card transaction and saves it as an image before
 * moving on. findView loads the layout and reads the trade details from the launching Intent,
 * building a code from the transaction date and reference number that is drawn into the signature
 * view. Confirm, allowed only while the static sinatureFlag is true, starts a worker thread that
 * captures the view and saves it as sign.png. On success, signatureConfirm either forwards the
 * trade details to ReceiptUploadActivity or returns RESULT_OK, depending on the WAY extra. Back
 * opens a dialog whose confirm button closes the screen without saving.
 */
package com.evdeto.jlpay.rechange.swipcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evdeto.jlpay.BaseActivity;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.view.SignatureView;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

/**
 * @category 电子签名
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener {
    private SignatureView sv_sign;
    private TextView bt_confirm, bt_cancel;
    private Bitmap shotSignView;
    private Context mContext;
    /**
     * Starts at -1, but initParams replaces it with the From extra, which defaults to 0 when
     * absent.
     */
    private int from = -1;
    private String expDate;
    private String TerminalNo;
    private String bankcardNo;
    private TradeInfo.FUNCTION function;
    private String transAmount, transDate, issNo, acqNo, serialNumber,
            batchNumber, authNo, referNo, signatureCode, way;
    private TipsDiaolg tipsDialog = null;

    /**
     * Static, so one value is shared by every instance and outlives this activity; onClick only
     * reads it to decide whether confirm may save.
     */
    public static boolean sinatureFlag = false;

    @Override
    public void findView() {
        setContentView(R.layout.activity_signature);
        mContext = this;
        // All setup, including initParams, sits in one try, so a failure there, such as a
        // transDate shorter than four characters, is only printed and the later steps like the
        // click effects are skipped.
        try {
            sv_sign = (SignatureView) findViewById(R.id.sv_sign);
            bt_confirm = (TextView) findViewById(R.id.bt_confirm);
            bt_cancel = (TextView) findViewById(R.id.bt_cancel);
            initParams();

            ViewClickEffect.Click(bt_confirm);
            ViewClickEffect.Click(bt_cancel);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void registeredEvents() {
        bt_confirm.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
    }

    @Override
    public void init() {
        sv_sign.clear();
    }

    public void initParams() {
        Intent intent = getIntent();
        from = intent.getIntExtra("From", 0);

        bankcardNo = intent.getStringExtra("cardNo");

        function = (TradeInfo.FUNCTION) intent.getSerializableExtra("transType");

        transAmount = intent.getStringExtra("transAmount");
        Utils.LogShow("transAmount", transAmount);

        transDate = intent.getStringExtra("transDate");
        Utils.LogShow("transDate", transDate);


        issNo = intent.getStringExtra("issNo");
        Utils.LogShow("issNo", issNo);


        acqNo = intent.getStringExtra("acqNo");
        Utils.LogShow("acqNo", acqNo);


        serialNumber = intent.getStringExtra("serialNumber");
        Utils.LogShow("serialNumber", serialNumber);


        batchNumber = intent.getStringExtra("batchNumber");
        Utils.LogShow("batchNumber", batchNumber);


        authNo = intent.getStringExtra("authNo");
        Utils.LogShow("authNo", authNo);


        referNo = intent.getStringExtra("refNo");
        Utils.LogShow("referNo", referNo);


        expDate = intent.getStringExtra("expDate");


        // signatureConfirm compares WAY with equals, so this extra must be present for confirm to
        // succeed.
        way = intent.getStringExtra("WAY");
        // signature code: first four digits of the transaction date followed by the reference number
        signatureCode = transDate.substring(0, 4) + referNo;

        // For example, transDate ABCDEF and refNo 123 yield ABCD123; a transDate under four
        // characters makes the substring above throw.
        Utils.LogShow("signatureCode", signatureCode);
        Utils.LogShow("WAY", way);

        // The code is passed through Utils.transFormSignatureCode before the view shows it.
        sv_sign.setTextContext(Utils.transFormSignatureCode(signatureCode));

    }

    @Override
    public void onClick(View view) {
        // This activity is also the listener for the tips dialog's buttons, so their ids share
        // this switch.
        switch (view.getId()) {

            case R.id.bt_confirm:
                // Capturing and writing the image run on a separate thread rather than the UI
                // thread.
                if (sinatureFlag)
                    new TakeShotThread().start();
                else
                    ToastManager.show(mContext, "为保证交易有效性，请您完成电子签名！");
                break;
            case R.id.bt_cancel:
                sv_sign.clear();
                break;

            case R.id.tipsBtConfirm:
                tipsDialog.dismiss();
                // Leaving through the dialog finishes without saving the signature or setting a
                // result.
                closeActivity();
                break;

            case R.id.tipsBtCancel:
                tipsDialog.dismiss();
                break;

            default:
                break;
        }
    }

    public void closeActivity() {
        finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    public void signatureConfirm() {
        // Swipe-card trades go on to upload the receipt with the extras received here; any other
        // WAY just reports RESULT_OK to the caller. Both branches then finish this screen.
        if (way.equals("SWINGCARD")) {
            Intent intent = new Intent();
            intent.setClass(mContext, ReceiptUploadActivity.class);
            intent.putExtra("From", from);
            intent.putExtra("terminalNo", TerminalNo);
            intent.putExtra("cardNo", bankcardNo);
            intent.putExtra("transType", function);
            intent.putExtra("transAmount", transAmount);
            intent.putExtra("transDate", transDate);
            intent.putExtra("issNo", issNo);
            intent.putExtra("acqNo", acqNo);
            intent.putExtra("serialNumber", serialNumber);
            intent.putExtra("batchNumber", batchNumber);
            intent.putExtra("authNo", authNo);
            intent.putExtra("refNo", referNo);
            intent.putExtra("expDate", expDate);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            setResult(RESULT_OK);

        }
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key opens the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showTipsDialog("系统提示", mContext.getResources().getString(R.string.signatureExitTips));
        }
        // Returning true consumes every key, so back never closes the activity directly; leaving
        // goes through the dialog.
        return true;
    }

    public class TakeShotThread extends Thread {
        @Override
        public void run() {
            // Any exception from capturing or saving is only printed, so the user gets no toast in
            // that case.
            try {
                takeshoot();
                super.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed save is told to the user, who can confirm again. signatureConfirm runs only once
     * savePic reports that sign.png was written.
     */
    private void takeshoot() {

        shotSignView = Utils.shot(sv_sign, 320, 256);
        if (Utils.savePic(shotSignView, FinalConstant.JLPAY_PATH,
                FinalConstant.JLPAY_PATH + "sign.png")) {
            // Called directly from the worker thread that runs takeshoot.
            signatureConfirm();
        } else {
            // The toast is posted to the UI thread because takeshoot runs on TakeShotThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastManager.show(mContext, "签名保存失败，请重试");
                }
            });
        }
    }


    public void showTipsDialog(String title, String content) {
        // A new dialog is built on each call and kept in tipsDialog, which the dialog button cases
        // in onClick dismiss.
        tipsDialog = new TipsDiaolg(this);
        tipsDialog.builder().setCancelable(false);
        tipsDialog.setBtOnclickListener(this);
        tipsDialog.setTitleText(title);
        tipsDialog.setContentText(content);
        tipsDialog.setViewVisiable(0, 1, 0, 1);
        tipsDialog.setBtVisiable(1, 1);
        tipsDialog.show();
    }

}
