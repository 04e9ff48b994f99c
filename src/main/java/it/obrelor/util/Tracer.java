/*
 * Wraps a log4j Logger and configures log4j once per class loader, using a static flag set by the
 * first Tracer constructed, from a log4j.properties found on the classpath. Each trace method
 * writes at one log4j level: debug, info, warn, error or fatal. The Object overloads pass through
 * formatMsg, which prefixes the caller's class name unless the logger name starts with "it.".
 * traceException writes at FATAL and, given an exception, adds a second FATAL entry holding its
 * stack trace.
 */
package it.obrelor.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Tracer implements Serializable {
	
	private Logger log;
	private static boolean bConfLoaded = false;
	private boolean bAddClassName = true;
	
	public Tracer(String sLoggerName) {
        if(null != sLoggerName && !sLoggerName.equals("")) {
        	log=Logger.getLogger(sLoggerName);
        	// The class-name prefix is dropped for loggers under "it.", e.g.
        	// "it.obrelor.util.URLWorker" gives false and "com.acme.Foo" gives true.
        	bAddClassName=!sLoggerName.startsWith("it.");
        } else log=Logger.getRootLogger();
        
        if(!bConfLoaded) {
        	String sConfigFileName = "log4j.properties"; 
        	ClassLoader oLoader = this.getClass().getClassLoader();
        	URL url = oLoader.getResource(sConfigFileName);
        	// The resource URL's file part may be percent-encoded (a space as %20), so it is
        	// decoded into a usable path; if the resource is absent, the bare name is passed on as
        	// a file name.
        	if(url != null) try {sConfigFileName = URLDecoder.decode(url.getFile(),"UTF-8");}catch (UnsupportedEncodingException e){}
        	PropertyConfigurator.configure(sConfigFileName);
        	bConfLoaded=true;
        }
	}
	
	public void traceDebug(String msg) {
		log.debug(msg);
	}

	public void traceDebug(Object obj, String msg) {
		String trace=formatMsg(obj,msg);
		log.debug(trace);
	}

	
	
    public void traceInfo(String msg) {
            log.info(msg);
    }
    
    public void traceInfo(Object obj, String msg) {
            String trace=formatMsg(obj,msg);
            log.info(trace);
    }
    
    public void traceWarning(String msg) {
            log.warn(msg);
    }
    
    public void traceWarning(Object obj, String msg) {
            String trace=formatMsg(obj,msg);
            log.warn(trace);
    }
    
    public void traceError(String msg) {
            log.error(msg);
    }
 
    public void traceError(Object obj, String msg) {
            String trace=formatMsg(obj,msg);
            log.error(trace);
    }
	
    public void traceException(String msg) {
            log.fatal(msg);
    }
    
    public void traceException(Object obj, String msg) {
            String trace=formatMsg(obj,msg);
            log.fatal(trace);
    }
    
    public void traceException(String msg, Exception e) {
    	// Passing this makes the prefix this Tracer's own class name, not the caller's.
    	traceException(this,msg,e);
    }
    
    public void traceException(Object obj, String msg, Exception e){
    	String trace=formatMsg(obj,msg);
        log.fatal(trace);
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            // The stack trace is printed into a string so it is logged as one entry.
            e.printStackTrace(pw);
            log.fatal("\t - StackTrace: " + sw.getBuffer().toString());

        }
    }
	
    private String formatMsg(final Object obj, final String msg) {
    	String sObjName ="";
    	if (bAddClassName) {
    		// A null object gets the "static - " prefix, for calls made from static code.
    		if (obj == null) sObjName = "static - ";
    		else  sObjName = obj.getClass().getName() + " - ";
        }
    	// For obj a String and msg "x", with prefixes on, the result is "java.lang.String - x".
    	if (msg == null) return sObjName+ "empty messsage";
        return sObjName + msg;
    }
}
