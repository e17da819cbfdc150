/*
 * Plain mutable holder for one game log entry. Every field is kept as an unparsed, unchecked
 * string. Each getter returns exactly what its setter last stored, and fields that were never set
 * stay null.
 */
package com.norlavex.game.bean;

/**
 * 游戏日志对象
 */
public class EglsGameLog {
	
    /**
     * Date and time are kept as two separate strings, so callers must combine them or order
     * entries by timestamp themselves.
     */
    private String logDate;
    private String logTime;
    private String logPid;
    private String logTid;
    private String logType;
    private String logTag;
    private String logContent;

	public String getLogDate() {
		return logDate;
	}
	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}
	public String getLogTime() {
		return logTime;
	}
	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}
	public String getLogPid() {
		return logPid;
	}
	public void setLogPid(String logPid) {
		this.logPid = logPid;
	}
	public String getLogTid() {
		return logTid;
	}
	public void setLogTid(String logTid) {
		this.logTid = logTid;
	}
	public String getLogType() {
		return logType;
	}
	public void setLogType(String logType) {
		this.logType = logType;
	}
	public String getLogTag() {
		return logTag;
	}
	public void setLogTag(String logTag) {
		this.logTag = logTag;
	}
	public String getLogContent() {
		return logContent;
	}
	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}
}
