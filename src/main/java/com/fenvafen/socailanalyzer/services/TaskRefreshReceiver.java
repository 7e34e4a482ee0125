package com.fenvafen.socailanalyzer.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries CheckNotFollowersService's progress (code 1, "progress") and completion (code 2) back
 * to the screen that started the run. Results that arrive while no Receiver is set are dropped.
 */
public class TaskRefreshReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public TaskRefreshReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onTaskFinished(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onTaskFinished(resultCode, resultData);
        }
    }
}
