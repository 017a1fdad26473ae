// Stand-in for EasyFloat (com.lzf.easyfloat): when a float is shown; here floats live in their activity, so always while it is on screen.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    ALL_TIME
}
