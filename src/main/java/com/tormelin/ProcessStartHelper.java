package com.tormelin;

import android.content.Context;
import android.content.Intent;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.os.ProcessCommunicationService;

/**
 * Starts the main process's communication service, through which the app's other processes ask
 * it to reload the shared settings. Starting it again while it runs does nothing; a start the
 * system refuses (the app in the background) is only logged.
 */
public class ProcessStartHelper {

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, ProcessCommunicationService.class));
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }
}
