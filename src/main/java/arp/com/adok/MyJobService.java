/*
 * A job that holds its slot for 900 one-second sleeps, about 15 minutes, on its own thread, then
 * reports itself finished without asking for a reschedule. onStopJob cancels the wait and asks for
 * a reschedule if the job was still running.
 */
package arp.com.adok;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class MyJobService extends JobService {
    boolean isWorking = false;
    /**
     * Volatile because onStopJob sets it on the main thread while doWork reads it on the worker
     * thread.
     */
    volatile boolean jobCancelled = false;
    @Override
    public boolean onStartJob(JobParameters params) {
        isWorking = true;
        jobCancelled = false;
        startWorkOnNewThread(params);
        // Returns true, telling the scheduler that the work continues after this method returns.
        return isWorking;
    }
    private void startWorkOnNewThread(final JobParameters jobParameters) {
        new Thread(new Runnable() {
            public void run() {
                doWork(jobParameters);
            }
        }).start();
    }

    private void doWork(JobParameters jobParameters) {
        // Waits 900 seconds in one-second steps, stopping early if cancelled
        for (int i = 0; i < 900; i++) {
            if (jobCancelled) {
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) { }
        }
        isWorking = false;
        jobFinished(jobParameters, false);
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        jobCancelled = true;
        boolean needsReschedule = isWorking;
        jobFinished(params, needsReschedule);
        return needsReschedule;
    }
}
