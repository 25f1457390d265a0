package com.alpha.fullscreencalleridwithcallername;

import android.content.Intent;
import android.view.View;

/**
 * The caller screen for the number dialled: End ends the call, and there is nothing to answer.
 */
public class OutGoingCallService extends CallService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base call runs first because it creates callAnswer on the first start; it is hidden
        // again on every start.
        int result = super.onStartCommand(intent, flags, startId);
        callAnswer.setVisibility(View.GONE);
        return result;
    }
}
