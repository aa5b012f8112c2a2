package ir.dradalio.ghamardaraghrab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.c_2;

import ir.dradalio.ghamardaraghrab.Services.JobService;

import l1.f_2;

/**
 * Every delivery repeats both steps below, because the incoming intent and its action are never
 * checked.
 */
public class BroadcastReceiverAutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // enqueue the background job and refresh the notifications
        f_2 lunch =new f_2.a_2(JobService.class).a();
        c_2.r().k(lunch);
        JobService.showDailyNotifications();

    }
}
