/*
 * Menu entry: name is public with a getter and a setter, while categoryId can only be set.
 */
package com.example.threelibrary.model;

public class MenuCategory extends BaseBean {
    public String name;
    private int categoryId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
