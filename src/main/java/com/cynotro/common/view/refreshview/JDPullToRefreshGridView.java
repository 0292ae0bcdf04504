/*
 * Hosts a header-and-footer grid inside the pull-to-refresh layout and turns it into a paging
 * grid. The base view keeps only the pull-down header refresh, while reaching the grid's footer
 * row asks the footer listener for the next page. The caller answers each request with finishLoad,
 * which clears the in-flight flag and restores header pulling, and marks the last page with
 * setIsEnd so the footer row stops asking.
 */
package com.cynotro.common.view.refreshview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Footer paging comes from the grid's own footer row, not from the base view's footer drag. The
 * base mode is only ever set to HEADER or INVALID, and the requested mode is kept in requestedMode.
 */
public class JDPullToRefreshGridView extends PullToRefreshView {
	
	private GridViewWithHeaderAndFooter gridView;
	private GridWrapperAdapter adapter;
	private JDLoadingView loadingView;
	
	
	/**
	 * Set by the caller through setIsEnd; while true, neither the footer-visible callback nor the
	 * loading row's event requests another page.
	 */
	private boolean isEnd = false;
	/**
	 * True from the moment a page request is sent until finishLoad, so repeated footer-visible
	 * callbacks during one load send only one request.
	 */
	private boolean footerLoading = false;
	
	/**
	 * Starts as null, so the first setMode call always takes effect, even with INVALID.
	 */
	private Mode requestedMode;
	
	public JDPullToRefreshGridView(Context context) {
		super(context);
		initGridView();
	}

	public JDPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGridView();
	}
	
	private void initGridView(){
		gridView = new GridViewWithHeaderAndFooter(getContext());
		addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		if (loadingView == null) {
			loadingView = new JDLoadingView(getContext());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			loadingView.setLayoutParams(params);
			// The loading row is a grid footer, so it sits after the last data cell and is not a
			// cell supplied by the adapter.
			gridView.addFooterView(loadingView);
			
			loadingView.setStateChangeListener(new JDLoadingView.LoadingListener() {
				
				@Override
				public void onLoadingEvent(int loadingStateCode) {
					// After the last page, the row's event only clears its message instead of
					// asking for more.
					if (!isEnd) {
						loadMore();
					} else {
						loadingView.hideMessage();
					}
				}
			});
		}
		
		gridView.setFootVisibleListener(new GridViewWithHeaderAndFooter.OnFootVisibleListener() {
			
			@Override
			public void onFootVisible() {
				// isRefreshing here also counts footerLoading, so this check blocks a second
				// request while a page load or a header refresh is in progress.
				if ((requestedMode == Mode.BOTH || requestedMode == Mode.FOOTER) && !isEnd && !isRefreshing()) {
					loadMore();
				}
			}
		});
	}
	
	private void loadMore() {
		// The row shows loading even when no request goes out, for example when no footer listener
		// is set.
		loadingView.showLoading();
		
		PullToRefreshView.OnFooterRefreshListener listener = getOnFooterRefreshListener();
		if (listener != null && !footerLoading) {
			// With the base mode at INVALID the base view stops intercepting drags, so a header
			// pull cannot start while the page loads; finishLoad switches it back.
			super.setMode(Mode.INVALID);
			footerLoading = true;
			listener.onFooterRefresh(this);
		}
	}
	
	private void refreshAdapter(){
		// Skipped when the wrapper has no rows, so a mode change on an empty grid triggers no
		// notify.
		if(adapter != null && adapter.getCount() > 0){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Empty, so the base class's drag-based footer refresh does nothing in this view.
	 */
	@Override
	public void startFooterRefresh() {
	}

	public void finishLoad(boolean ok) {
		finishLoad(ok, "");
	}
	
	public void finishLoad(boolean ok, String msg) {
		footerLoading = false;
		// Header pulling comes back only if the requested mode includes the header; with FOOTER
		// the base mode stays INVALID.
		if (requestedMode == Mode.BOTH || requestedMode == Mode.HEADER) {
			super.setMode(Mode.HEADER);
		}
		
		if (ok == false) {
			loadingView.showFailure();
		}else{
			// On success the row shows the given text, which is an empty string when the
			// one-argument overload is used.
			loadingView.showTextOnly(msg);
		}
		
		// This call resolves to the empty override below, so the base view's footer spring-back is
		// not run.
		finishFooterRefresh();
	}
	
	@Override
	public boolean isRefreshing() {
		// footerLoading is included so callers and the footer-visible check treat a page load as a
		// refresh.
		return super.isRefreshing() || footerLoading;
	}
	
	@Override
	@Deprecated
	public void finishFooterRefresh() {
	}
	
	public BaseAdapter getAdapter() {
        return adapter;
    }
	
	public GridViewWithHeaderAndFooter getGridView(){
		return gridView;
	}

	
	public void setAdapter(BaseAdapter adapter) {
        if (adapter != null) {
            // Each call builds a new wrapper; getAdapter returns the wrapper, not the adapter
            // passed in.
            this.adapter = new GridWrapperAdapter(adapter);
            gridView.setAdapter(this.adapter);
        } else {
            this.adapter = null;
            gridView.setAdapter(null);
        }
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }
	
	@Override
	public void setMode(Mode mode) {
        // Passing the current mode again is a no-op and skips the notify.
        if (requestedMode != mode) {
            requestedMode = mode;
            
            if (requestedMode == Mode.BOTH || requestedMode == Mode.HEADER) {
                super.setMode(Mode.HEADER);
    		}else{
    			super.setMode(Mode.INVALID);
    		}
            refreshAdapter();
        }
    }
	
	public void scrollToPosition(int position){
	    // Skipped when there is no adapter or it has no rows.
	    if (gridView != null && adapter != null && !adapter.isEmpty()) {
            gridView.smoothScrollToPosition(position);
        }
	}

    /**
     * Passes calls through to the wrapped adapter and adds no rows of its own, because the loading
     * row is a grid footer.
     */
    public class GridWrapperAdapter extends BaseAdapter {
        private BaseAdapter wrappedAdapter;

        public GridWrapperAdapter(BaseAdapter adapter) {
            wrappedAdapter = adapter;
        }

        @Override
        public int getCount() {
            if (wrappedAdapter == null) {
                return 0;
            }
            return wrappedAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < wrappedAdapter.getCount() ? wrappedAdapter
                    .getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return wrappedAdapter != null && position < wrappedAdapter.getCount() ? wrappedAdapter.getItemViewType(position) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            v = wrappedAdapter.getView(position, convertView, parent);
            return v;
        }

        @Override
        public int getViewTypeCount() {
        	return wrappedAdapter != null ? wrappedAdapter.getViewTypeCount() : super.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering the observer on both adapters means a notifyDataSetChanged on either the
            // wrapper or the caller's own adapter reaches the grid.
            super.registerDataSetObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Removed from both, matching registration, so a replaced adapter stops notifying the
            // grid.
            super.unregisterDataSetObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterDataSetObserver(observer);
            }
        }
    }
}
