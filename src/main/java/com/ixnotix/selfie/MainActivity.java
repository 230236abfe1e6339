package com.ixnotix.selfie;

import android.os.Bundle;

import com.melnetor.faceeditor.BaseActivity;

/**
 * The home screen: one entry per feature screen.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
