/*
 * Presents the same two-list layout as ListViewDialog in a full-screen PopupWindow. The
 * constructor inflates the layout, caches the views and gives both lists one shared click
 * listener. It then makes the popup focusable, transparent and dismissable by an outside tap.
 * setAdapter shows or hides each column. setItemOnClick can later replace a side's listener.
 */
package com.evdeto.jlpay.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdeto.jlpay.adapter.DialogListViewAdapter;
import com.evdeto.jltpay.R;

public class MyListViewPopuWindow extends PopupWindow {

    private View mypopuwindowView;
    private Context mContext;

    private LinearLayout listView_layout; //布局
    private LinearLayout leftListViewLayout;
    private LinearLayout rightListViewLayout;
    private ListView rightListView;
    private ListView leftListView;

    /**
     * initUI must run before the listeners are set because it fills the list fields. Since both
     * lists share one listener, that listener has to use its AdapterView argument to tell which
     * list was tapped.
     */
    public MyListViewPopuWindow(Context context, AdapterView.OnItemClickListener listener) {
        this.mContext = context;
        mypopuwindowView = LayoutInflater.from(context).inflate(
            R.layout.listview_dialog_layout,
            null);
        initUI();
        rightListView.setOnItemClickListener(listener);
        leftListView.setOnItemClickListener(listener);
        popuInit();
    }

    private void initUI() {
        listView_layout = (LinearLayout) mypopuwindowView
            .findViewById(R.id.listView_layout);
        leftListViewLayout = (LinearLayout) mypopuwindowView
            .findViewById(R.id.leftListViewLayout);
        rightListViewLayout = (LinearLayout) mypopuwindowView
            .findViewById(R.id.rightListViewLayout);
        rightListView = (ListView) mypopuwindowView.findViewById(R.id.rightListView);
        leftListView = (ListView) mypopuwindowView.findViewById(R.id.leftListView);

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listView_layout.setLayoutParams(layout);
    }

    public void setAdapter(
        int rightflag,
        DialogListViewAdapter rightDialogListViewAdapter,
        int leftflag,
        DialogListViewAdapter leftDialogListViewAdapter) {
        // Uses the same rule as the dialog: flag 1 sets the adapter and shows the column, and any
        // other value hides it and keeps its old adapter.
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

    public void setItemOnClick(int rightflag, AdapterView.OnItemClickListener rightlistener,
        int leftflag, AdapterView.OnItemClickListener leftlistener) {
        // Only flag 1 replaces a side's listener. Any other value keeps the listener given to the
        // constructor.
        if (rightflag == 1) {
            rightListView.setOnItemClickListener(rightlistener);
        }

        if (leftflag == 1) {
            leftListView.setOnItemClickListener(leftlistener);
        }
    }

    public void setMyOutsideTouchable(boolean flag) {
        setOutsideTouchable(flag);
    }

    private void popuInit() {

        setContentView(mypopuwindowView); //设置view

        // MATCH_PARENT for both width and height makes the popup cover the whole window it is
        // shown in.
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

        // Focusable lets the popup's lists take touches and key events ahead of the window
        // underneath.
        setFocusable(true); //设置弹窗中控件能获取焦点的特性
        setOutsideTouchable(true); // 点击空白处弹窗消失
        update();
        // Alpha 0 makes the background fully transparent, so only the inflated layout is visible
        // while the popup still has a background drawable.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

    }
}
