/*
 * Opens Android's share sheet for plain text from Unity and reports the answer back to Unity.
 * Every app that handles a text ACTION_SEND is offered except the two excluded packages. Send
 * stores the Unity object and method names in static fields and hands the chooser a PendingIntent
 * aimed at AndroidShareBroadcastReceiver. OnReceiveAnswer forwards its int argument as text to the
 * stored object and method.
 */
package com.valrorio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class AndroidShareWrg {

    public static AndroidShareWrg Instance = new AndroidShareWrg();
    private static String gameObject = "";
    private static String methodName = "";

    public static AndroidShareWrg getInstance(){
        if(Instance == null){
            Instance = new AndroidShareWrg();
        }
        return Instance;
    }

    public static void SendData(String message, String gameObj, String method) {

        Instance.Send(message, gameObj, method);
    }

    public void Send(String message, String gameObj, String method) {
        // These are static so OnReceiveAnswer, which has no such arguments, knows where to reply;
        // a second Send before the answer overwrites them.
        gameObject = gameObj;
        methodName = method;

        Context context = UnityPlayer.currentActivity;

        Intent receiverIntent = new Intent(context, AndroidShareBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
        // on each call.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        List<Intent> targetedShareIntents = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfos = pm .queryIntentActivities(createShareIntent(message), 0);
        if (!resInfos.isEmpty()){
            for (ResolveInfo resInfo : resInfos)
            {
                // Each app gets its own intent, because setPackage pins an intent to a single
                // package.
                Intent targetedShareIntent = createShareIntent(message);

                // Facebook apps are left out of the share targets
                if (!resInfo.activityInfo.packageName.equalsIgnoreCase("com.facebook.katana") &&
                        !resInfo.activityInfo.packageName.equalsIgnoreCase("com.facebook.orca")) {

                    String packageName = resInfo.activityInfo.packageName;
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }

            // The first kept intent becomes the chooser's main target, and the rest go in
            // EXTRA_INITIAL_INTENTS so all of them appear together.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), null, pi.getIntentSender());
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new
                    Parcelable[] {}));

            // The chooser is wrapped in a second chooser with an empty title.
            UnityPlayer.currentActivity.startActivity(Intent.createChooser(chooserIntent, ""));
        }
    }

    public static void OnReceiveAnswer(int which)
    {
        // The concatenation turns an answer such as 2 into "2", because UnitySendMessage takes a
        // string.
        UnityPlayer.UnitySendMessage(gameObject, methodName, "" + which);
    }

    private static Intent createShareIntent(String message)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (message != null)
        {
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        }
        return shareIntent;
    }
}
