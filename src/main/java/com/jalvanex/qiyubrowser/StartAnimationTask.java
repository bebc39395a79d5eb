/*
 * Runnable that builds the activity's URL bar animator with argument true and starts it when run.
 */
package com.jalvanex.qiyubrowser;

class StartAnimationTask implements Runnable {

    final MainActivity activity;

    StartAnimationTask(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.createUrlBarAnimator(true).start();
    }
}
