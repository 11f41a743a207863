/*
 * Connects two ANR sources to the event store. As a BroadcastReceiver for
 * "android.intent.action.ANR" it submits the intent's text as a breadcrumb. As the AnrWatchDog
 * listener it turns an AnrError into a CrashInfo attributed to the main thread and reports it at
 * once. Register and unregister must be called on the same context.
 */
package com.bridetra.code.analytics.crash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bridetra.code.analytics.record.RecordConfig;
import com.bridetra.code.analytics.store.EventReporter;

public class AnrReceiver extends BroadcastReceiver implements  AnrListener{

    //用于注册 anr 广播
    public void registerANRReceiver(Context context){
        context.registerReceiver(this, new IntentFilter("android.intent.action.ANR"));
    }

    public void unregisterANRReceiver(Context context){
        context.unregisterReceiver(this);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        EventReporter.submitEvent(CrashEvent.createEvent(intent.toString()), -1);

    }

    @Override
    public void onAppNotResponding(AnrError error) {
        CrashInfo crashInfo=CrashInfo.create(Looper.getMainLooper().getThread(),error);
        // The status becomes the report's type through getType: 0 when restart-for-ANR is
        // configured, otherwise 1.
        crashInfo.setStatus(RecordConfig.getInstance().isRestartForANR()?0:1);
        EventReporter.reportNow(crashInfo);

    }
}
