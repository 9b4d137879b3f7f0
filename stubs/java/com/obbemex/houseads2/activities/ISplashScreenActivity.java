// Stand-in for the house ads splash screen base (not served here): shows the app's name, runs
// redirectTask() once getDelay() ms have passed, and startMyActivity() moves on to the app.
package com.obbemex.houseads2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ISplashScreenActivity extends AppCompatActivity {

    protected Bundle savedInstanceState;
    private final Handler handler = new Handler();
    private final Runnable redirect = new Runnable() {
        @Override
        public void run() {
            redirectTask();
        }
    };

    public abstract long getDelay();

    public abstract Class getActivityToStart();

    public abstract void redirectTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        name.setTextSize(28);
        name.setGravity(Gravity.CENTER);
        setContentView(name);

        handler.postDelayed(redirect, getDelay());
    }

    public void startMyActivity() {
        startActivity(new Intent(this, getActivityToStart()));
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(redirect);
        super.onDestroy();
    }
}
