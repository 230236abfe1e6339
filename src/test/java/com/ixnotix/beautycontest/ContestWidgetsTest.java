/*
 * Drives the contest widgets inside one Activity, each set as the content view at a fixed size.
 * The tests check state through view properties and through pixels that CanvasRecorder reads from
 * the drawn view. idle() advances the main looper's clock by a second, so expand, collapse and
 * swipe animations finish before anything is asserted. The VoteView test writes solid-colour PNG
 * photos, drags the top card with synthetic touches, and reads which photo or overlay colour sits
 * at the stack's centre.
 */
package com.ixnotix.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.collage.CanvasRecorder;
import com.ixnotix.beautycontest.ui.widget.ExpandLayout;
import com.ixnotix.beautycontest.ui.widget.OrzScrollView;
import com.ixnotix.beautycontest.ui.widget.TwoLabelBottomLayout;
import com.ixnotix.beautycontest.ui.widget.TwoLabelLayout;
import com.ixnotix.beautycontest.voteview.VoteView;
import com.ixnotix.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contest's widgets and vote card stack, each set as a screen's content and driven as a user
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestWidgetsTest {

    /**
     * These are ARGB colours compared directly with pixels from CanvasRecorder.
     */
    private static final int LINE = 0xffff3c5e, FRAME = 0xfffcedef; // LabelView's underline and frame
    private static final int[] PHOTOS = {0xff1e88e5, 0xff43a047, 0xff3949ab};
    private static final int PASS = 0xff9e9e9e, LIKE = 0xffff3c5e; // MsgItem's overlays

    /**
     * Each test instance gets its own set-up host activity.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private VoteView stack;

    private void show(View view, int width, int height) {
        host.setContentView(view, new LayoutParams(width, height));
        // The view is given its own size, and idle lets layout and any first animation complete.
        idle();
    }

    static void idle() {
        // This advances the clock by a second, not just running pending tasks, so time-based
        // animations reach their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int pixel(View view, int x, int y) {
        return CanvasRecorder.of(view).colourAt(x, y);
    }

    @Test
    public void theRulesHeaderExpandsAndCollapsesTheRules() {
        ExpandLayout rules = new ExpandLayout(host);
        show(rules, 300, LayoutParams.WRAP_CONTENT);
        rules.setText("A trip for two", ExpandLayout.TYPE.WINNING);
        rules.setText("One photo a day", ExpandLayout.TYPE.TIPS);
        assertEquals("A trip for two", ((TextView) rules.findViewById(R.id.tv_winning_content)).getText().toString());
        assertEquals("One photo a day", ((TextView) rules.findViewById(R.id.tv_tips_content)).getText().toString());
        View content = rules.findViewById(R.id.ll_beautycontest_desc);
        View arrow = rules.findViewById(R.id.iv_beautycontest_alert);
        View header = rules.findViewById(R.id.rl_beautycontest_desc);
        // The rules start collapsed.
        assertEquals(View.GONE, content.getVisibility());

        header.performClick();
        idle();
        // The opened height is kept so the test can check that reopening returns to the same
        // height.
        int open = content.getHeight();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(open > 0);
        assertEquals(180f, arrow.getRotation(), 0f);

        header.performClick();
        // The click during the collapse animation is ignored: after idle the content is closed,
        // not reopened.
        header.performClick(); // mid-animation: ignored
        idle();
        assertEquals(0, content.getHeight());
        assertEquals(0f, arrow.getRotation(), 0f);

        header.performClick();
        idle();
        assertEquals(open, content.getHeight());
    }

    @Test
    public void theTabsSwitchTheLabelAndReportOnlyAChange() {
        TwoLabelLayout tabs = new TwoLabelLayout(host);
        List<Integer> picked = new ArrayList<>();
        tabs.setCheckListener((viewId, position) -> picked.add(position));
        show(tabs, 660, 80);
        TextView rank = (TextView) tabs.findViewById(R.id.tv_rank_list);
        TextView mine = (TextView) tabs.findViewById(R.id.tv_post_pic_me_list);
        // In the top row, x 5 lies in the left tab and x 655 in the right tab. The underline
        // colour on the left shows the rank tab is selected at the start.
        assertEquals(LINE, pixel(tabs, 5, 0));
        assertEquals(FRAME, pixel(tabs, 655, 0));

        mine.performClick();
        // Clicking the tab that is already selected reports nothing, so only one change is
        // recorded.
        mine.performClick();
        idle();
        assertEquals(Arrays.asList(1), picked);
        assertEquals(1, tabs.getType());
        assertTrue(mine.isSelected());
        assertEquals(FRAME, pixel(tabs, 5, 0));
        assertEquals(LINE, pixel(tabs, 655, 0));

        // Selecting from code moves the underline back but does not call the listener, so picked
        // keeps only the earlier tap.
        tabs.setSelected(0);
        idle();
        assertEquals(0, tabs.getType());
        assertTrue(rank.isSelected());
        assertEquals(LINE, pixel(tabs, 5, 0));
        assertEquals(Arrays.asList(1), picked);
    }

    @Test
    public void theVoteAndPostButtonsReportEachTapAndShowTheirPress() {
        TwoLabelBottomLayout bar = new TwoLabelBottomLayout(host);
        List<Integer> picked = new ArrayList<>();
        bar.setCheckListener((viewId, position) -> picked.add(position));
        show(bar, 400, 80);
        View vote = bar.findViewById(R.id.iv_vote);
        vote.performClick();
        vote.performClick();
        bar.findViewById(R.id.iv_post_pic).performClick();
        // Unlike the tabs, the bottom bar reports every tap, repeats included: 0 for vote and 1
        // for post.
        assertEquals(Arrays.asList(0, 0, 1), picked);

        // The event lands at 5,5 inside the button, and while the finger is down the pressed
        // background is drawn.
        vote.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0xffb71c3a, pixel(vote, 5, 5)); // ic_bct_vote_bg_pressed
        vote.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(0xffff3c5e, pixel(vote, 5, 5)); // ic_bct_vote_bg_normal
    }

    @Test
    public void aChildTakingFocusLeavesTheScrollWhereTheUserPutIt() {
        OrzScrollView scroll = new OrzScrollView(host);
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column is 2100 tall inside a 400-tall scroll view, so the field at 2000 to 2100 lies
        // outside the visible 300 to 700 range.
        column.addView(new View(host), new LayoutParams(300, 2000));
        TextView field = new TextView(host);
        field.setFocusableInTouchMode(true);
        column.addView(field, new LayoutParams(300, 100));
        scroll.addView(column);
        show(scroll, 300, 400);
        scroll.scrollTo(0, 300);
        assertEquals(300, scroll.getScrollY());

        field.requestFocus();
        idle();
        // Focus goes to the field, but the scroll offset stays at 300.
        assertEquals(300, scroll.getScrollY());
    }

    private void touch(int action, int dx) {
        long now = SystemClock.uptimeMillis();
        // 150,200 is the centre of the 300x400 stack, so dx moves the finger straight across from
        // the centre.
        stack.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 150 + dx, 200, 0));
    }

    /** Drags the card from the centre by dx, checks what the centre shows, and lets go. */
    private void drag(int dx, int shown) {
        touch(MotionEvent.ACTION_DOWN, 0);
        // The half-way move gives the card an intermediate position before it reaches the full
        // offset.
        touch(MotionEvent.ACTION_MOVE, dx / 2);
        touch(MotionEvent.ACTION_MOVE, dx);
        // While held off-centre, the centre shows the overlay colour for that direction, not the
        // photo.
        assertEquals(shown, centre());
        touch(MotionEvent.ACTION_UP, dx);
        idle();
    }

    private int centre() {
        return CanvasRecorder.of(stack).colourAt(150, 200);
    }

    @Test
    public void aDragLeftPassesAndADragRightLikes() throws Exception {
        List<Uri> uris = new ArrayList<>();
        for (int colour : PHOTOS) {
            // Each photo fills the stack's 300x400 size with one colour, so the centre pixel tells
            // which photo is on top.
            Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colour);
            File file = File.createTempFile("work", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(file));
        }
        stack = new VoteView(host, null);
        stack.setPhotos(uris);
        List<String> events = new ArrayList<>();
        stack.setSwipeListener(new VoteView.SwipeListener() {
            @Override public void onSwipeLeft() { events.add("pass"); }
            @Override public void onSwipeRight() { events.add("like"); }
            @Override public void onSwap() { events.add("swap"); }
        });
        show(stack, 300, 400);
        assertEquals(PHOTOS[0], centre());

        // 40 pixels is under 60, a fifth of the 300 width.
        drag(-40, PASS); // under a fifth of the width: back to the centre
        assertEquals(PHOTOS[0], centre());
        assertEquals(Arrays.asList(), events);

        // 120 pixels passes the threshold: the card leaves, pass is reported, and the second photo
        // comes up.
        drag(-120, PASS);
        assertEquals(Arrays.asList("pass"), events);
        assertEquals(PHOTOS[1], centre());

        drag(120, LIKE);
        // A like is followed by a swap, and after two swipes the third photo is on top.
        assertEquals(Arrays.asList("pass", "like", "swap"), events);
        assertEquals(PHOTOS[2], centre());
    }
}
