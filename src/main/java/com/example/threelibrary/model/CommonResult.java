/*
 * A ResultBean fixed to Object, so data and dataList hold plain Object values.
 */
package com.example.threelibrary.model;

public class CommonResult extends ResultBean<Object> {
}
