package com.bridato.syncdrive.android.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreenWalker;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreEndActivity;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.mct.android.ui.MctLauncherWrapper;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import ly.count.android.api.Countly;

/**
 * The feedback after a cloud restore (type 1): the question page leads to the comments page, and
 * an answer with a comment goes out through the data collector as the MCTUserFeedback event.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppFeedbackTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, String> feedbackEvent(int from) {
        List<Countly.RecordedEvent> events = Countly.sharedInstance().getRecordedEvents();
        for (Countly.RecordedEvent event : events.subList(from, events.size())) {
            if ("MCTUserFeedback".equals(event.key)) {
                return event.segmentation;
            }
        }
        return null;
    }

    @Test
    public void answerWithCommentIsSubmittedThroughTheDataCollector() {
        Application app = RuntimeEnvironment.getApplication();
        // the restore screen hands the cloud's data collection on as the pending collection
        DataCollectionWrapper wrapper = ((SyncDriveApplication) app).getObjectGraph().get(DataCollectionWrapper.class);
        wrapper.setPendingCollection(new DataCollection());

        int sentBefore = Countly.sharedInstance().getRecordedEvents().size();
        Intent intent = new Intent(app, InAppFeedbackActivity.class).putExtra("feedback_type", 1);
        InAppFeedbackActivity activity = Robolectric.buildActivity(InAppFeedbackActivity.class, intent).setup().get();
        assertTrue(activity.currentFragment instanceof InAppFeedbackQuestionFragment);

        activity.findViewById(R.id.feedback_submit).performClick();
        idle();
        assertTrue(activity.currentFragment instanceof InAppFeedbackCommentsFragment);

        ListView list = (ListView) activity.findViewById(R.id.feedback_list);
        View row = list.getAdapter().getView(1, null, (ViewGroup) list);
        ((CheckBox) row.findViewById(R.id.feedback_item_check)).setChecked(true);
        ((EditText) activity.findViewById(R.id.feedback_comment)).setText("All photos came back");
        activity.findViewById(R.id.feedback_submit).performClick();
        idle();

        Map<String, String> sent = feedbackEvent(sentBefore);
        assertNotNull("MCTUserFeedback sent", sent);
        assertEquals("All photos came back", sent.get("comments"));
        assertEquals("01F02T03F", sent.get("answers"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ContentRestoreEndActivity.class.getName(), next.getComponent().getClassName());
    }

    /** With a small keypad, the comment footer takes the screen's height less the keypad, the bars and the texts. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aSmallKeypadLeavesTheFooterTheRestOfTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppFeedbackActivity.class).putExtra("feedback_type", 1);
        InAppFeedbackActivity activity = Robolectric.buildActivity(InAppFeedbackActivity.class, intent).setup().get();
        activity.findViewById(R.id.feedback_submit).performClick();
        idle();
        InAppFeedbackCommentsFragment$1 keypad = new InAppFeedbackCommentsFragment$1();
        keypad.fragment = (InAppFeedbackCommentsFragment) activity.currentFragment;
        keypad.rootView = keypad.fragment.getView();
        for (int pass = 0; pass < 4; pass++) {
            keypad.onGlobalLayout();
        }

        View root = keypad.rootView;
        android.graphics.Rect visible = new android.graphics.Rect();
        root.getWindowVisibleDisplayFrame(visible);
        android.content.res.TypedArray bar = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        int expected = visible.bottom - root.findViewById(R.id.feedback_button_bar).getHeight()
                - root.findViewById(R.id.feedback_char_count).getHeight()
                - root.findViewById(R.id.feedback_comment_header).getHeight() - (int) bar.getDimension(0, 0);
        bar.recycle();
        int height = root.findViewById(R.id.feedback_footer).getLayoutParams().height;
        assertTrue("footer " + height + " px of " + expected, Math.abs(expected - height) <= 6);
    }

    private static Intent nextStarted(Application app) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void afterARestoreFeedbackIsOfferedUntilItWasGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Log log = ((SyncDriveApplication) app).getObjectGraph().get(Log.class);
        PreferencesEndPoint preferences = new PreferencesEndPoint(app, "syncdrive");
        // the app's start: its launcher session sets up the SDK that the restore screens hand on
        ScreenWalker.newProcess();
        ScreenWalker walker = new ScreenWalker();
        assertNotNull(walker.startUpTo(walker.launchIntent(), MobileContentTransferIntro.class));
        MobileContentTransfer mct = MctLauncherWrapper.getMobileContentTransfer();

        new InAppFeedbackAsyncTask(log, app, preferences, 1).executeTask(new MobileContentTransfer[] { mct });
        Intent next = nextStarted(app);
        assertNotNull(next);
        assertEquals(InAppFeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("feedback_type", 0));

        // once the feedback was given, the restore goes straight to its end screen
        preferences.putInt("feedback_status", 1);
        new InAppFeedbackAsyncTask(log, app, preferences, 1).executeTask(new MobileContentTransfer[] { mct });
        next = nextStarted(app);
        assertNotNull(next);
        assertEquals(ContentRestoreEndActivity.class.getName(), next.getComponent().getClassName());
        ScreenWalker.newProcess();
    }
}
