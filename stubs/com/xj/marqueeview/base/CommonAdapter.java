// Stand-in for MarqueeView (com.xj.marqueeview): one-layout adapter; convert() fills each item, taps go to the listener.
package com.xj.marqueeview.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    private final int layoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(ViewGroup parent, final int position) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
        convert(holder, mDatas.get(position), position);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(position, v);
            }
        });
        return holder.getConvertView();
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
