/*
 * The start: does a Unity game's part under Robolectric, Android's host here. Run it with
 * mvn -q test -Dtest=UnityExample -Dmessage="..." -Dapps=pkg1,pkg2
 */
package com.valrorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.unity3d.player.UnityPlayer;
import com.zalsalix.nativebackup.Backup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataInputBuilder;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        // A real activity lifecycle under Robolectric, published as UnityPlayer.currentActivity so
        // the share call below can start its chooser from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The -Dapps list, or three default packages, split on commas; each becomes a text/plain
        // ACTION_SEND handler named package + ".Share".
        for (String app : System.getProperty("apps", "com.whatsapp,com.facebook.katana,com.google.android.gm").split(",")) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
        }

        // -Dmessage sets the shared text; the answer goes to ShareManager.OnShareAnswer, which
        // UnityPlayer prints.
        AndroidShareWrg.SendData(System.getProperty("message", "I scored 42!"), "ShareManager", "OnShareAnswer");
        Intent outer = shadowOf(activity).getNextStartedActivity();
        // Null when SendData started nothing, so the share steps are skipped.
        if (outer != null) {
            Intent inner = outer.getParcelableExtra(Intent.EXTRA_INTENT);
            Intent first = inner.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("Offered: " + first.getPackage() + " \"" + first.getStringExtra(Intent.EXTRA_TEXT) + "\"");
            // Prints every extra choice the chooser offers besides the first target.
            for (Parcelable other : inner.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
                Intent intent = (Intent) other;
                System.out.println("Offered: " + intent.getPackage() + " \"" + intent.getStringExtra(Intent.EXTRA_TEXT) + "\"");
            }
            // Firing the result sender with the first target as the chosen component acts out the
            // user's pick; idling the main looper delivers it, so 1 is printed for
            // ShareManager.OnShareAnswer.
            IntentSender answer = inner.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
            answer.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                    new ComponentName(first.getPackage(), first.getPackage() + ".Share")), null, null);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Prints the OAID inside quotes so an empty answer is visible.
        System.out.println("OAID: \"" + OaidData.GetOAID(activity) + "\"");

        // Built as the backup manager would create it; each setter stores a value that the getters
        // read back in its own type.
        Backup backup = Robolectric.buildBackupAgent(Backup.class).create().get();
        backup.SetInt("coins", 250);
        backup.SetString("name", "Ada");
        backup.SetBool("music", true);
        backup.SetDouble("speed", 1.5);
        System.out.println("Values: " + backup.GetInt("coins") + " " + backup.GetString("name") + " "
                + backup.GetBool("music") + " " + backup.GetDouble("speed"));
        // Reads the agent's save file, backupDate in its files directory, to show how the four
        // values were written.
        File save = new File(backup.getFilesDir(), "backupDate");
        System.out.println("Save file: " + new String(Files.readAllBytes(save.toPath()), "UTF-8"));
        // Overwrites the file with 900 coins; onRestore with empty backup data then reads the
        // file, so the last line shows the coins after that merge.
        Files.write(save.toPath(), "{\"coins\":\"900\"}".getBytes("UTF-8"));
        // onRestore needs a state descriptor; the file is created first because it is opened
        // read-write without a create flag.
        File state = new File(activity.getCacheDir(), "state");
        state.createNewFile();
        backup.onRestore(BackupDataInputBuilder.newBuilder().build(), 1L,
                ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE));
        System.out.println("Coins after restore: " + backup.GetInt("coins"));
    }
}
