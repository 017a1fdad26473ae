/*
 * Gives DActivity the intent that binds the app's Aria download service and a way to get the
 * service from its binder.
 */
package com.obrania.kanxi;

import android.content.Intent;
import android.os.IBinder;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.service_download.BaseDownloadAriaService;

public class MActivity extends DActivity {

    @Override
    public BaseDownloadAriaService getDownloadAriaService(IBinder service) {
        // The cast requires a BaseDownloadAriaService.MyBinder; any other binder throws
        // ClassCastException.
        BaseDownloadAriaService.MyBinder binder = (BaseDownloadAriaService.MyBinder) service;
        return binder.getService();
    }

    @Override
    public Intent getDownloadAriaServiceIntent() {
        return new Intent(MActivity.this, BaseDownloadAriaService.class);
    }

}
