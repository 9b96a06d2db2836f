/*
 * Extends ListView with a header TextView whose height follows a downward drag at the top of the
 * list, and a footer TextView present while load-more is enabled. Touch handling grows the header
 * by half the finger movement. On release it either holds the header at refreshHeight and calls
 * onRefresh, or collapses it. Load-more starts on a footer tap or when an idle scroll ends on the
 * last row. The refreshing and loading flags block repeat calls until the host calls stopRefresh
 * or stopLoadMore.
 */
package com.brivodex.shipin.uilibrary.xllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh through a header and load-more through a footer, both plain
 * text views.
 */
public class XListView extends ListView {
    private final TextView headerView;
    private final TextView footerView;
    private final int refreshHeight;
    private IXListViewListener listener;
    /**
     * Y of the previous touch event, so each move adds only the distance since then.
     */
    private float lastY;
    private int headerHeight;
    private boolean refreshing;
    private boolean loading;
    private boolean pullLoadEnable;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        // Release threshold and the height held while refreshing: 60 dp, e.g. 120 px at density 2.
        refreshHeight = pad * 6;
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("下拉刷新");
        setHeaderHeight(0);
        // Added as not selectable, so taps on the header are not item clicks.
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(pad, pad, pad, pad);
        footerView.setText("加载更多");
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a list scrolled away from its top loads more here, so a pull-down does not.
                if (scrollState == SCROLL_STATE_IDLE && pullLoadEnable && getFirstVisiblePosition() > 0
                        && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        // The footer is added or removed only on a real change, so repeated calls with the same
        // value never add it twice.
        if (enable && !pullLoadEnable) {
            addFooterView(footerView, null, false);
        } else if (!enable && pullLoadEnable) {
            removeFooterView(footerView);
        }
        pullLoadEnable = enable;
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerView.setText("加载更多");
    }

    private void startLoadMore() {
        // A second trigger while a load is running is dropped until stopLoadMore clears the flag.
        if (loading) {
            return;
        }
        loading = true;
        footerView.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // Heights below zero, from dragging back up, are clamped to 0.
        headerHeight = Math.max(0, height);
        headerView.setHeight(headerHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - lastY;
                lastY = ev.getY();
                // Acts only when no refresh is running and the first row is visible. A move up
                // shrinks an open header, while a move up on a closed header is left to normal
                // scrolling.
                if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    // The header grows by half the finger travel, so a 120 px threshold needs 240
                    // px of drag.
                    setHeaderHeight(headerHeight + (int) (deltaY / 2));
                    headerView.setText(headerHeight >= refreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list pinned to its top while the header changes height.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A header at or past the threshold stays at refreshHeight and calls onRefresh; a
                // shorter one collapses to zero.
                if (!refreshing && headerHeight > 0) {
                    if (headerHeight >= refreshHeight) {
                        refreshing = true;
                        headerView.setText("正在刷新...");
                        setHeaderHeight(refreshHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Every event also goes to ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
