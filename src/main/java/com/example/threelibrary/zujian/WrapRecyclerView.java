/*
 * Wraps the adapter passed to setAdapter in an inner WrapAdapter that lists the header views
 * first, then either the inner rows or a single empty row. Headers get their own negative view
 * types counting down from -1000 and the empty row uses -1, so an inner view type of -1 or ≤ -1000
 * would be treated as an empty or header row. The wrapper observes the inner adapter and passes
 * its changes on, mostly as full refreshes. It also makes header and empty rows span every column
 * in grid and staggered layouts.
 */
package com.example.threelibrary.zujian;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView with header views above the adapter's rows. Once the adapter has reported data
 * and has no rows, an empty row shows the empty message and, if set, a button.
 */
public class WrapRecyclerView extends RecyclerView {
    public interface OnEmptyBtnListener {
        void onClick();
    }

    /**
     * Any type ≤ TYPE_HEADER is a header row and TYPE_EMPTY is the empty row; every other type
     * belongs to the inner adapter.
     */
    private static final int TYPE_EMPTY = -1, TYPE_HEADER = -1000;
    private final List<View> headers = new ArrayList<>();
    /**
     * IdentityHashMap keys on reference, so each header view instance gets its own type.
     */
    private final Map<View, Integer> headerTypes = new IdentityHashMap<>();
    /**
     * Decremented on every add and never reused, so the first header gets -1000, the second -1001,
     * and a re-added view gets a new type.
     */
    private int nextHeaderType = TYPE_HEADER;
    private String emptyMsg, emptyBtnMsg;
    private OnEmptyBtnListener onEmptyBtnListener;
    private WrapAdapter wrapAdapter;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Stops the previous wrapper from forwarding the old adapter's changes after it is
        // replaced.
        if (wrapAdapter != null) wrapAdapter.inner.unregisterAdapterDataObserver(wrapAdapter.observer);
        // A null adapter clears the list; otherwise a new wrapper starts with loaded false, so no
        // empty row appears until the new adapter reports data.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        headerTypes.put(view, nextHeaderType--);
        changed();
    }

    public void removeHeaderView(View view) {
        headers.remove(view);
        headerTypes.remove(view);
        changed();
    }

    public void setEmptyMsg(String msg) {
        emptyMsg = msg;
        changed();
    }

    public WrapRecyclerView setEmptyBtnMsg(String msg) {
        emptyBtnMsg = msg;
        changed();
        return this;
    }

    public void setOnEmptyBtnListener(OnEmptyBtnListener listener) {
        onEmptyBtnListener = listener;
    }

    /**
     * Header and empty-message changes refresh the whole list, because they shift the positions of
     * all later rows.
     */
    private void changed() {
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    private View header(int viewType) {
        for (View view : headers) {
            if (headerTypes.get(view) == viewType) return view;
        }
        // A blank view is returned when no header holds that type any more, for example after
        // removeHeaderView.
        return new View(getContext());
    }

    /**
     * Builds a new vertical layout on each call, reading emptyMsg and emptyBtnMsg at that moment;
     * the button is added only when a button text is set.
     */
    private View emptyView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        layout.setPadding(pad, pad, pad, pad);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText(emptyMsg);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        if (emptyBtnMsg != null) {
            Button button = new Button(context);
            button.setText(emptyBtnMsg);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setting it after the row is shown
                    // still takes effect.
                    if (onEmptyBtnListener != null) onEmptyBtnListener.onClick();
                }
            });
            layout.addView(button);
        }
        return layout;
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;
        /**
         * Stays false until the inner adapter fires onChanged or an insert, so an adapter that
         * starts empty shows no empty row before its first data notice.
         */
        private boolean loaded;
        private AdapterDataObserver observer;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            // The observer is kept so that setAdapter can unregister it later.
            inner.registerAdapterDataObserver(observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    loaded = true;
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    // Only range changes keep their range, shifted by the header count: a change
                    // at 2 with 3 headers becomes a change at 5.
                    notifyItemRangeChanged(start + headers.size(), count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    loaded = true;
                    // Inserts, removals and moves refresh everything, since the empty row may
                    // appear or vanish; only onChanged and inserts mark the data as loaded.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean showEmpty() {
            // All three conditions must hold: data has been reported once, a message is set, and
            // the inner adapter has no rows.
            return loaded && emptyMsg != null && inner.getItemCount() == 0;
        }

        @Override
        public int getItemCount() {
            // With 2 headers, a message set and 0 loaded rows the count is 3; with 5 rows it is 7.
            return headers.size() + inner.getItemCount() + (showEmpty() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Headers come first, and each header's own type lets onCreateViewHolder find its
            // view.
            if (position < headers.size()) return headerTypes.get(headers.get(position));
            // When the empty row shows there are no inner rows, so this is the only row after the
            // headers.
            if (showEmpty()) return TYPE_EMPTY;
            return inner.getItemViewType(position - headers.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_EMPTY) {
                view = emptyView(parent.getContext());
            } else if (viewType <= TYPE_HEADER) {
                view = header(viewType);
                // A view can have only one parent, so the header is detached from any earlier
                // holder before it is reused.
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                if (view.getLayoutParams() == null) {
                    // Headers that have no layout params yet get full width and wrap-content
                    // height.
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                // Inner types go straight to the inner adapter, and its holder is returned as it
                // is.
                return inner.onCreateViewHolder(parent, viewType);
            }
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new ViewHolder(view) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_EMPTY) {
                // The empty row's children are rebuilt on each bind so that new message or button
                // texts show; they are moved out of a throwaway layout because a view can have
                // only one parent.
                ViewGroup layout = (ViewGroup) holder.itemView, fresh = (ViewGroup) emptyView(layout.getContext());
                layout.removeAllViews();
                while (fresh.getChildCount() > 0) {
                    View child = fresh.getChildAt(0);
                    fresh.removeViewAt(0);
                    layout.addView(child);
                }
            }
            // Header and empty rows have nothing to bind in the inner adapter; inner positions are
            // shifted back by the header count.
            if (viewType == TYPE_EMPTY || viewType <= TYPE_HEADER) return;
            inner.onBindViewHolder(holder, position - headers.size());
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            int type = holder.getItemViewType();
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // In staggered grids, header and empty rows span every column.
            if ((type == TYPE_EMPTY || type <= TYPE_HEADER) && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Only a GridLayoutManager that is already set when the adapter attaches gets this
            // lookup, and it replaces any lookup set before.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        // Header and empty rows take the full span count, and each inner row takes
                        // one column.
                        return type == TYPE_EMPTY || type <= TYPE_HEADER ? grid.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
