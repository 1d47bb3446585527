/*
 * Grows a collapsed header by half the finger's travel while the list is at its top. On release it
 * either holds the header at full height and calls onRefresh, or collapses it again. Load-more
 * goes through startLoadMore, from a footer tap or an upward swipe that ends on the last row, and
 * runs only while pull-load is enabled and no load is running. The refreshing and loading flags
 * block repeats until stopRefresh() or stopLoadMore() is called.
 */
package com.evdeto.jlpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeto.jltpay.R;

/**
 * ListView with pull-down refresh and load-more. It has one header row (the refresh header), so
 * item positions start at 1. Pulling the header down past its height and releasing calls
 * onRefresh; a tap on the footer, or pulling up at the end of the list, calls onLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private TextView footerHint;
    /**
     * Height from resources: it is both the pull distance that arms a refresh and the height the
     * header keeps while refreshing.
     */
    private int headerHeight;
    private float downY;
    private float lastY;
    private boolean pullLoad;
    private boolean refreshing;
    private boolean loading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, null);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.view_xlistview_header_height);
        // The header starts collapsed and is added as a row that cannot be selected.
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, null);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
        // The footer hint stays hidden, and load-more stays disabled, until
        // setPullLoadEnable(true).
        footerHint.setVisibility(View.GONE);
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerHint.setText(R.string.view_xlistview_pull);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerHint.setText(R.string.view_xlistview_more);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(getContext().getString(R.string.view_xlistview_time, time));
    }

    private int getHeaderHeight() {
        // Reads the height last set through setHeaderHeight, not the measured height.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        lp.height = height;
        headerContent.setLayoutParams(lp);
    }

    private void startLoadMore() {
        if (pullLoad && !loading && listener != null) {
            loading = true;
            footerHint.setText(R.string.view_xlistview_loading);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getRawY();
            lastY = downY;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // Reacts only at the top of the list and not during a refresh. It also needs the
            // header to be open already or the finger to be moving down, so an upward drag on a
            // closed header scrolls normally.
            if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
                // Half speed with truncation: a 100 px downward drag opens the header 50 px, so
                // arming a refresh takes more than twice headerHeight of pulling. Math.max keeps
                // the height from going below 0 when the header is pushed back up.
                setHeaderHeight(Math.max(0, getHeaderHeight() + (int) (dy / 2)));
                headerHint.setText(getHeaderHeight() > headerHeight
                        ? R.string.view_xlistview_release : R.string.view_xlistview_pull);
                setSelection(0);
                // Consuming the move keeps ListView from scrolling while the header is being
                // pulled.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!refreshing) {
                // Without a listener, a pulled header just collapses.
                if (getHeaderHeight() > headerHeight && listener != null) {
                    refreshing = true;
                    headerHint.setText(R.string.view_xlistview_loading);
                    setHeaderHeight(headerHeight);
                    listener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
            }
            // Pull-up needs two things: the total upward travel since DOWN must exceed
            // headerHeight, and the last position must be visible. That position is the footer
            // row, since getCount() includes the header and footer.
            if (ev.getAction() == MotionEvent.ACTION_UP && downY - ev.getRawY() > headerHeight
                    && getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            }
            break;
        default:
            break;
        }
        // DOWN and UP still reach ListView, so taps and normal scrolling keep working.
        return super.onTouchEvent(ev);
    }
}
