/*
 * Counts steps in the background while the main screen is closed, using the same accelerometer
 * classifiers as the activity. onCreate builds the three WAFRA algorithms and finds the sensor.
 * onStartCommand loads the saved count, registers for samples, posts an ongoing notification with
 * a stop action and starts a 700 ms tick. onSensorChanged only stores the latest accelerometer
 * event, and each tick hands it to process, which counts a step, saves it and refreshes the
 * notification title. onDestroy clears the running flag, saves the count and releases the sensor,
 * notification, receiver and tick.
 */
package com.bradara.equipintelligence.pedometer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

public class DetectorService extends Service implements SensorEventListener {

    /**
     * Built in onCreate with this service as context; within this file the three algorithms are
     * used only from process, which runs on the handler's thread.
     */
    private WAFRA.CoreAlgorithm mCoreAlgorithm ;
    private WAFRA.ImprovisationAlgorithm mImprovisationAlgorithm;
    private WAFRA.WalkStateRecognizerAlgorithm mWalkStateRecognizerAlgorithm;
    /**
     * Running total: loaded from preferences on each start command, then written back after every
     * counted step and again in onDestroy.
     */
    private Integer STEPS_COUNT = 0;
    private NotificationCompat.Builder mBuilder;
    /**
     * A fixed id, so each notify call replaces the single notification instead of adding another.
     */
    private static final Integer NOTIFICATION_ID = 567;
    private NotificationManager notificationManager;
    private Sensor mAccelerometerSensor;
    private SensorManager mSensorManager;
    private SharedPreferences mSharedPreferences;
    /**
     * Latest accelerometer sample, written by onSensorChanged and read by the tick; while it is
     * null the tick only reschedules itself.
     */
    private SensorEvent mEvent;
    private final BroadcastReceiver actionReceiver = new ActionReceiver();
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself every 700 ms until onDestroy removes it, and each run classifies at most one
     * sample: 60000 / 700 gives about 85 runs, so at most about 85 steps, per minute.
     */
    private final Runnable stepCountingTick = new Runnable() {
        @Override
        public void run() {
            if (mEvent != null) {
                process(mEvent);
            }
            mHandler.postDelayed(stepCountingTick, 700);
        }
    };


    /**
     * This method is called when the service is created first time.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {

            mCoreAlgorithm = new WAFRA.CoreAlgorithm(this);
            mWalkStateRecognizerAlgorithm = new WAFRA.WalkStateRecognizerAlgorithm(this);
            mImprovisationAlgorithm = new WAFRA.ImprovisationAlgorithm(this);
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // Same preference file name as MainActivity, so both read and write the same running
            // flag and step count keys.
            mSharedPreferences = getSharedPreferences(getString(R.string.app_name) , Context.MODE_PRIVATE);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Without a sensor manager the sensor stays null, onStartCommand registers no listener
            // and the tick never finds an event to process.
            if (mSensorManager!=null){
                mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method is responsible to send the notification and followed by processing and detecting the footsteps.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       try {

           // Resumes from the count MainActivity saved before starting this service; 0 when no
           // count has ever been saved.
           STEPS_COUNT = mSharedPreferences.getInt(getString(R.string.steps_count_key),0);


           if (mAccelerometerSensor != null) {
               mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
           }

           Intent actionIntent = new Intent(this, ActionReceiver.class);
           // Explicit broadcast to ActionReceiver, whose onReceive stops this service;
           // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before this one is
           // made.
           PendingIntent stopIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);


           Intent mainActivity = new Intent(this, MainActivity.class);
           // Tapping the notification opens MainActivity, whose onCreate sees the running flag,
           // takes over the saved count and stops this service.
           PendingIntent contentCall = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), mainActivity, PendingIntent.FLAG_CANCEL_CURRENT);

           // MainActivity.onCreate reads this flag to decide whether to take over recording from
           // this service.
           mSharedPreferences.edit().putBoolean(getString(R.string.service_running) , true).apply();

           mBuilder = new NotificationCompat.Builder(this)
                   .setContentIntent(contentCall)
                   .setSmallIcon(R.drawable.app_icon)
                   .addAction(R.drawable.close_icon, "Stop Recording", stopIntent)
                   .setContentTitle(Integer.toString(STEPS_COUNT))
                   .setContentText("Footsteps walked ... ");
           // Set ongoing on the builder and again on the built notification's flags, so the
           // notification cannot be swiped away while counting.
           mBuilder.setOngoing(true);
           Notification notification = mBuilder.build();
           notification.flags |= Notification.FLAG_ONGOING_EVENT;
           if (notificationManager != null) {
               notificationManager.notify(NOTIFICATION_ID, notification);
           }

           IntentFilter intentFilter = new IntentFilter("stop");
           registerReceiver(actionReceiver, intentFilter);

           // Repeated start commands do not stack ticks, because startStepCountingTick removes any
           // pending one first.
           startStepCountingTick();
       }
       catch (Exception e){
           e.printStackTrace();
       }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Invoked when the service is stopped. It saves the step count and releases the sensor, notification, receiver and handler.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroy() {
        super.onDestroy();
       try {
           // Cleared first, so a MainActivity created afterwards starts in the not recording
           // state.
           mSharedPreferences.edit().putBoolean(getString(R.string.service_running) , false).apply();
           mSensorManager.unregisterListener(this, mAccelerometerSensor);
           // cancelAll removes every notification this app has posted, not only NOTIFICATION_ID.
           notificationManager.cancelAll();
           mSharedPreferences.edit().putInt(getString(R.string.steps_count_key) ,STEPS_COUNT ).apply();
           unregisterReceiver(actionReceiver);
           // Without this the runnable would keep reposting and processing samples after the
           // service is destroyed.
           mHandler.removeCallbacks(stepCountingTick);
       }
       catch (Exception e){
          e.printStackTrace();
       }
    }

    /**
     * This method is used to receive the data from the sensor.
     * @param event it is the data from the sensor in real time.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Events from other sensor types are ignored; only the reference is kept, and
            // classification waits for the next tick.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mEvent = event;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Schedules the periodic processing of the latest sensor data.
     */
    private void startStepCountingTick(){
        mHandler.removeCallbacks(stepCountingTick);
        mHandler.postDelayed(stepCountingTick,700);
    }

