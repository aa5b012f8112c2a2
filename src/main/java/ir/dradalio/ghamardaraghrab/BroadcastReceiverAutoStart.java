/*
 * On each received broadcast, queues a one-time JobService work request with WorkManager and also
 * calls JobService's static showDailyNotifications directly.
 */
package ir.dradalio.ghamardaraghrab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkManager;

import ir.dradalio.ghamardaraghrab.Services.JobService;

import androidx.work.OneTimeWorkRequest;

public class BroadcastReceiverAutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // enqueue the background job and refresh the notifications
        OneTimeWorkRequest workRequest =new OneTimeWorkRequest.Builder(JobService.class).build();
        WorkManager.getInstance(context).enqueue(workRequest);

        // Runs at once within onReceive, separately from the queued work, which WorkManager
        // schedules on its own.
        JobService.showDailyNotifications();

    }
}
