/*
 * Shows a splash image for at least a given time while subclass work runs off the main thread.
 * start() posts two runnables to a Handler tied to the constructing thread's looper: the first
 * records the start time and shows the image, the second starts a background thread for
 * doInBackground. When that work ends, completion is posted after whatever splash time remains,
 * and it removes the image and calls onCompletion unless the activity is finishing.
 */
package com.smart.tools;

import android.app.Activity;
import android.os.Handler;

public abstract class SplashPageLoader
{
    private final Activity mParentActivity;
    private final Handler mHandler;
    private final long mSplashDurationMillis;
    private long mStartTime = 0L;
    
    private final Runnable mLoadSplash = new LoadSplashRunnable();
    private final Runnable mDoInBackground = new DoInBackgroundRunnable();
    private final Runnable mOnCompletion = new OnCompletionRunnable();
    
    protected SplashPageLoader(Activity parentActivity, long splashDurationMillis)
    {
        mParentActivity = parentActivity;
        mSplashDurationMillis = splashDurationMillis;
        // Handler() binds to the looper of the thread running the constructor, so the splash and
        // completion callbacks run on that thread.
        mHandler = new Handler();
    }
    
    public void start()
    {
        // Posted in this order so the start time is recorded before the background thread reads
        // it.
        mHandler.post(mLoadSplash);
        mHandler.post(mDoInBackground);
    }
    
    private class LoadSplashRunnable implements Runnable
    {
        public void run()
        {
            mStartTime = System.currentTimeMillis();
            loadSplashImage();
        }
    }
    
    protected abstract void loadSplashImage();
    
    private class DoInBackgroundRunnable implements Runnable
    {    
        public void run()
        {
            Thread background = new Thread(new Runnable()
            {
                public void run()
                {
                    doInBackground();
                    
                    // Example: a 3000 ms splash whose work took 1000 ms leaves 2000 ms, so
                    // completion waits that long; work that took over 3000 ms completes at once.
                    long remainingSplashTime = mStartTime + mSplashDurationMillis - System.currentTimeMillis();
                    if (remainingSplashTime > 0)
                    {
                        mHandler.postDelayed(mOnCompletion, remainingSplashTime);
                    }
                    else
                    {
                        mHandler.post(mOnCompletion);
                    }
                }
            });
            background.start();
        }
    }

    protected abstract void doInBackground();
    
    private class OnCompletionRunnable implements Runnable
    {    
        public void run()
        {
            // Bail if the parent activity is already finishing
            if ( mParentActivity.isFinishing() == false )
            {
                removeSplashImage();
                onCompletion();
            }
        }
    }
    
    protected abstract void removeSplashImage();

    protected abstract void onCompletion();
}
