package com.fenvafen.admires;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's own screens (MainScreen, CoinsScreen, ShareActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
