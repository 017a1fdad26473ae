/*
 * An empty bean that adds no fields to BaseBean.
 */
package com.example.threelibrary.model;

public class Music extends BaseBean {
}
