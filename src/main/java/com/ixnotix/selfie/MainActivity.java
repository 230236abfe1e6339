package com.ixnotix.selfie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnotix.gallery.GalleryActivity;
import com.melnetor.faceeditor.BaseActivity;

/**
 * The home screen: one entry per feature screen. Edit and collage start from the gallery, which
 * returns the picked photos as the result of REQUEST_EDIT or REQUEST_COLLAGE.
 */
public class MainActivity extends BaseActivity {

    public static final int REQUEST_EDIT = 12;
    public static final int REQUEST_COLLAGE = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, GalleryActivity.class), REQUEST_EDIT);
            }
        });
        findViewById(R.id.main_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, GalleryActivity.class)
                        .putExtra(GalleryActivity.EXTRA_MULTI, true), REQUEST_COLLAGE);
            }
        });
    }
}
