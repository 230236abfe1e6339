/*
 * onCreate decodes every picked photo once and keeps the bitmaps for the life of the screen, and
 * each template pick lays that same array into the new cells. CollageView reports the chosen
 * cell's rectangle through onCropChanged, and the tool tip follows it. Border and rotation changes
 * go straight to the view. After save the share screen runs under REQUEST_SHARE, and any answer it
 * gives is passed to handOnToBack.
 */
package com.ixnotix.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cydelor.collage.CollageListItemView;
import com.cydelor.collage.CollageView;
import com.cydelor.collage2.CollageManager;
import com.cydelor.collage2.CollageTemplate;
import com.cydelor.gallery.collage.BounderTextView;
import com.cydelor.gallery.collage.CollageListView;
import com.cydelor.gallery.utils.GalleryUtil;
import com.ixnotix.gallery.GalleryActivity;
import com.ixnotix.selfie.R;
import com.ixnotix.share.ShareActivity;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.melnetor.faceeditor.BaseActivity;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.MediaStoreUtil;

import java.util.List;

/**
 * The collage screen: the photos picked in the gallery ("photos", a list of PhotoInfo) fill the
 * cells of the template picked in the strip, the first one at the start; the templates are those
 * for as many photos (CollageManager). A tap on a cell shows its tool tip, which turns the photo;
 * the border button cycles the border widths. Save renders the collage, saves it to the media
 * store and opens the share screen as the collage's (3); the share screen's answers that name
 * another screen are handed on as this screen's result.
 */
public class CollageActivity extends BaseActivity implements CollageListItemView.ItemClickListener,
        CollageView.CellListener, BounderTextView.OnBoundChangedListener {

    private static final int REQUEST_SHARE = 1;

    private CollageView collageView;
    private View cellTip;
    /**
     * Kept in pick order, and their count decides which templates the strip offers.
     */
    private Bitmap[] photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        List<GalleryUtil.PhotoInfo> picked = getIntent().getParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTOS);
        // The photos extra is required. Without it picked is null and this line throws.
        photos = new Bitmap[picked.size()];
        for (int i = 0; i < photos.length; i++) {
            // Each decode is bounded by state.screenWidth on both sides.
            photos[i] = BitmapUtil.decodeBitmap(picked.get(i).path, state.screenWidth, state.screenWidth);
        }
        collageView = (CollageView) findViewById(R.id.collage_view);
        collageView.setOnCellListener(this);
        cellTip = findViewById(R.id.collage_rotate);
        cellTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a quarter turn and wraps at 360, so 270 goes to 0.
                collageView.rotateItem((collageView.getRotate() + 90) % 360);
            }
        });
        ((BounderTextView) findViewById(R.id.collage_bounder)).setListener(this);
        findViewById(R.id.collage_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        CollageListView templates = (CollageListView) findViewById(R.id.collage_list);
        templates.setListener(this);
        templates.setPhotos(CollageManager.getTemplates(this, photos.length), 0);
    }

    private void save() {
        collageView.clearCollage();
        Uri saved = MediaStoreUtil.insertImage(getContentResolver(), collageView.exportBitmap());
        // A null uri means the media store write failed, so the user gets a toast and stays on
        // this screen.
        if (saved == null) {
            ToastUtil.show(this, R.string.file_save_failed);
            return;
        }
        // The file path travels with the uri. The 3 is the value ShareManager treats as a share
        // from the collage.
        startActivityForResult(new Intent(this, ShareActivity.class).setData(saved)
                .putExtra("shareImagePath", MediaStoreUtil.getPath(getContentResolver(), saved))
                .putExtra("shareActivityCallFromCollage", 3), REQUEST_SHARE);
    }

    @Override
    public void onItemClick(CollageTemplate template, CollageListItemView view, int position) {
        // The photos are handed over again only when the view accepted the template.
        if (collageView.setCollageItem(template)) {
            collageView.setImage(photos);
        }
    }

    @Override
    public void onCropChanged(boolean shown, RectF cell) {
        cellTip.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            // The tip is placed at the cell's top-left corner.
            cellTip.setX(cell.left);
            cellTip.setY(cell.top);
        }
    }

    @Override
    public void onBoundChanged(int state) {
        // The border step is passed on as the button reports it.
        collageView.setBounder(state);
    }

    /**
     * The cell listener's remaining events need no handling on this screen.
     */
    @Override
    public void onCellSelected(int index) {
    }

    @Override
    public void onModeChanged(boolean edited) {
    }

    @Override
    public void onCellSwapped(int to, int from) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to handOnToBack, whatever its request code.
        handOnToBack(data);
    }

    @Override
    protected void onDestroy() {
        // The view's resources are released before the activity itself is torn down.
        collageView.release();
        super.onDestroy();
    }
}
