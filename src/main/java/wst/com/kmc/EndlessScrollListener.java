package wst.com.kmc;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the list is scrolled to within visibleThreshold rows of its
 * end, and again only after the list has grown.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	private int visibleThreshold = 5;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = true;
	LinearLayoutManager mLayoutManager;

	public EndlessScrollListener(LinearLayoutManager layoutManager) {
		this.mLayoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		int totalItemCount = mLayoutManager.getItemCount();
		int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
		// The list has grown since the last load, so that load counts as done and another may
		// start.
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
		}
		// Example: with 20 rows and the threshold 5, a load starts once the last visible position
		// is past 15.
		if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
			currentPage++;
			onLoadMore(currentPage, totalItemCount);
			// Blocks further calls until the item count rises above previousTotalItemCount.
			loading = true;
		}
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
