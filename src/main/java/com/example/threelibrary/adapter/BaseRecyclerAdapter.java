/*
 * Feeds a list to RecyclerView and uses each item's layout resource id as its view type, so
 * onCreateViewHolder can inflate that id directly. Subclasses return the layout id for an item and
 * bind its data. The adapter keeps a private ArrayList copied from the constructor argument, so
 * later changes to the caller's collection appear only after refresh or loadMore. mLastPosition
 * holds the highest position that has already faded in, and only a full refresh resets it.
 */
package com.example.threelibrary.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter whose item view type is the item's layout id. It keeps its own copy of the list;
 * refresh replaces it, loadMore appends to it.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> {
    private final List<T> mList;
    private boolean mOpenAnimationEnable = true;
    /**
     * The highest position that has already played the fade-in. -1 means none yet, so position 0
     * animates first.
     */
    private int mLastPosition = -1;

    public BaseRecyclerAdapter(Collection<T> collection) {
        mList = collection == null ? new ArrayList<T>() : new ArrayList<>(collection);
    }

    protected abstract int getMyItemViewType(T model);

    protected abstract void onBindViewHolder(SmartViewHolder holder, T model, int position, int viewPosition);

    @Override
    public int getItemViewType(int position) {
        return getMyItemViewType(mList.get(position));
    }

    @Override
    public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getMyItemViewType. It is inflated as-is and not
        // attached to parent.
        return new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), null);
    }

    @Override
    public void onBindViewHolder(SmartViewHolder holder, int position) {
        onBindViewHolder(holder, mList.get(position), position, position);
        // New rows fade in the first time they appear while the open animation is on.
        if (mOpenAnimationEnable && position > mLastPosition) {
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
            mLastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public BaseRecyclerAdapter<T> setOpenAnimationEnable(boolean enable) {
        mOpenAnimationEnable = enable;
        return this;
    }

    public BaseRecyclerAdapter<T> refresh() {
        notifyDataSetChanged();
        return this;
    }

    public BaseRecyclerAdapter<T> refresh(Collection<T> collection) {
        mList.clear();
        mList.addAll(collection);
        // Reset so the replaced rows fade in again from position 0. loadMore keeps the value, so
        // only the appended rows animate.
        mLastPosition = -1;
        notifyDataSetChanged();
        return this;
    }

    /** Refreshes only when the new list differs from old. */
    public BaseRecyclerAdapter<T> refresh(Collection<T> collection, Collection<T> old) {
        // When the lists match, the method returns before notifying, so neither the rows nor
        // mLastPosition change and nothing animates again.
        if (TrStatic.ObjectEqualsString(new ArrayList<>(collection), old)) return this;
        return refresh(collection);
    }

    public BaseRecyclerAdapter<T> loadMore(Collection<T> collection) {
        mList.addAll(collection);
        notifyDataSetChanged();
        return this;
    }

    public BaseRecyclerAdapter<T> refreshItem(List<T> list, int position) {
        // Takes the element at the same index from list, so list needs at least position + 1
        // items. Only that one row is redrawn.
        mList.set(position, list.get(position));
        notifyItemChanged(position);
        return this;
    }
}
