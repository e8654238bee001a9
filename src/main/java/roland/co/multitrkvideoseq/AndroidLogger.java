/*
 * Routes the Logger interface's debug, warning and error calls to Log.d, Log.w and Log.e, keeping
 * the caller's tag, message and exception.
 */
package roland.co.multitrkvideoseq;

import android.util.Log;

/**
 * Logging implementation for Android
 */

public class AndroidLogger implements Logger{
    @Override
    public void debug(String tag, String message){
        Log.d(tag, message);
    }

    @Override
    public void warning(String tag, String message){
        Log.w(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {Log.e(tag, message, exception);}

}
