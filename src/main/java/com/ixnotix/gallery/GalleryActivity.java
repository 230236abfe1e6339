/*
 * onCreate reads the mode and wires the title and grid. In multi-pick mode it also sets up the
 * strip, Done button and banner, then loads buckets once the read permission is held. The first
 * bucket is shown. The title switches between its photos (layout type 1) and the folder list (type
 * 2), and back closes the list first. Photo taps branch three ways: to the editor for the sticker
 * flow, straight back with one photo, or toggling membership in selected, which the grid and strip
 * read through isPhotoSelected.
 */
package com.ixnotix.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.gallery.BucketAdapter;
import com.cydelor.gallery.PhotoAdapter;
import com.cydelor.gallery.utils.GalleryUtil;
import com.cydelor.gallery.widget.DragButton;
import com.cydelor.gallery.widget.GalleryDelLayout;
import com.cydelor.gallery.widget.GalleryLayout;
import com.ixnotix.selfie.AppPrefs;
import com.ixnotix.selfie.R;
import com.ixtanex.hz.selfportrait.editor.EditorActivity;
import com.melnetor.ads.CollageGalleryBannerAds;
import com.melnetor.faceeditor.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos from the media store, grouped by day, with a folder list under the title. One tap
 * picks a photo; in multi-pick mode (the collage's) taps collect photos in the strip below until
 * Done, under the collage banner ad (none for an ad-free user). The pick is
 * returned as the activity result, a list of PhotoInfo under "photos". Opened with "go_to_sticker"
 * (the event page's sticker pick), the photo opens in the editor on the stickers that
 * "sticker_type" names, and what the editor hands back is the result.
 */
public class GalleryActivity extends BaseActivity implements PhotoAdapter.PhotoActionListener,
        BucketAdapter.BucketClickListener {

    /**
     * Boolean extra that switches on multi-pick mode. It is false when absent.
     */
    public static final String EXTRA_MULTI = "multi_pick";
    public static final String EXTRA_PHOTOS = "photos";
    /**
     * Request code for the editor in the sticker flow, the only result this screen hands on.
     */
    private static final int REQUEST_EDIT = 1;

    private GalleryLayout galleryLayout;
    private DragButton titleButton;
    private GalleryDelLayout selectedStrip;
    private boolean multi;
    private List<GalleryUtil.BucketInfo> buckets = new ArrayList<>();
    private GalleryUtil.BucketInfo currentBucket;
    /**
     * An ArrayList because the result extra needs one. The strip shows this same list, so changes
     * here reach it after a notify.
     */
    private ArrayList<GalleryUtil.PhotoInfo> selected = new ArrayList<>();
    /**
     * Null in single-pick mode and for an ad-free user.
     */
    private CollageGalleryBannerAds bannerAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        multi = getIntent().getBooleanExtra(EXTRA_MULTI, false);
        galleryLayout = (GalleryLayout) findViewById(R.id.gallery_layout);
        galleryLayout.setListener(this);
        titleButton = (DragButton) findViewById(R.id.gallery_title);
        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFolders();
            }
        });
        selectedStrip = (GalleryDelLayout) findViewById(R.id.gallery_selected);
        // In single-pick mode the strip gets no data or listener and the bottom bar stays hidden.
        if (multi) {
            findViewById(R.id.gallery_bottom).setVisibility(View.VISIBLE);
            selectedStrip.setListener(this);
            selectedStrip.setData(selected);
            findViewById(R.id.gallery_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done does nothing until at least one photo is picked.
                    if (!selected.isEmpty()) {
                        returnSelection();
                    }
                }
            });
            if (!AppPrefs.getInstance().isAdFree()) {
                bannerAds = new CollageGalleryBannerAds(this, new Handler(Looper.getMainLooper()),
                        (RelativeLayout) findViewById(R.id.gallery_banner));
            }
        }

        // From API 33 image reading needs READ_MEDIA_IMAGES; earlier levels use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below API 23 permissions are granted at install, so photos load at once.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 1);
        } else {
            loadPhotos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request gives an empty array. A denial leaves the gallery empty and the
        // permission isn't asked for again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        buckets = GalleryUtil.loadBuckets(getContentResolver());
        // With no buckets nothing is shown and the title keeps its layout text.
        if (!buckets.isEmpty()) {
            showBucket(buckets.get(0));
        }
    }

    private void showBucket(GalleryUtil.BucketInfo bucket) {
        currentBucket = bucket;
        titleButton.setText(bucket.displayName);
        galleryLayout.showBucket(bucket);
    }

    private void toggleFolders() {
        // Type 1 is the photo grid. A tap there opens the folder list, and from any other type it
        // closes the list.
        boolean open = galleryLayout.getType() == 1;
        if (open) {
            galleryLayout.showFolders(buckets);
        } else {
            // no bucket: only hides the folder list
            galleryLayout.showBucket(null);
        }
        // The title arrow turns to match whether the list is now open.
        titleButton.rotate(open);
    }

    private void returnSelection() {
        // The same list object goes into the result, whether it holds one photo or many.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_PHOTOS, selected));
        finish();
    }

    @Override
    public void onBucketClick(GalleryUtil.BucketInfo bucketInfo) {
        showBucket(bucketInfo);
        // showBucket has already closed the folder list, so the arrow turns back.
        titleButton.rotate(false);
    }

    @Override
    public boolean isBucketChecked(GalleryUtil.BucketInfo bucketInfo) {
        // Compared by bucketId, so a fresh BucketInfo for the same folder still shows as checked.
        return currentBucket != null && currentBucket.bucketId == bucketInfo.bucketId;
    }

    @Override
    public void onPhotoClick(GalleryUtil.PhotoInfo photo) {
        // Checked before the mode, so the sticker flow skips picking. putExtras copies all of the
        // gallery's extras, sticker_type included, into the editor intent.
        if (getIntent().getBooleanExtra("go_to_sticker", false)) {
            startActivityForResult(new Intent(this, EditorActivity.class).setData(Uri.fromFile(new File(photo.path)))
                    .putExtras(getIntent()), REQUEST_EDIT);
        } else if (!multi) {
            // Single pick ends on the first tap with a one-element list.
            selected.add(photo);
            returnSelection();
        } else {
            // remove fails when the photo isn't there yet, so the first tap adds it and a second
            // tap unpicks it. Matching uses PhotoInfo's equals.
            if (!selected.remove(photo)) {
                selected.add(photo);
            }
            selectedStrip.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's answer is handed on.
        if (requestCode == REQUEST_EDIT) {
            handOnToBack(data);
        }
    }

    @Override
    public void onPhotoDelete(GalleryUtil.PhotoInfo photo) {
        selected.remove(photo);
        // Refreshes the grid so the removed photo loses its mark.
        galleryLayout.refresh(1);
    }

    @Override
    public boolean isPhotoSelected(GalleryUtil.PhotoInfo photo) {
        return selected.contains(photo);
    }

    @Override
    public void onBackPressed() {
        // Back on the folder list closes it instead of leaving the screen.
        if (galleryLayout.getType() == 2) {
            toggleFolders();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The strip's listener is cleared in both modes, and the banner is destroyed only when one
        // was made.
        galleryLayout.clearListeners();
        if (bannerAds != null) {
            bannerAds.destroy();
        }
        selectedStrip.clearListener();
        super.onDestroy();
    }
}
