/*
 * Handles system broadcasts, but only while the "lock_screen" setting is true. In that case every
 * broadcast starts the feed update and like sync services. Then, unless a call is ringing, the
 * code branches on the action. Screen off and boot completed launch MainActivity with the
 * "bootingCompleted" extra. Screen on only records state in the static wasScreenOn flag.
 */
package tiles.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import tiles.app.MainActivity;
import tiles.app.service.FeedsUpdateService;
import tiles.app.service.SyncLikesService;

/**
 * BroadcastReceiver which records next events:<ul>
 *     <li>Boot completed</li>
 *     <li>Screen ON</li>
 *     <li>Screen OFF</li>
 * </ul>
 *
 * Tiles are displayed by launching MainActivity when SCREEN_OFF
 * or BOOT_COMPLETED event is received.
 */
public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Starts true, becomes false on screen off and true on screen on; boot leaves it unchanged. As
     * a static field, it keeps its value only while the process lives.
     */
    public static boolean wasScreenOn = true;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.d("Covergram_Life_style", "RECIVED");
        boolean isLockActive = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
                getBoolean("lock_screen", false);

        // Both services are started before the ringing check, so they run even during an incoming
        // call.
        if (isLockActive) {
            context.startService(new Intent(context, FeedsUpdateService.class));
            context.startService(new Intent(context, SyncLikesService.class));

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // No activity is launched while the phone is ringing.
            boolean isNotRinging = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING;
            if(isNotRinging) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ) {
                    Log.d("Covergram_Life_style", "ACTION_SCREEN_OFF");
                    wasScreenOn = false;

                    Intent intentLockScreen = new Intent(context, MainActivity.class);
                    intentLockScreen.putExtra("bootingCompleted", true);
                    // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TASK
                    // empties any existing task first, so each screen off starts MainActivity on a
                    // fresh task.
                    intentLockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intentLockScreen);
                    Log.d("≈", "screen is off");

                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    Log.d("Covergram_Life_style", "ACTION_SCREEN_ON");
                    // Screen on only updates the flag, and no activity is started for this action.
                    wasScreenOn = true;
                    Intent lockScreenAppActivity = new Intent(context, MainActivity.class);
                    lockScreenAppActivity.putExtra("bootingCompleted",true);
                } else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ){
                    Log.d("Covergram_Life_style", "ACTION_BOOT_COMPLETED");
                    Intent bootIntent = new Intent(context, MainActivity.class);
                    // Boot adds NEW_TASK only, so unlike screen off, any existing task is not
                    // cleared.
                    bootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bootIntent.putExtra("bootingCompleted",true);
                    context.startActivity(bootIntent);
                }
            }
        }
    }

}
