/*
 * Keeps a separate empty view in step with the adapter's item count. It watches the current
 * adapter through one observer and re-registers that observer when the adapter is swapped. The
 * check does nothing until both an adapter and an empty view are set.
 */
package com.quamerix.btlight.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that shows its empty view while its adapter holds no items, following the
 * adapter's changes.
 */
public class CheckEmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Changed, moved and partly changed ranges leave the count as it is, so these three callbacks
     * are enough to catch every change in emptiness.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public CheckEmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // The observer is removed from the old adapter first, so that adapter can no longer
            // toggle the empty view.
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // The check also runs for a null adapter; it then does nothing, because checkIfEmpty needs
        // an adapter.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            // Only the empty view's visibility changes; the list itself stays visible. For
            // example, 0 items shows the empty view and 3 items hides it.
            emptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
