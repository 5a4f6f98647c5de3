/*
 * Writes debug log lines through android.util.Log while debugMode is 2.
 */
package com.melrolia.customerfeedback.debug;

import android.util.Log;

public class DBLog {
	private static int debugMode = 2;
    public static void d (String TAG, String msg) {  
    	// Because debugMode is fixed at 2, a message is written whenever both tag and text are
    	// non-null; a null either way is dropped.
    	if (debugMode==2 && TAG!=null && msg!=null){
    		Log.d(TAG, msg);
    	}
    }
}
