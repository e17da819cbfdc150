/*
 * Logs to logcat under one tag and, when enabled, appends timestamped lines to files.
 * Payment-state records are written to their own file, copied into the debug log and passed to a
 * script callback. Two static flags, shared by all callers in the process, gate printing and file
 * storage. Every file write goes through writeLogToFile, which stamps the message with the time
 * and either appends to the file or restarts it based on its size.
 */
package com.norlavex.lib.debug;

import android.util.Log;

import com.norlavex.lib.EglsPlatformAndroid;
import com.norlavex.lib.tool.EglsFileUtil;
import com.norlavex.lib.tool.EglsStringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EglsDebugUtil {
	
	/**
	 * File logging is off until setStoreLog(true); logcat printing is on by default.
	 */
	public static boolean isStoreLogOpen = false;
	public static boolean isPrintLogOpen = true;
	public static void logPrint(String str){
		if(isPrintLogOpen){
			Log.d("eglslib", str);
		}		
	}
	public static void storeDebugLog(String log){
		if(isStoreLogOpen){
			writeLogToFile("debuglog.txt", log);
		}
		
	}
	public static void setPrintLog(boolean show){
		isPrintLogOpen = show;
	}
	
	public static void setStoreLog(boolean show){
		isStoreLogOpen = show;
	}
	public static void  storePaymentState(String channelname,String state,String orderid,String msg){
		// Any of the first three fields blank skips the whole record, but msg may be blank.
		if(EglsStringUtil.isStringBlank(channelname) 
				|| EglsStringUtil.isStringBlank(state)
				||EglsStringUtil.isStringBlank(orderid)){
			return ;
		}
		// For channel a, state ok, order 7 and msg m, the payment file gets
		// "Channel:a|State:ok|OrderId:7". The debug log and the script get that text followed by
		// "|m".
		String ret = "Channel:"+channelname+"|State:"+state+"|OrderId:"+orderid;
		String retMsg = ret+"|"+msg;
		writeLogToFile("paymentlog.txt", ret);
		// This copy is written only when isStoreLogOpen is true, while the payment file above is
		// written regardless of that flag.
		storeDebugLog(retMsg);

		//同时调用到脚本
		EglsPlatformAndroid.nativeRunScript("Channel_logChargeState_callback", retMsg);

	}
    private static void writeLogToFile(String filename ,String msg){
    	// Logged before the blank check, so even skipped writes show up in logcat.
    	logPrint("writeLogToFile:"+msg);
    	try{
    	if(EglsStringUtil.isStringBlank(msg) || EglsStringUtil.isStringBlank(filename)){
    		return ;
    	}
    	String storeStr = addTimeInfoStr(msg);
    	String msgFilePath = EglsFileUtil.getFilePath(filename);
		// Encoded as UTF-8 bytes before the file call, which takes a byte array.
		byte[] storeByte = storeStr.getBytes("utf-8");

        long fileSize = EglsFileUtil.getFileSize(msgFilePath);
    	logPrint(filename +" file size:"+fileSize);
        // over the size limit the file is overwritten instead of appended
        if(fileSize > 1000000L)
        {
            EglsFileUtil.writeDataToFile(msgFilePath, storeByte, false, false);
        }
        else
        {
            EglsFileUtil.writeDataToFile(msgFilePath, storeByte, true, false);
        }
    	

    	}catch(Exception e){
    		
    	}
    }
    /**
     * Returns an empty string for blank input. Otherwise it returns "Time:" plus a US-locale
     * yyyy-MM-dd-HH-mm-ss stamp, a pipe, the message and CRLF, so each appended record lands on
     * its own line.
     */
    private static String addTimeInfoStr(String msg){
    	String ret = EglsStringUtil.isStringBlank(msg) ? "" :"";
    	if(!EglsStringUtil.isStringBlank(msg)){
    		Date date = new Date(System.currentTimeMillis());

    	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.US);
    	    String timeStr = dateFormat.format(date);
    	    ret = "Time:"+timeStr+"|"+msg+"\r\n";
    	}
    	return ret;
    }
}
