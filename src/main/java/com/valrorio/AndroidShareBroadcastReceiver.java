/*
 * Receives the broadcast that the share chooser sends through AndroidShareWrg's PendingIntent and
 * hands the answer to Unity: 1 when the intent names the chosen app, 0 when it names none.
 */
package com.valrorio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AndroidShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidShareWrg.OnReceiveAnswer(intent.hasExtra(Intent.EXTRA_CHOSEN_COMPONENT) ? 1 : 0);
    }
}
