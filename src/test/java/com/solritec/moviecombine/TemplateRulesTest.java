/*
 * Robolectric tests for the combine templates: slot geometry, the portrait table and the locked
 * templates. The first test inflates each template layout at exactly 1000 by 1000 px and checks
 * every FrameLayout slot against the normalized rectangle from
 * CConbineTemplate.GetTemplateRatioRect. The second test checks the per-aspect tables directly.
 * The third opens CombineActivity on a locked template and unlocks it with the GoMixerPro flag
 * plus a sticky event. tearDown clears both of these so that no other test starts unlocked.
 */
package com.solritec.moviecombine;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.Phone;
import com.model.GoMixerProConnect;
import com.solritec.moviecombine.f.R;
import com.ui.activity.VideoRecordActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TemplateRulesTest {
    /**
     * The position in this array, not the number, is the template index passed to
     * CConbineTemplate; for example, idx 2 selects layout template_007 but asks for template index
     * 2.
     */
    private static final int[] TEMPLATE_NO = {1, 2, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};

    @After
    public void tearDown() {
        // This static flag outlives a single test, so the unlock set in
        // goMixerProUnlocksTheLockedTemplates must be undone here.
        VideoRecordActivity.GOMIXER_PRO_CONNECT = false;
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void slotFramesMatchTheRenderRectangles() {
        Context ctx = RuntimeEnvironment.getApplication();
        CConbineTemplate templates = new CConbineTemplate();
        for (int idx = 0; idx < TEMPLATE_NO.length; idx++) {
            // The number is zero-padded to three digits, so 7 becomes the layout name
            // "template_007".
            int layout = ctx.getResources().getIdentifier(String.format("template_%03d", TEMPLATE_NO[idx]), "layout", ctx.getPackageName());
            View fixed = LayoutInflater.from(ctx).inflate(layout, null).findViewById(R.id.fixed_FL);
            // Exactly 1000 px on each side makes one normalized unit equal 500 px, which is the
            // scale the asserts below use.
            fixed.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            fixed.layout(0, 0, 1000, 1000);
            // Only FrameLayout children of this first child count as slots; any other child view
            // is skipped and does not advance slot.
            ViewGroup board = (ViewGroup) ((ViewGroup) fixed).getChildAt(0);
            int slot = 0;
            float area = 0;
            for (int i = 0; i < board.getChildCount(); i++) {
                if (board.getChildAt(i) instanceof FrameLayout) {
                    View frame = board.getChildAt(i);
                    // slot++ passes the current index and then increments it, so the message on
                    // the next line is 1-based and slot ends equal to the slot count.
                    RectF r = templates.GetTemplateRatioRect(0, idx, slot++);
                    String at = "template " + TEMPLATE_NO[idx] + " slot " + slot;
                    // Rectangles span -1..1 with y pointing up, so x maps as (x + 1) * 500 and y
                    // as (1 - y) * 500; for example, left -1, top 1, right 0, bottom 0 gives 0, 0,
                    // 500, 500, with 2 px of tolerance.
                    assertEquals(at, (r.left + 1) * 500, frame.getLeft(), 2);
                    assertEquals(at, (1 - r.top) * 500, frame.getTop(), 2);
                    assertEquals(at, (r.right + 1) * 500, frame.getRight(), 2);
                    assertEquals(at, (1 - r.bottom) * 500, frame.getBottom(), 2);
                    // top is above bottom in this space, so (top - bottom) is the positive height.
                    area += (r.right - r.left) * (r.top - r.bottom);
                }
            }
            assertEquals(templates.GetVideoNumOnTemplate(0, idx), slot);
            // The full square spans 2 by 2 = 4 normalized units, so the slot areas must add up to
            // exactly that.
            assertEquals("rectangles tile the square", 4f, area, 0.001f);
        }
    }

    @Test
    public void portraitAspectSkipsThreeTemplatesAndSizesFollowTheAspect() {
        CConbineTemplate templates = new CConbineTemplate();
        // Under aspect 2 the indexes are shifted by three: portrait index 7 gives the same slot-3
        // rectangle as square index 10.
        assertEquals(templates.GetTemplateRatioRect(0, 10, 3), templates.GetTemplateRatioRect(2, 7, 3));
        assertEquals(4, templates.GetMaxVideoOfTemplate(2, 9));
        // Index 10 lies past the end of the shorter portrait table, so the lookup must throw
        // instead of returning a count.
        try {
            templates.GetVideoNumOnTemplate(2, 10);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        // Aspect 0 is square, 1 is landscape and 2 is portrait.
        assertEquals("1080x1080", templates.GetRenderSize(0).toString());
        assertEquals("1920x1080", templates.GetRenderSize(1).toString());
        assertEquals("1080x1920", templates.GetRenderSize(2).toString());
    }

    @Test
    public void goMixerProUnlocksTheLockedTemplates() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Phone.installProviders();
        String a = Clips.make(ctx, "a.mp4", 4000, 640, 480, 48000);
        String b = Clips.make(ctx, "b.mp4", 4000, 640, 480, 48000);
        CombineActivity act = Clips.open(ctx, 2, 0, a, b).get();
        Clips.settle();
        // The activity starts on template 7, which is locked, so its lock overlay shows and
        // preview stays disabled.
        assertEquals(7, act.getCurrentFragment().getTempNo());
        assertEquals(View.VISIBLE, act.getCurrentFragment().viewLock.getVisibility());
        assertFalse(act.menuPreview.isEnabled());

        VideoRecordActivity.GOMIXER_PRO_CONNECT = true;
        // EventBus also delivers a sticky event to subscribers that register later, such as the
        // page reached below.
        EventBus.getDefault().postSticky(new GoMixerProConnect());
        Clips.settle();
        assertEquals(View.GONE, act.getCurrentFragment().viewLock.getVisibility());
        // Template 7 needs three clips: still disabled with two.
        assertFalse(act.menuPreview.isEnabled());
        // Moving to another page checks that the unlock also holds for a fragment that was not
        // current when the event was posted.
        act.viewPager.setCurrentItem(3);
        Clips.settle();
        assertEquals(View.GONE, act.getCurrentFragment().viewLock.getVisibility());
    }
}
