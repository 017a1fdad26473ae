/*
 * An empty Fragment subclass that adds no behaviour to androidx Fragment.
 */
package com.dalraria.gamelibrary.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
