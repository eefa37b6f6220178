package com.beltanor.sport.android;

import android.os.Bundle;

import com.brareno.baseactivity.BrareNoActivityPush;

/**
 * Push registration and Cordova startup all come from BrareNoActivityPush.
 */
public class beltanorActivity extends BrareNoActivityPush {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
