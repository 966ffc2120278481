/*
 * Shows the activity_main1 layout when the activity is created. Nothing else is set up here.
 */
package com.garmelix.doorbell.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivia.garmelix.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The lint warning about concatenated text in setText is silenced for the whole class.
 */
@SuppressLint("SetTextI18n")
public class MainActivity extends AppCompatActivity
{
    private final AtomicBoolean busy = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
    }
}
