/*
 * Shows up to two side-by-side lists under a title bar in a Dialog. Subclasses supply
 * confimrBtCallBack, which runs when the title bar's next area is tapped. Callers must construct
 * with a context and call builder() first. builder() inflates the layout, finds the views, creates
 * the Dialog and wires the confirm click. setTvText, setAdapter and show can then follow. Every
 * method except dismiss reads views or the dialog set in builder, so calling them earlier throws
 * NullPointerException.
 */
package com.evdeto.jlpay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeto.jlpay.adapter.DialogListViewAdapter;
import com.evdeto.jltpay.R;

/**
 * Title: ListViewDialog<br>
 * Description: listwiew样式的dialog<br>
 */
public abstract class ListViewDialog {

    private Context mContext;
    private LinearLayout listView_layout; //布局
    /**
     * Stays null until builder runs. isShowing checks for that, so dismiss is harmless before
     * building.
     */
    private Dialog dialog;
    private LinearLayout leftListViewLayout;
    private LinearLayout rightListViewLayout;
    private ListView rightListView;
    private ListView leftListView;
    private RelativeLayout titlelayout_nextLayout;
    private TextView titlelayout_nextTv;
    private ImageView titlelayout_back;
    private TextView titlelayout_title;

    public ListViewDialog(Context context) {
        this.mContext = context;

    }

    /**
     * Leaves mContext unset, so builder cannot inflate or create the dialog after this
     * constructor.
     */
    public ListViewDialog() {

    }

    /**
     * Returns this so that configuration calls can be chained after building.
     */
    public ListViewDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(mContext).inflate(
            R.layout.listview_dialog_layout, null);

        // 获取自定义Dialog布局中的控件
        listView_layout = (LinearLayout) view.findViewById(R.id.listView_layout);
        leftListViewLayout = (LinearLayout) view
            .findViewById(R.id.leftListViewLayout);
        rightListViewLayout = (LinearLayout) view
            .findViewById(R.id.rightListViewLayout);
        // 标题
        titlelayout_title = (TextView) view.findViewById(R.id.titlelayout_title);
        // 下一步
        titlelayout_nextTv = (TextView) view.findViewById(R.id.titlelayout_nextTv);
        //返回控件
        titlelayout_back = (ImageView) view.findViewById(R.id.titlelayout_back);

        // The back arrow is hidden and the next area is forced visible, so the title bar's right
        // side serves as the confirm button.
        titlelayout_back.setVisibility(View.GONE);
        titlelayout_nextLayout = (RelativeLayout) view
            .findViewById(R.id.titlelayout_nextLayout);
        titlelayout_nextLayout.setVisibility(View.VISIBLE);
        rightListView = (ListView) view.findViewById(R.id.rightListView);
        leftListView = (ListView) view.findViewById(R.id.leftListView);

        // Makes the list container fill its parent in both directions.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listView_layout.setLayoutParams(layout);

        // 定义Dialog布局和参数
        dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        // The inflated view becomes the dialog's content and uses the AlertDialogStyle theme.
        dialog.setContentView(view);

        //监听确定按钮
        setOnConfirm();

        return this;
    }

    private void setOnConfirm() {
        // A tap anywhere on the next area, not only on its text, reaches the subclass callback.
        titlelayout_nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimrBtCallBack();
            }

        });
    }

    public abstract void confimrBtCallBack();

    public void setTvText(String titleTxt, String nextTxt) {
        titlelayout_nextTv.setText(nextTxt);
        titlelayout_title.setText(titleTxt);
    }

    public void setAdapter(
        int rightflag,
        DialogListViewAdapter rightDialogListViewAdapter,
        int leftflag,
        DialogListViewAdapter leftDialogListViewAdapter) {
        // Only flag 1 sets the adapter and shows the column. Any other value hides it and leaves
        // its current adapter untouched. For example, (1, a, 0, b) shows only the right list
        // backed by a and ignores b.
        if (rightflag == 1) {

            rightListView.setAdapter(rightDialogListViewAdapter);
            rightListViewLayout.setVisibility(View.VISIBLE);
        } else {
            rightListViewLayout.setVisibility(View.GONE);
        }

        if (leftflag == 1) {

            leftListView.setAdapter(leftDialogListViewAdapter);
            leftListViewLayout.setVisibility(View.VISIBLE);
        } else {
            leftListViewLayout.setVisibility(View.GONE);
        }
    }

    public void dialogListViewUIUpdate(int rightflag, int leftflag) {

        // invalidateViews redraws the visible rows from the adapter's current data. Only lists
        // flagged 1 are redrawn.
        if (rightflag == 1) {
            rightListView.invalidateViews();
        }

        if (leftflag == 1) {
            leftListView.invalidateViews();
        }
    }

    public void setCancelable(boolean boo) {
        dialog.setCancelable(boo);
    }

    public void setItemOnClick(int rightflag, AdapterView.OnItemClickListener rightlistener,
        int leftflag, AdapterView.OnItemClickListener leftlistener) {
        // Both listeners are applied whatever the flags say, so passing null for one side removes
        // that list's click handling.
        rightListView.setOnItemClickListener(rightlistener);
        leftListView.setOnItemClickListener(leftlistener);

    }

    public void show() {
        // Outside-tap dismissal is turned on again at every show, which overrides any earlier
        // setting.
        dialog.setCanceledOnTouchOutside(true); //点击外部可关闭dialog
        dialog.show();
    }

    private boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
