package com.bradara.equipintelligence.pedometer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * About Developer screen, opened from the drawer of MainActivity, which finishes itself when it
 * opens this one. Its control resets the learning data that WAFRA has collected.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops every learned row and writes the seed rows again.
                WAFRA.forget(AboutActivity.this);
                Toast.makeText(AboutActivity.this, "Learning data reset.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * MainActivity was finished when this screen opened, so going back creates it anew.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        // Makes the new MainActivity look like a return: it slides in from the left while this
        // screen leaves to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Finishing drops this screen, so back from the new MainActivity does not come here again.
        finish();
    }
}
