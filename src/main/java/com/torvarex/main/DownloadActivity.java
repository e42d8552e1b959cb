/*
 * Inflates the download layout and passes this activity, false and the blue colour to
 * StatusBarUtil.setStatusBarMode.
 */
package com.torvarex.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import api.StatusBarUtil;

public class DownloadActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        StatusBarUtil.setStatusBarMode(this,false,R.color.blue);
    }
}
