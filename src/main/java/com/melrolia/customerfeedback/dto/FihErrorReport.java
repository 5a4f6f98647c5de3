/*
 * Holds one feedback or error report as public fields: type, package and install details, device
 * and build data, network, logs, and the user's comment, email, score and subject. Every text
 * field starts as "N/A", so an unset value is sent as that text rather than null. Score and IsGood
 * are strings ("0", "False"), not numbers or booleans. The crash, ANR, battery and running-service
 * sections stay null until a caller builds and attaches one.
 */
package com.melrolia.customerfeedback.dto;

public class FihErrorReport {
    public int type = 0;
    public String typeDesc = "N/A";
    public String imei = "N/A";
    public String pkgName = "N/A";
    public String pkgVersion = "N/A";
    public String pkgVersionName = "N/A";
    public String Installer = "N/A";
    public String ProcessName = "N/A";
    public String ErrorTime = "N/A";
    public long ErrorTimeMil = 0L;
    public boolean IsSystemApp = false;

    public String UserComment = "N/A";

    public String ProductBoard = "N/A";
    public String ProductBrand = "N/A";
    public String ProductDevice = "N/A";
    public String ProductModel = "N/A";
    public String ProductName = "N/A";
    public String BuildID = "N/A";
    public String BuildType = "N/A";
    public String BuildFingerprint = "N/A";
    public String SDKVersion = "N/A";
    public String AndroidReleaseVer = "N/A";
    public String IncVersion = "N/A";
    public String Codename = "N/A";

    public String NetworkName = "N/A";
    public String NetworkType = "N/A";
    public String RunningApps = "N/A";
    public String SystemLog = "N/A";
    public String EventLog = "N/A";
    public String PhoneType = "N/A";

    public String Comment = "N/A";
    public String Email = "N/A";
    public String Reporter = "N/A";
    public String CusFeedbackType = "N/A";
    public String Score = "0";
    public String Subject = "N/A";
    public String HappenedTime = "N/A";
    public String IsGood = "False";

    public CrashInfo crashInfo = null;
    /**
     * An inner (non-static) class, so it is built from a report instance, as report.new
     * CrashInfo(); the line number is kept as text.
     */
    public class CrashInfo {
    	public String ExceptionClassName = "N/A";
    	public String ExceptionMsg = "N/A";
    	public String ThrowFileName = "N/A";
    	public String ThrowMethodName = "N/A";
    	public String ThrowLineNumber = "N/A";
    	public String StackTrace = "N/A";
    }
    
    /**
     * Null unless the report is about an ANR; its fields default to "N/A" once created.
     */
    public ANRInfo anrInfo = null;
    public class ANRInfo {
    	public String ActivityName = "N/A";
    	public String ANRCause = "N/A";
    	public String AdditionalInfo = "N/A";
    }

    /**
     * Like the other sections, it is an inner class and starts null on the report.
     */
    public BatteryInfo batteryInfo = null;
    public class BatteryInfo {
    	public String UsagePercentage = "N/A";
    	public String Duration = "N/A";
    	public String UsageDetails = "N/A";
    	public String CheckinDetails = "N/A";
    }

    public RunningService runningService = null;
    public class RunningService {
    	public String Duration = "N/A";
    	public String ServiceDetails = "N/A";
    }
}
