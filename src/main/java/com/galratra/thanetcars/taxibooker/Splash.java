package com.galratra.thanetcars.taxibooker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

public class Splash extends Activity {
    protected volatile boolean _active = true; // false once the screen is destroyed
    protected int _splashTime = 2000; // time to display the splash screen in ms
    protected SharedPreferences langPrefs;
    long milliseconds=  300;
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        // waits for the splash time, then opens the login page or the main screen
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }

                } catch (InterruptedException e) {
                    // do nothing
                } finally {

                    langPrefs = getSharedPreferences("langPrefs",
                            Context.MODE_PRIVATE);
                    boolean logout = langPrefs.getBoolean("logout", true);
                    System.out.println("logout==" + logout);
                    if (!_active) {
                        // the screen was closed before the wait ended: open nothing
                    } else if (logout == false) {
                        Intent intent = new Intent(Splash.this,
                                LoginPage.class);

                        startActivity(intent);
                        finish();
                    } else {
                        startActivity(new Intent(Splash.this,
                                MainActivity.class));
                        finish();
                    }
                }
            }
        };
        splashTread.start();
    }

    @Override
    protected void onDestroy() {
        _active = false;
        super.onDestroy();
    }
}
