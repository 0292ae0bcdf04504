/*
 * Puts a ListView inside the pull-to-refresh layout and pages it with an extra last row that the
 * adapter wrapper appends itself. Binding that row asks the footer listener for the next page
 * unless setIsEnd has marked the end. The wrapper's row count depends on hasFooter, which comes
 * from the requested mode, and on whether the base header refresh is running. For that reason, the
 * header start and finish overrides notify the adapter after changing state. finishLoad ends each
 * page request.
 */
package com.cynotro.common.view.refreshview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class JDPullToRefreshListView extends PullToRefreshView {
    private ListView listView;
    
    private ListFooterAdapter adapter;
    
    private boolean isEnd;
    
    /**
     * True only when the requested mode is BOTH or FOOTER; it controls both the extra row and the
     * extra view type.
     */
    private boolean hasFooter;
    /**
     * Starts at INVALID, so a first setMode(INVALID) changes nothing and hasFooter stays false.
     */
    private Mode requestedMode = Mode.INVALID;
    
	private JDLoadingView loadingView;
	/**
	 * Set when a page request goes out and cleared in finishLoad, so binding the loading row many
	 * times still sends one request per page.
	 */
	private boolean footerLoading;
    private AdapterView.OnItemClickListener onItemClickListener;
    
    public class ListFooterAdapter extends BaseAdapter {
        private BaseAdapter wrappedAdapter;

        public ListFooterAdapter(BaseAdapter adapter) {
            wrappedAdapter = adapter;
        }

        @Override
        public int getCount() {
            // Example: 10 wrapped rows with hasFooter true give 11 while no header refresh runs,
            // and 10 while one does; a missing wrapped adapter gives 0.
            int count = 0;
            if (wrappedAdapter == null) {
                return 0;
            }
            count += wrappedAdapter.getCount();
            // 需要footer且未在刷新时多出一个加载项
            if (hasFooter  && !isBaseRefreshing()) {
                count += 1;
            }
            return count;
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
            // Rows past the wrapped data get the type one past the wrapped types; with 2 wrapped
            // types (0 and 1), the loading row is type 2, which getViewTypeCount covers by
            // returning 3 when hasFooter is set.
            return position < wrappedAdapter.getCount() ? wrappedAdapter.getItemViewType(position) : wrappedAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;

            // Positions below the wrapped count are the caller's rows; the single position after
            // them is the loading row.
            if (position < wrappedAdapter.getCount()) {
                v = wrappedAdapter.getView(position, convertView, parent);
            } else {
                // The loading row is created on its first bind and reused for every later one,
                // which is also when finishLoad first has a view to update.
                if (loadingView == null) {
                	loadingView = new JDLoadingView(getContext());
                	loadingView.setStateChangeListener(new JDLoadingView.LoadingListener() {
						
						@Override
						public void onLoadingEvent(int loadingStateCode) {
							if (!isEnd) {
			        			loadMore();
			        		}else{
			        			loadingView.hideMessage();
			        		}
						}
					});
                    loadingView.setLayoutParams(new AbsListView.LayoutParams(
                    		AbsListView.LayoutParams.MATCH_PARENT,
                    		AbsListView.LayoutParams.WRAP_CONTENT));
                }
                // Every bind of the loading row, such as when it scrolls into view, tries to load
                // more; the footerLoading check in loadMore limits this to one request per page.
                if (!isEnd) {
                    loadingView.showLoading();
                    loadMore();
                }else{
                	loadingView.hideMessage();
                }
                v = loadingView;
            }
            return v;
        }

        @Override
        public int getViewTypeCount() {
            return hasFooter ? wrappedAdapter.getViewTypeCount() + 1 : wrappedAdapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering on both adapters means a notify from the caller's adapter also reaches
            // the list.
            super.registerDataSetObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterDataSetObserver(observer);
            }
        }
    }

    public JDPullToRefreshListView(Context context) {
        super(context);
        initListView();
    }

    public JDPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView();
    }

    private void initListView() {
        listView = new ListView(getContext());
        addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // At construction the field is still null, so this sets no listener;
        // setOnItemClickListener installs the real one.
        listView.setOnItemClickListener(onItemClickListener);
    }
    
	/**
	 * Uses only the base state, because this class's isRefreshing also counts footerLoading, and
	 * counting that would drop the loading row while its own page loads.
	 */
	private boolean isBaseRefreshing() {
		return super.isRefreshing();
	}
	
	private void refreshAdapter() {
        if (adapter != null) {
        	// Skipped when the wrapper has no rows; for example, an empty wrapped adapter with
        	// hasFooter just turned off gives 0 and no notify, while turning it on gives 1 and
        	// notifies.
        	if(adapter.getCount() > 0){
        		adapter.notifyDataSetChanged();
        	}
        }
    }
	
	/**
	 * The loading view is put into its loading state by getView, not here.
	 */
	private void loadMore() {
		PullToRefreshView.OnFooterRefreshListener listener = getOnFooterRefreshListener();
		if (listener != null && !footerLoading) {
		    // INVALID stops the base view from intercepting drags, so no header pull starts while
		    // a page loads; finishLoad restores HEADER.
		    super.setMode(Mode.INVALID);
			footerLoading = true;
			listener.onFooterRefresh(this);
		}
    }

	/**
	 * Empty, so the base class's drag-based footer refresh never runs in this view.
	 */
	@Override
	@Deprecated
    public void startFooterRefresh() {
    }
	
	public void scrollToPosition(int position){
		if(listView != null && adapter != null && !adapter.isEmpty()){
			listView.smoothScrollToPosition(position);
		}
	}
    
	public void finishLoad(boolean ok) {
		finishLoad(ok, "");
	}
	
	public void finishLoad(boolean ok, String msg) {
		footerLoading = false;
		// Header pulling returns only if the requested mode includes it; with FOOTER the base mode
		// stays INVALID.
		if (requestedMode == Mode.BOTH || requestedMode == Mode.HEADER) {
			super.setMode(Mode.HEADER);
		}
		// loadingView exists only once the loading row has been bound; before that, the result is
		// not shown anywhere.
		if (loadingView != null) {
			if (ok == true) {
				loadingView.showTextOnly(msg);
			}else{
				loadingView.showFailure();
			}
		}
	}
   
    @Override
    public boolean isRefreshing() {
    	return super.isRefreshing() || footerLoading;
    }
    
    @Override
    public void finishFooterRefresh() {
    }
    
    @Override
    public void finishHeaderRefresh() {
    	// The base state is updated first, so the notify below sees the header refresh as finished
    	// and getCount puts the loading row back.
    	super.finishHeaderRefresh();
    	if(loadingView != null){
    		loadingView.setVisibility(View.VISIBLE);
    	}
    	notifyAdapter();
    }
    
    @Override
    public void startHeaderRefresh() {
    	// The base state must be REFRESHING before the notify so that getCount drops the loading
    	// row; hiding the view covers it until the list rebinds.
    	super.startHeaderRefresh();
    	if(loadingView != null){
    		loadingView.setVisibility(View.INVISIBLE);
    	}
    	notifyAdapter();
    }
    
    public void scrollToTop(){
    	// The count here is the wrapper's, which includes the loading row.
    	if(listView != null && listView.getAdapter() != null && listView.getAdapter().getCount() > 0){
    		listView.setSelection(0);
    	}
    }
    
    public void notifyAdapter(){
    	if(adapter != null){
    		adapter.notifyDataSetChanged();
    	}
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (adapter != null) {
            // A new wrapper is built on every call, reading the current hasFooter and isEnd.
            this.adapter = new ListFooterAdapter(adapter);
            listView.setAdapter(this.adapter);
        } else {
            listView.setAdapter(null);
        }
    }

    public void setIsEnd(boolean isEnd) {
       this.isEnd = isEnd; 
    }

    @Override
    public void setMode(Mode mode) {
        // Passing the current mode again skips both state changes and the notify.
        if (requestedMode != mode) {
            requestedMode = mode;
            
            if (requestedMode == Mode.BOTH || requestedMode == Mode.HEADER) {
                super.setMode(Mode.HEADER);
            }else{
                super.setMode(Mode.INVALID);
            }
            
            if (requestedMode == Mode.BOTH || requestedMode == Mode.FOOTER) {
               hasFooter = true;
           }else{
               hasFooter = false;
           }
            // Needed because getCount and getViewTypeCount read hasFooter.
            refreshAdapter();
        }
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
    	this.onItemClickListener = listener;
    	listView.setOnItemClickListener(listener);
    }
	
	public void setSelection(int position){
		listView.setSelection(position);
	}
}
