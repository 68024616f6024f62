/*
 * On any broadcast it receives, logs the event and asks ServiceUtil.scheduleJob to schedule work
 * with the receiving context; it does not inspect the intent.
 */
package ks.de.kratzer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ks.de.kratzer.services.ServiceUtil;

public class MyStartServiceReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyStartServiceReceiver",">>>>>>>>>>>> onReceive");
        ServiceUtil.scheduleJob(context);
    }
}
