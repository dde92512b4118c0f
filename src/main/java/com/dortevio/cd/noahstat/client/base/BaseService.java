/*
 * Base for services that stop themselves on the logout broadcast. onCreate registers a receiver
 * for Constants.BROADCAST_LOGOUT and onDestroy unregisters it, so a subclass that overrides either
 * method must call super to keep them paired.
 */
package com.dortevio.cd.noahstat.client.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortevio.cd.noahstat.client.engine.Constants;

public abstract class BaseService extends Service {

    private XReceiver mXReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        mXReceiver = new XReceiver();
        IntentFilter filter = new IntentFilter(Constants.BROADCAST_LOGOUT);
        registerReceiver(mXReceiver, filter);

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mXReceiver);
        super.onDestroy();
    }

    class XReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action is checked again even though the filter already limits it; on a match the
            // service ends itself.
            if(Constants.BROADCAST_LOGOUT.equals(intent.getAction())){
                stopSelf();
            }
        }
    }
}
