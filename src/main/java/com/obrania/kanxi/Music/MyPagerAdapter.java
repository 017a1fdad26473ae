package com.obrania.kanxi.Music;

import android.view.View;

import java.util.List;

/** The player's pages (cover, lyrics): the same adapter as the library player's. */
public class MyPagerAdapter extends com.example.threelibrary.Music.MyPagerAdapter {

    public MyPagerAdapter(List<View> views) {
        super(views);
    }
}