    /**
     * This method is responsible for processing , recognizing and detecting the footsteps and walking motions .
     * @param event it is the data from the sensor in real time.
     */
    private void process(SensorEvent event){
        // Only the x, y and z values of the sample go to the walk recognizer; the core algorithm
        // gets the whole values array.
        int detected_state = mWalkStateRecognizerAlgorithm.predict(event.values[0], event.values[1], event.values[2]);
        // Walking is also fed back to the recognizer; any other state is fed back as not walking.
        if (detected_state == WAFRA.WalkStateRecognizerAlgorithm.CLASS_WALKING) {
            mImprovisationAlgorithm.improveWalkStateRecognizerAlgorithm(event.values, WAFRA.WalkStateRecognizerAlgorithm.CLASS_WALKING);
            // Any core result other than backward or forward counts nothing in this service.
            switch (mCoreAlgorithm.predict(event.values)) {
                case WAFRA.CoreAlgorithm.CLASS_HAND_BACKWARD:
                    STEPS_COUNT ++ ;
                    // Saved on every step, so MainActivity reading the key while this service runs
                    // gets the current count.
                    mSharedPreferences.edit().putInt(getString(R.string.steps_count_key),STEPS_COUNT).apply();
                    mImprovisationAlgorithm.improveCoreAlgorithm(event.values, WAFRA.CoreAlgorithm.CLASS_HAND_BACKWARD);
                    mBuilder.setContentTitle(Integer.toString(STEPS_COUNT));
                    // Rebuilding and notifying under the same id updates the title of the existing
                    // notification in place.
                    notificationManager.notify(NOTIFICATION_ID,mBuilder.build());
                    break;
                case WAFRA.CoreAlgorithm.CLASS_HAND_FORWARD:
                    STEPS_COUNT ++;
                    mSharedPreferences.edit().putInt(getString(R.string.steps_count_key),STEPS_COUNT).apply();
                    mImprovisationAlgorithm.improveCoreAlgorithm(event.values, WAFRA.CoreAlgorithm.CLASS_HAND_FORWARD);
                    mBuilder.setContentTitle(Integer.toString(STEPS_COUNT));
                    notificationManager.notify(NOTIFICATION_ID,mBuilder.build());
                    break;
            }

        }
        else{
            mImprovisationAlgorithm.improveWalkStateRecognizerAlgorithm(event.values , WAFRA.WalkStateRecognizerAlgorithm.CLASS_NOT_WALKING);
        }
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Returns null, so this service can only be started and stopped, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
