/*
 * Holds three string lists for the previous, current and next chapter. Each defaults to an empty
 * ArrayList, so the getters return an empty list instead of null unless something assigns null.
 */
package com.example.threelibrary.book.bean;

import com.example.threelibrary.model.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class PreloadChapters extends BaseBean {
    private List<String> prelist = new ArrayList<>();
    private List<String> nowlist = new ArrayList<>();
    private List<String> nextlist = new ArrayList<>();

    public List<String> getPrelist() {
        return prelist;
    }

    public List<String> getNowlist() {
        return nowlist;
    }

    public List<String> getNextlist() {
        return nextlist;
    }
}
