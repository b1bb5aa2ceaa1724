/*
 * Runs the share plug-in as a game joins it: Unity's stand-in as UnityPlayer, Robolectric as
 * Android, and the manifest's receiver carrying the chooser's answer back.
 */
package com.valrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcelable;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs AndroidShareWrg.SendData against a Robolectric activity and checks two things: which share
 * targets the chooser offers, and the answer that comes back to Unity once a pick is broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidShareWrgTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must be set before SendData, since the started chooser is then looked for on this
        // activity.
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Registers each package as a handler of a text/plain ACTION_SEND, with activity name package
     * + ".Share", so the shadow package manager lists them in the order given.
     */
    private void handleText(String... packages) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String packageName : packages) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = packageName;
            info.activityInfo.name = packageName + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
        }
    }

    @Test
    public void sharesWithoutFacebookAndReportsThePickToUnity() throws Exception {
        // Five handlers; the assertions below expect mail as the direct target, chat and notes as
        // extra choices, and the second and fourth packages dropped.
        handleText("com.example.mail", "com.facebook.katana", "com.example.chat", "com.facebook.orca",
                "com.example.notes");

        AndroidShareWrg.SendData("My score: 42", "ShareManager", "OnShared");

        // The chooser started on the activity; its EXTRA_INTENT holds another intent, which
        // carries the first send intent, the remaining ones and the result sender.
        Intent outer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, outer.getAction());
        Intent inner = outer.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent first = inner.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, first.getAction());
        assertEquals("com.example.mail", first.getPackage());
        assertEquals("My score: 42", first.getStringExtra(Intent.EXTRA_TEXT));
        // Two entries, the kept handlers after mail in registration order, each carrying the same
        // text.
        Parcelable[] others = inner.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(2, others.length);
        assertEquals("com.example.chat", ((Intent) others[0]).getPackage());
        assertEquals("com.example.notes", ((Intent) others[1]).getPackage());
        assertEquals("My score: 42", ((Intent) others[1]).getStringExtra(Intent.EXTRA_TEXT));

        // The sender behind the share's PendingIntent; firing it with EXTRA_CHOSEN_COMPONENT acts
        // out the user picking mail, and AndroidShareBroadcastReceiver turns that into 1.
        IntentSender answer = inner.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        Intent picked = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.mail", "com.example.mail.Share"));
        // UnityPlayer.UnitySendMessage prints rather than sends, so System.out is captured to read
        // the answer and restored in the finally block for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            answer.sendIntent(activity, 0, picked, null, null);
            // The broadcast is only delivered once the main looper runs its queued work.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        // Passing the captured text as the message shows what was printed if the call to
        // ShareManager.OnShared with 1 is absent.
        assertTrue(printed.toString(), printed.toString().contains("ShareManager.OnShared(\"1\")"));
    }

    @Test
    public void startsNothingWhenNoAppHandlesText() {
        // No handler is registered here, so SendData starts no activity at all.
        AndroidShareWrg.SendData("My score: 42", "ShareManager", "OnShared");

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
