/*
 * Once init has stored the Context and installed this object as the default handler, an uncaught
 * exception flows through uncaughtException to handleException. There, a debug build shows a
 * toast, then the shared properties are filled with package and Build data and written with the
 * stack trace to a file in the crash directory. After a 3 second pause the crash goes on to the
 * handler that init replaced. dumpHprof and the timestamp helpers work on their own and can be
 * called separately.
 */
package com.cynotro.common.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.widget.Toast;

import com.cynotro.common.config.DebugFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * Process-wide handler that, on an uncaught exception, writes a crash report file holding the
 * package version, Build fields and stack trace, then hands the crash to the handler it replaced
 * (or kills the process). One shared instance is installed by init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	public static final String TAG = "CrashHandler";
	
	private Context context;
	
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    private String reportPath;

    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static CrashHandler instance = null;

    /**
     * Carries version and Build fields from collectDeviceInfo to saveCrashReport; keys are
     * overwritten by each collection, so a later crash rewrites the same entries.
     */
    private Properties properties = new Properties();

    private static final String VERSION_NAME_KEY = "versionName";

    private static final String VERSION_CODE_KEY = "versionCode";

    private static final String STACK_TRACE_KEY = "STACK_TRACE";

    private static final String LOG_SUFFIX = ".log";
    
    private CrashHandler() {}

    public static CrashHandler getInstance() {
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }
    
    public static String getCurrentTime(){
    	// Gives time of day to the millisecond, for example 14:03:07.045.
    	SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS",
				Locale.ENGLISH);
		String nowStr = format.format(new java.util.Date());
		return nowStr;
    }
    
    //捕获的异常
    private void handleException(final Throwable ex){
    	// Read once so the toast thread can use the message after this method has moved on.
    	final String localizedMessage = ex.getLocalizedMessage();
    	if(DebugFlags.debugEnabled){
    		// The new thread prepares its own Looper because Toast needs one to show, and
    		// Looper.loop then blocks so the thread stays alive long enough for the toast to
    		// display.
    		new Thread() {
    			@Override
    			public void run() {
    				Looper.prepare();
    				Toast.makeText(CrashHandler.this.context, "App crash: " + localizedMessage, Toast.LENGTH_SHORT).show();
	      			Logger.logWithTag(TAG, "exception :" + localizedMessage);
	      			Looper.loop();
    			}
    		}.start();
    	}
    	//处理异常
		collectDeviceInfo(this.context);
		this.reportPath = saveCrashReport(ex);
    }
    
    public static String getFileTimestamp() {
		// Dashes instead of colons keep the time usable in a file name.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH);
		String nowStr = format.format(new java.util.Date());
		return nowStr;
	}    

    private String saveCrashReport(Throwable ex) {   	
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        // After the full trace, the loop appends each cause's trace separately, following getCause
        // until it returns null.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        String result = info.toString();
        result = "\nstack:\n"+result;
      	// The trace also goes to logcat, so it can be seen even when the file cannot be written.
      	Logger.logErrorWithTag(TAG, result);
        printWriter.close();
        
        String fileName = null;
        
        try {
           	String crashDir = CrashDirectory.getCrashDir();
        	File log_dir = new File(crashDir);
        	
        	if(!(log_dir.exists()&&  log_dir.isDirectory())){
        		log_dir.mkdirs();
        	}
        	
        	String logTime = getFileTimestamp();
        	
        	fileName = crashDir + "/crash-" + logTime + LOG_SUFFIX;
        	FileOutputStream trace = new FileOutputStream(new File(fileName));
            // Properties.store writes its header comment lines and the key=value pairs, then the
            // trace bytes follow in the platform default charset.
            properties.store(trace, "");
            trace.write(result.getBytes());
            trace.flush();
            trace.close();
        } catch (Exception e) {
        	Logger.logWithTag(TAG, "an error occured while writing report file..." + e.toString());
            // On any failure the method returns null, so reportPath holds null when no file was
            // written.
            fileName = null;
        }
        return fileName; 
    }
    
    private boolean isOutOfMemoryError(Throwable e) {
        if (e == null) {
          return false;
        }
        // Only the exact class name matches, so a subclass of OutOfMemoryError does not count, but
        // the cause chain is searched recursively, so an exception wrapping one does.
        if (OutOfMemoryError.class.getName().equals(e.getClass().getName())) {
          return true;
        }
        Throwable cause = e.getCause();
        if (cause != null) {
          return isOutOfMemoryError(cause);
        }
        return false;
      }
      
	public void init(Context context) {
		// The handler that was default before is saved here so that uncaughtException can pass
		// crashes on to it.
		this.context = context;
		// 获取系统默认的异常处理器
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 将当前实例设为系统默认的异常处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
    
    public void dumpHprof(Throwable ex){
    	// A heap dump is taken only for out-of-memory crashes and is named like a report but ends
    	// in .hprof.
    	if (isOutOfMemoryError(ex)) {
    		try{
    	    	String crashDir = CrashDirectory.getCrashDir();
        		Debug.dumpHprofData(crashDir+"/crash-"+ getFileTimestamp()+ ".hprof");
    		} catch (IOException ioe) {
    			Logger.logWithTag(TAG, "couldn’t dump hprof,"+
    					"  an error occurs while opening or writing files.");
            } catch (UnsupportedOperationException uoe) {
            	Logger.logWithTag(TAG, "couldn’t dump hprof,"+
            			"  the VM was built without HPROF support.");
            }
           
        }
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as "not set", so the key is present whenever
                // package info was found.
                properties.put(VERSION_NAME_KEY,
                        pi.versionName == null ? "not set" : pi.versionName);
                properties.put(VERSION_CODE_KEY, "" + pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        	Logger.logWithTag(TAG,  "Error while collect package info" + e.toString());
        }

        // Build's fields are read by reflection with a null receiver, which works for static
        // fields; any field that fails is logged and skipped, so the loop keeps going.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                properties.put(field.getName(), "" + field.get(null));
                Logger.logWithTag(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
            	Logger.logWithTag(TAG, "Error while collect crash info" + e);
            }
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
    	// A null throwable is ignored: no report is written and the process is not ended here.
    	if (ex != null) {
    		handleException(ex);
            try {
                // The pause gives the debug toast time to appear before the crash is handed on.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            	Logger.logWithTag(TAG,  "Error : " + e.toString());
            }
            // The handler that was installed before this one (the system's) finishes the crash;
            // without one, both calls end the process, with status 10 if exit is reached.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, ex);
                return;
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } 
    }
}
