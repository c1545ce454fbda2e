package com.bradara.equipintelligence.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {

    /**
     * Create a new ActionReceiver. This Constructor method is used to create
     * a new BroadcastReceiver to listen for the intent for the notification action.
     */
    public ActionReceiver() {

    }

    /**
     *  This method is responsible to stop the detection service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Stopping a service that is not running is harmless, so a repeated tap on the
            // notification action only causes another no-op stop.
            context.stopService(new Intent(context , DetectorService.class));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
