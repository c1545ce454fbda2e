/*
 * Main screen that records steps in the foreground and shows the count, distance and calories. The
 * sensor listener only keeps the latest sample; a 500 ms tick passes it to process while
 * recording, where a walking state plus a backward or forward swing adds one step and feeds the
 * labels back to the improvisation algorithm. Recording passes between this activity and
 * DetectorService through shared preferences: onDestroy starts the service and saves the count,
 * and onCreate, seeing the running flag, loads the count and stops the service. The data
 * preprocessor runs only on first launch.
 */
package com.bradara.equipintelligence.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,SensorEventListener{

    /**
     * Gates the tick's processing and decides in onDestroy whether recording is handed to
     * DetectorService.
     */
    private boolean isRecording = false;
    /**
     * Current session count; shared with DetectorService only through the steps count preference
     * key.
     */
    private Integer STEP_COUNT =0;
    private SensorManager sensorManager;
    private WAFRA.CoreAlgorithm mAlgorithm ;
    private SensorEvent mEvent;
    private Sensor sensor;
    private TextView distanceCountTextView , caloriesCountTextView , stepsCountTextView;
    private ConstraintLayout stepsDisplaySphere , distanceTile , calorieTile;
    private Button recordingButton;
    private Animation move_up_anim,record_start_animation,fade_in_animation;
    private WAFRA.Utils mUtils ;
    private ImageView downImage;
    private ImageView upImage;
    private ImageView walkingImage;
    private WAFRA.WalkStateRecognizerAlgorithm mWalkStateRecognizerAlgorithm;
    private SharedPreferences sharedPreferences;
    private WAFRA.ImprovisationAlgorithm improvisationAlgorithm;
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;
    /**
     * At 500 ms, at most one sample is classified per tick, so at most 60000 / 500 = 120 steps are
     * counted per minute.
     */
    private static final Integer STEP_COUNTER_DELAY = 500;
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself whether or not recording is on, so the chain runs from onCreate until
     * onDestroy removes it.
     */
    private final Runnable stepCountingTick = new Runnable() {
        @Override
        public void run() {
            if(isRecording && mEvent != null) {
                process(mEvent);
            }
            mHandler.postDelayed(stepCountingTick, STEP_COUNTER_DELAY);
        }
    };

    /**
     * This method is responsible to bind the variables with layout items.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which return null without an inflated
        // layout.
        setContentView(R.layout.activity_main);


        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Throws when no action bar is set, which the catch at the end of onCreate turns into
            // a toast and finish.
            Objects.requireNonNull(getSupportActionBar()).setTitle("Record Footsteps");

            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();


            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);


            stepsDisplaySphere = findViewById(R.id.stepsDisplaySphere);
            distanceTile = findViewById(R.id.distanceTile);
            calorieTile = findViewById(R.id.calorieTile);
            recordingButton = findViewById(R.id.recordingButton);
            stepsCountTextView = findViewById(R.id.stepsCountTextView);
            distanceCountTextView = findViewById(R.id.distanceCountTextView);
            caloriesCountTextView = findViewById(R.id.caloriesCountTextView);
            downImage = findViewById(R.id.arrowDownImageView);
            upImage = findViewById(R.id.arrowUpImageView);
            walkingImage = findViewById(R.id.walkingImage);

            // Same file name as DetectorService uses, so both see the same running flag and step
            // count.
            sharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
            // Stays false until the first successful preprocessing, so the block below runs once
            // per install or until the flag is cleared.
            boolean process = sharedPreferences.getBoolean("process", false);


            // Also loads record_start_animation into its field, which the button listener and
            // updateStepCounter start; this call has to precede them.
            playAnimationsAtStart();




            mAlgorithm = new WAFRA.CoreAlgorithm(this);
            mWalkStateRecognizerAlgorithm = new WAFRA.WalkStateRecognizerAlgorithm(this);
            WAFRA.DataPreprocessor preprocessor = new WAFRA.DataPreprocessor(this);
            improvisationAlgorithm = new WAFRA.ImprovisationAlgorithm(this);

            mUtils = new WAFRA.Utils();
            // First launch only: preprocess, store the flag so later launches skip this, then show
            // the non-cancelable welcome dialog.
            if (!process) {
                preprocessor.processData();
                sharedPreferences.edit().putBoolean("process", true).apply();
                Snackbar.make(distanceCountTextView, "Data processing successfully.", Snackbar.LENGTH_LONG).show();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Welcome");
                alertDialog.setMessage("The app will learn your WALKING PATTERN. Therefore, if the app is used by someone else , the app might malfunction. In such a case you should reset the learning data by going in the About Developer section.\nHold your phone in your right hand and move your arms back and front as you do in your normal walking.\nKeep your phone at  90* angle with your arm for accuracy.");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = alertDialog.create();
                // Sets the dialog window's enter and exit animation style before it is shown.
                Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.custom_dialog_anim;
                dialog.show();

            }

            // Toggles recording; starting keeps the existing count, while stopping refreshes the
            // count, distance and calories from STEP_COUNT.
            recordingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRecording) {
                        stepsDisplaySphere.setBackground(getDrawable(R.drawable.steps_display_sphere));
                        stepsDisplaySphere.setElevation(5);
                        stepsDisplaySphere.startAnimation(record_start_animation);
                        isRecording = true;
                        recordingButton.setText(R.string.stop_button_text);
                    } else {
                        stepsDisplaySphere.setBackground(getDrawable(R.drawable.steps_display_deactive));
                        stepsDisplaySphere.setElevation(0);
                        stepsDisplaySphere.startAnimation(record_start_animation);
                        isRecording = false;
                        updateStepCounter(STEP_COUNT);
                        recordingButton.setText(R.string.start_button_text);
                    }
                }
            });


            // The listener stays registered while recording is off; the tick simply ignores mEvent
            // until isRecording is set.
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor != null) {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
            // Defaults shown when nothing is being resumed; the block below overwrites them when
            // the service was running.
            stepsCountTextView.setText("0");
            distanceCountTextView.setText("0 m");
            caloriesCountTextView.setText(R.string.calories_default_text);

            // Takes over from DetectorService: load its saved count, show the recording state,
            // then stop the service, whose onDestroy clears the running flag and saves the count
            // again.
            if(sharedPreferences.getBoolean(getString(R.string.service_running),false)){
                STEP_COUNT = sharedPreferences.getInt(getString(R.string.steps_count_key),0);
                isRecording = true;
                stepsDisplaySphere.setBackground(getDrawable(R.drawable.steps_display_sphere));
                stepsDisplaySphere.setElevation(5);
                stepsCountTextView.setText(Integer.toString(STEP_COUNT));
                recordingButton.setText(R.string.stop_button_text);
                updateStepCounter(STEP_COUNT);
                stopService(new Intent(this,DetectorService.class));
                // Replays the intro animations over the restored recording display.
                playAnimationsAtStart();
            }

            // Screen off while recording finishes this activity, and onDestroy then starts
            // DetectorService so counting continues in the background.
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // requireNonNull throws if the broadcast has no action; the filter below only
                    // adds ACTION_SCREEN_OFF.
                    if(Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_SCREEN_OFF)){
                        if(isRecording){
                            finish();
                        }
                    }
                }
            };
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mBroadcastReceiver,mIntentFilter);
            // Begins the tick chain; with isRecording false it only reschedules until the button
            // or a service takeover sets it.
            startStepCountingTick();
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, e.getMessage() + e.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    /**
     * Removing before posting keeps at most one pending tick, so a second call cannot double the
     * processing rate.
     */
    private void startStepCountingTick(){
        mHandler.removeCallbacks(stepCountingTick);
        mHandler.postDelayed(stepCountingTick,STEP_COUNTER_DELAY);
    }

    /**
     * This method is responsible for processing the data and predicting the output.
     * @param event is the data from the sensor.
     */
    private void process(SensorEvent event){

        // The walk recognizer gets only the x, y and z values; the core algorithm below receives
        // the whole values array.
        int detected_state = mWalkStateRecognizerAlgorithm.predict(event.values[0], event.values[1], event.values[2]);
            // Any state other than walking hides the walking and arrow images and is fed back as
            // not walking.
            if (detected_state == WAFRA.WalkStateRecognizerAlgorithm.CLASS_WALKING) {
                walkingImage.setVisibility(View.VISIBLE);
                improvisationAlgorithm.improveWalkStateRecognizerAlgorithm(event.values, WAFRA.WalkStateRecognizerAlgorithm.CLASS_WALKING);
                // Results other than the three listed cases change nothing here.
                switch (mAlgorithm.predict(event.values)) {
                    // Backward and forward both count one step; they differ only in which arrow is
                    // shown and the label fed back.
                    case WAFRA.CoreAlgorithm.CLASS_HAND_BACKWARD:
                        improvisationAlgorithm.improveCoreAlgorithm(event.values, WAFRA.CoreAlgorithm.CLASS_HAND_BACKWARD);
                        STEP_COUNT++;
                        updateStepCounter(STEP_COUNT);
                        upImage.setVisibility(View.INVISIBLE);
                        downImage.setVisibility(View.VISIBLE);
                        break;
                    case WAFRA.CoreAlgorithm.CLASS_HAND_FORWARD:
                        improvisationAlgorithm.improveCoreAlgorithm(event.values, WAFRA.CoreAlgorithm.CLASS_HAND_FORWARD);
                        STEP_COUNT++;
                        updateStepCounter(STEP_COUNT);
                        upImage.setVisibility(View.VISIBLE);
                        downImage.setVisibility(View.INVISIBLE);
                        break;

                    // An error counts no step and only shows a toast.
                    case WAFRA.CoreAlgorithm.ALGORITHM_ERROR:
                        Toast.makeText(this,"error",Toast.LENGTH_SHORT).show();
                        break;

                }
        }
        else{
                improvisationAlgorithm.improveWalkStateRecognizerAlgorithm(event.values , WAFRA.WalkStateRecognizerAlgorithm.CLASS_NOT_WALKING);
                walkingImage.setVisibility(View.INVISIBLE);
                upImage.setVisibility(View.INVISIBLE);
                downImage.setVisibility(View.INVISIBLE);
            }

    }

    /**
     * This method is used to manage the running services and threads according to the activity state.
     */
    @Override
    protected void onDestroy() {
        // When recording, hand off to DetectorService, whose onStartCommand reads the count saved
        // here under the same key.
        if (isRecording) {
            startService(new Intent(this, DetectorService.class));
            sharedPreferences.edit().putInt(getString(R.string.steps_count_key), STEP_COUNT).apply();
            mHandler.removeCallbacks(stepCountingTick);
            finish();
        }
        else{
            // The tick is removed on both paths so it cannot run against a destroyed activity.
            mHandler.removeCallbacks(stepCountingTick);
            finish();
        }
        // Null when onCreate failed before registering it.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();

    }

    /**
     * This method is invoked when we get data from sensor.
     * @param event is the data from the sensor.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Only the reference to the latest accelerometer event is kept; classification waits
            // for the next tick.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mEvent = event;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method is responsible for updating the step counter
     * @param steps to be updated.
     */
    private void updateStepCounter(Integer steps){

        try {
            stepsCountTextView.setText(Integer.toString(steps));
            // record_start_animation is loaded in playAnimationsAtStart, so this needs that call
            // to have run first.
            stepsDisplaySphere.startAnimation(record_start_animation);
            caloriesCountTextView.setText(mUtils.calculateCaloriesFromFootsteps(steps) + " kCal");
            distanceCountTextView.setText(mUtils.calculateDistanceFromFootsteps(steps) + " m");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mEvent = null;
        try {
            // Unregistered here, so no fresh samples reach the tick while paused; with the last
            // event cleared above, the tick counts nothing until a sample arrives after onResume.
            sensorManager.unregisterListener(this);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Pairs with the unregister in onPause; the listener is registered for the same sensor
            // as in onCreate.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * this method is responsible for playing animation at the start of application
     */
    private void playAnimationsAtStart(){
        try {
            move_up_anim = AnimationUtils.loadAnimation(this, R.anim.move_up_anim);
            move_up_anim.setInterpolator(new LinearInterpolator());
            record_start_animation = AnimationUtils.loadAnimation(this, R.anim.record_start_anim);
            record_start_animation.setInterpolator(new OvershootInterpolator());


            Animation scale_in_animation = AnimationUtils.loadAnimation(this, R.anim.scale_in_anim);
            scale_in_animation.setInterpolator(new AnticipateOvershootInterpolator());
            stepsDisplaySphere.startAnimation(scale_in_animation);


            scale_in_animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Loaded afresh at each end of the scale-in, and the same instance drives both
                    // tiles.
                    fade_in_animation = AnimationUtils.loadAnimation(MainActivity.this,R.anim.fade_in);
                    calorieTile.startAnimation(fade_in_animation);
                    distanceTile.startAnimation(fade_in_animation);
                    recordingButton.startAnimation(move_up_anim);
                    distanceTile.setVisibility(View.VISIBLE);
                    calorieTile.setVisibility(View.VISIBLE);
                    recordingButton.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    Navigation Drawer  Implementation*/




    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise falls through to the default
        // behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Resets the count and display only; the preference key keeps its old value until the next
        // save writes STEP_COUNT.
        if (id == R.id.nav_clear) {
            STEP_COUNT = 0;
            stepsCountTextView.setText("0");
            distanceCountTextView.setText("0 m");
            caloriesCountTextView.setText(R.string.calories_default_text);
        }

        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        try {
            int id = item.getItemId();
            switch (id) {
                // Finishing here runs onDestroy, which hands recording to DetectorService when it
                // is on.
                case R.id.nav_about_developer:
                    Intent intent = new Intent(this, AboutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                    finish();
                    break;

                case R.id.nav_more_apps:
                    openPlayStore();
                    break;
                // Plain text share of the app's store link through the system chooser.
                case R.id.nav_share_app:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.bradara.equipintelligence.pedometer");
                    startActivity(Intent.createChooser(shareIntent, "Share App Link via"));
                    break;
            }

            // Runs after any item, including ones the switch does not handle.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        catch (Exception e){
            // A failure shows the exception's message and class name and closes the activity.
            Toast.makeText(this, e.getMessage() + e.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
            finish();
        }
        return true;
    }

    /**
     * When no activity can open the store link, startActivity throws and the catch shows a toast
     * instead.
     */
    private void openPlayStore() {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.play_store_link)));
            startActivity(intent);
        }catch (Exception e){
            Toast.makeText(this, "Google PlayStore is not installed on your device.", Toast.LENGTH_SHORT).show();
        }
    }


}
