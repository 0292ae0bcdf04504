/*
 * Static logging helpers that send messages to logcat, tagged either by a given tag or by the
 * simple class name of the code calling Logger. Each message is prefixed with tagPrefix, the
 * thread id and the caller's file, line and method. LogDirectory.ENABLED gates most methods, but
 * logWarning and logInfo always log. A shared lastTimeMillis lets resetTimer, logConsumedTime and
 * logTimeDelta report elapsed milliseconds, and writeToLogFile appends timestamped lines to a
 * single file opened on first use.
 */
package com.cynotro.common.debug;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
	
    private final static String TAG = Logger.class.getSimpleName();
    
    /**
     * Stays 0 until resetTimer or logTimeDelta sets it, so a delta taken earlier is the whole
     * epoch time in milliseconds.
     */
    private static long lastTimeMillis;
    
    private static String tagPrefix = "RokkApp";
    
    /**
     * Opened by writeToLogFile on first use and reused afterwards; if opening fails it stays null
     * and the next call tries again.
     */
    private static FileOutputStream logStream = null;
    
    public static void setTag(String tag){
    	tagPrefix = tag;
    }
    
    public static void resetTimer(){
    	lastTimeMillis = System.currentTimeMillis();
    }
    
    public static void logDouble(double d){
    	if(!LogDirectory.ENABLED)return;
    	Log.d(getCallerClassName(), formatDouble(d));
    }
    
    public static String getFileTimestamp() {
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);       
        String date = formatter.format(new Date());   
        return date;
	}
    
	public static String getTimeString(){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);       
        String date = formatter.format(new Date());   
        return date;
	}
    
    private static String formatDouble(double d){
   	 	// "%10f" gives six decimals padded to width 10, so 3.5 becomes "  3.500000"; if adding the
   	 	// location fails, the bare number is kept.
   	 	String value = String.format(Locale.ENGLISH, "%10f", d);
   	 	try{
   	 		value = buildMessageWithLocation(value);
   	 	}catch(Exception e){
   	 		
   	 	}
   	 	return value;
    }
    
    public static void logIf(String msg, boolean dbg){
    	if(!LogDirectory.ENABLED)return;
    	if(!dbg)return;
    	Log.d(getCallerClassName(), buildMessage(msg));
    }
    
    public static void logException(Throwable e){
    	if(!LogDirectory.ENABLED)return;
        if (e == null) {
            return;
        }  
        e.printStackTrace();
    }
    
    public static void logConsumedTime(String tag){
    	long now = System.currentTimeMillis();
    	// Unlike logTimeDelta, this leaves lastTimeMillis unchanged: after a reset at 1000, calls
    	// at 1250 and 1400 log 250 and 400.
    	logWithTag(tag, "Consume ms time:"+(now-lastTimeMillis));
    }
    
    public static void logError(String msg){
    	// The null check comes before the ENABLED check.
    	if (null == msg) {
            return;
        }
    	if(!LogDirectory.ENABLED)return;
    	Log.e(getCallerClassName(), buildMessage(msg));
    }
    
    public static void logErrorWithTag(String tag, String msg){
    	if (tag == null || msg == null) {
    		return;
    	}
    	if(!LogDirectory.ENABLED)return;
    	Log.e(tag, buildMessage(msg));
    }
    
    
    public static void logWarning(String msg){
    	// There is no ENABLED check, so warnings and info still log when it is false.
    	Log.w(getCallerClassName(), buildMessage(msg));
    }

    public static void logInfo(String msg){
    	Log.i(getCallerClassName(), buildMessage(msg));
    }

    public static void logDebug(String msg){
    	if(!LogDirectory.ENABLED)return;
    	Log.d(getCallerClassName(), buildMessage(msg));
    }
    
    public static void logTimeDelta(String msg, long t){
    	// With lastTimeMillis at 1000 and t at 1300, this logs 300 and stores 1300, so the next
    	// call measures from 1300.
    	logWithTag("Time", msg + ": " + (t - lastTimeMillis));
    	lastTimeMillis = t;
    }
    
    public static void logWithTag(String tag, String msg){
    	if(null == msg)return;
    	if(!LogDirectory.ENABLED)return;
    	// An empty or null tag falls back to logDebug, which tags with the caller's class name.
    	if(TextUtils.isEmpty(tag)){
    		logDebug(msg);
    		return;
    	}
    	msg = buildMessage(msg);
        Log.d(tag, msg);
    }
    
    public static void logFormat(String formatString, Object... args) {
        // A format string that does not match args makes String.format throw here, before anything
        // is logged.
        String message = String.format(formatString, args);
        logDebug(message);
    }
    
    private static String getCallerClassName() {
        StackTraceElement[] stackTraceElements = (new Throwable()).fillInStackTrace().getStackTrace();
        String caller = "";
        // Skips the Logger frames, as buildMessageWithLocation does, so the name found is that of
        // the code that called Logger.
        for (int i = 1; i < stackTraceElements.length; i++) {
            if (!stackTraceElements[i].getClassName().equals(Logger.class.getName())) {
                caller = stackTraceElements[i].getClassName();
                // Keeps only the part after the last dot, so com.x.Foo becomes Foo, while a nested
                // class keeps its $ suffix.
                caller = caller.substring(caller.lastIndexOf('.') + 1);
                break;
            }
        }
        return caller;
    }

    private static String buildMessage(String msg) {
        String message;
        try {
            message = buildMessageWithLocation(msg);
        } catch (Exception e) {
            // Any failure while inspecting the stack falls back to the plain message.
            message = msg;
        }
        return message;
    }
    
    public static void showCallStack() {
    	if(!LogDirectory.ENABLED)return;
        StackTraceElement[] stack = (new Throwable()).fillInStackTrace().getStackTrace();
        StringBuilder sb = new StringBuilder(tagPrefix);
        // Walks from the outermost frame down to index 1, leaving out index 0, which is this
        // method, so the output reads from the entry point toward the caller.
        for (int i = stack.length-1; i > 0; i--) {
            sb.append("(" + stack[i].getFileName() + ":" + stack[i].getLineNumber() + ") " + stack[i].getMethodName() + "\n" + " ——"+"> ");
        }
        sb.append(TAG + ".showCallStack()");
        Log.e(TAG, "showCallStack:"+sb.toString());
    }
    
    public static void writeToLogFile(String msg){
    	if(TextUtils.isEmpty(msg) || !LogDirectory.ENABLED)return;
    	if(logStream == null){
    		try{
    			String logDir = LogDirectory.getLogDir();
    	    	File log_dir = new File(logDir);

    	    	if(!(log_dir.exists()&& log_dir.isDirectory())){
    	    		log_dir.mkdirs();
    	    	}
    	    	String logTime = getFileTimestamp();
    	    	// File names follow log-yyyy-MM-dd HH-mm-ss.log, so each process run gets its own
    	    	// file.
    	    	String log_path = logDir + "/log-" + logTime + ".log";
    	    	logStream = new FileOutputStream(new File(log_path));
    		}catch (Exception e) {
    			logWithTag(TAG, "an error occured while create log file..." + e.toString());
    		}
    	}
    	try{
   			if(logStream != null){
   				// Each line is the time to the millisecond, the prefix and the message, ended with
   				// a newline and flushed at once so it is on disk if the app crashes.
   				msg = String.format("%s %s: %s\n", getTimeString(), tagPrefix, msg);
   				logStream.write(msg.getBytes());
   				logStream.flush();
   			}
   		} catch (Exception e) {
   		   	logWithTag(TAG, "an error occured while writing log file..." + e.toString());
   		}
    }
    
    private static String buildMessageWithLocation(String msg) {
    	
        StackTraceElement[] stackTraceElements = (new Throwable()).fillInStackTrace().getStackTrace();
        String location = "";
        // Skips every frame that belongs to Logger, so the first other frame is the code that
        // called Logger.
        for (int i = 1; i < stackTraceElements.length; i++) {
            if (!stackTraceElements[i].getClassName().equals(Logger.class.getName())) {
                location = "(" + stackTraceElements[i].getFileName() + ":" + stackTraceElements[i].getLineNumber() + ") " + stackTraceElements[i].getMethodName();
                break;
            }
        }
        
        // the prefix is passed as an argument so a '%' in it is not read as a format specifier
        String message = String.format(Locale.US, "%s [%d] %s: %s", tagPrefix, Thread.currentThread().getId(),
                location, (msg == null) ? "" : msg);
        // The result looks like RokkApp [12] (Main.java:42) onCreate: hello, and a null message
        // leaves the text after the colon empty.
        return message;
    }
}
