// Stand-in for EasyFloat (com.lzf.easyfloat): receives the float's inflated view.
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
