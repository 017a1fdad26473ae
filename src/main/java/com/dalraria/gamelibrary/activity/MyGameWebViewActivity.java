/*
 * Hosts a game in a full-window GameFragment. newInstance packs a GameInfoData into the intent.
 * onCreate makes sure the download directory exists, reads the data back and puts the fragment
 * over android.R.id.content. Back presses reach the fragment before the activity handles them.
 */
package com.dalraria.gamelibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dalraria.gamelibrary.common.FileUtils;
import com.dalraria.gamelibrary.entity.GameInfoData;
import com.dalraria.gamelibrary.fragment.GameFragment;

public class MyGameWebViewActivity extends FragmentActivity {

    public GameFragment gameFragment;

    public static void newInstance(Context context, GameInfoData gameInfoData) {
        Intent intent = new Intent(context, MyGameWebViewActivity.class);
        intent.putExtra("gameInfoData", gameInfoData);
        // A context that is not an Activity, such as the Application, has no task to start into,
        // so Android needs NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileUtils.createPath(this);
        GameInfoData data = getIntent().getParcelableExtra("gameInfoData");
        // gameFragment is assigned only here, so onBackPressed depends on onCreate having run
        // first.
        gameFragment = GameFragment.newInstance(data);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, gameFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment sees the back press first, but super always runs afterwards, so the
        // fragment cannot cancel it.
        gameFragment.onBackPressed();
        super.onBackPressed();
    }
}
