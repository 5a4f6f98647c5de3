/*
 * Turns device details plus an optional Android ApplicationErrorReport into a FihErrorReport, or
 * builds a feedback report with no error behind it. A report can then be written to text files
 * under a root folder, or split into category names and matching label/value groups for display.
 * Crash, ANR, battery and running-service reports each carry their own details object, and the
 * converter, the file writer and both display methods all branch on the same report type to read
 * it. The conversion also captures the system and event logs through logcat. The pkgInfo field is
 * the only state kept between calls.
 */
package com.melrolia.customerfeedback.converter;

import android.app.ApplicationErrorReport;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.melrolia.customerfeedback.data.PInfo;
import com.melrolia.customerfeedback.dto.FihErrorReport;
import com.melrolia.customerfeedback.dto.PhoneInfo;
import com.melrolia.customerfeedback.utils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Convert {

	/**
	 * Only convertAppErrRpt2FihErrRpt writes this, and it reads the value back straight away. When
	 * the package lookup throws, the check below is skipped, so a value left from an earlier call
	 * is never copied into the new report.
	 */
	private PackageInfo pkgInfo = null;
	/**
	 * Log tag for the file paths that GenerateFeedbackFile writes.
	 */
	private String tag = "com.melrolia.ApplicationErrorReportReceiver.converter.Convert";

	/**
	 * With -d, logcat dumps the buffer and exits instead of streaming, so runCommand's read loop
	 * ends. With -v time, each line starts with its timestamp.
	 */
	private static final String[] SYSTEM_LOG_COMMAND = { "logcat", "-d", "-v",
			"time" };
	/**
	 * The same dump as SYSTEM_LOG_COMMAND, but -b events reads the events buffer instead of the
	 * main one.
	 */
	private static final String[] EVENT_LOG_COMMAND = { "logcat", "-d", "-b",
			"events", "-v", "time" };

	/**
	 * Runs the command and returns its standard output, with lines joined by "\n" and a trailing
	 * newline. Output with no lines gives "". Standard error is not read. IOException propagates
	 * when exec or a read fails.
	 */
	private String runCommand(String[] command) throws IOException,
			InterruptedException {
		Runtime r = Runtime.getRuntime();
		InputStream in = null;
		Process process = null;
		try {
			process = r.exec(command);
			in = process.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(in));
			StringBuffer stringBuffer = new StringBuffer();
			String line = null;
			// readLine strips line terminators, so each line gets "\n" back. Output lines "a" and
			// "b" become "a\nb\n".
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
				stringBuffer.append("\n");
			}
			return stringBuffer.toString();
		} finally {
			// This runs on success and on failure, so the pipe is closed and the child process is
			// destroyed even when reading throws.
			if (in != null)
				in.close();
			if (process != null)
				process.destroy();
		}
	}

	/**
	 * phoneInfo must not be null because its fields are copied at once. applErrRpt may be null,
	 * and the result then holds only device fields, the comment, running apps and logs. c is used
	 * only to look up the package of a non-null report.
	 */
	public FihErrorReport convertAppErrRpt2FihErrRpt(ApplicationErrorReport applErrRpt,
			PhoneInfo phoneInfo, Context c, String Comment, String mRunningApps) {
		String Eventlog = null, Systemlog = null;
		// Both captures share one try. If the event log throws, the system log is never run and
		// both stay null. If only the system log fails, the event log is kept.
		try {
			Eventlog = runCommand(EVENT_LOG_COMMAND);// Event log
			Systemlog = runCommand(SYSTEM_LOG_COMMAND);// System log
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("com.melrolia.ApplicationErrorReportReceiver.MainActivity",
				"PackageName_Convert:" + (applErrRpt != null ? applErrRpt.packageName : null));
		FihErrorReport fihErrRpt = new FihErrorReport();
		fihErrRpt.imei = phoneInfo.imei;
		fihErrRpt.ProductBoard = phoneInfo.ProductBoard;
		fihErrRpt.ProductBrand = phoneInfo.ProductBrand;
		fihErrRpt.ProductDevice = phoneInfo.ProductDevice;
		fihErrRpt.ProductModel = phoneInfo.ProductModel;
		fihErrRpt.ProductName = phoneInfo.ProductName;
		fihErrRpt.BuildID = phoneInfo.BuildID;
		fihErrRpt.BuildType = phoneInfo.BuildType;
		fihErrRpt.BuildFingerprint = phoneInfo.BuildFingerprint;
		fihErrRpt.SDKVersion = phoneInfo.SDKVersion;
		fihErrRpt.AndroidReleaseVer = phoneInfo.AndroidReleaseVer;
		fihErrRpt.IncVersion = phoneInfo.IncVersion;
		fihErrRpt.Codename = phoneInfo.CodeName;
		fihErrRpt.NetworkName = phoneInfo.NetworkName;
		fihErrRpt.NetworkType = phoneInfo.NetworkType;
		fihErrRpt.PhoneType = phoneInfo.PhoneType;
		fihErrRpt.Comment = Comment;
		fihErrRpt.RunningApps = mRunningApps;
		fihErrRpt.EventLog = Eventlog;
		fihErrRpt.SystemLog = Systemlog;
		// Package, time and type-specific fields come only from a real report. For a null report
		// they stay unassigned and typeDesc is never set.
		if (applErrRpt != null) {
			fihErrRpt.type = applErrRpt.type;
			fihErrRpt.pkgName = applErrRpt.packageName;
			// Any lookup failure, such as a package that is no longer installed, is swallowed.
			// pkgVersion and pkgVersionName are then left unassigned and the rest of the report is
			// still filled.
			try {
				pkgInfo = c.getPackageManager().getPackageInfo(
						applErrRpt.packageName,
						PackageManager.GET_CONFIGURATIONS);
				if (pkgInfo != null) {
					// versionCode is an int, so 42 is stored as "42".
					fihErrRpt.pkgVersion = String.valueOf(pkgInfo.versionCode);
					fihErrRpt.pkgVersionName = pkgInfo.versionName;
				}
			} catch (Exception e) {
			}
			fihErrRpt.Installer = applErrRpt.installerPackageName;
			fihErrRpt.ProcessName = applErrRpt.processName;
			// ErrorTime is the formatted form for display. ErrorTimeMil keeps the raw
			// milliseconds, which GenerateFeedbackFile puts in the BasicInfo file name.
			fihErrRpt.ErrorTime = Util
					.convertTimestampToDateFormat(applErrRpt.time);
			fihErrRpt.ErrorTimeMil = applErrRpt.time;
			fihErrRpt.IsSystemApp = applErrRpt.systemApp;
			// Each branch creates only the inner details object for its own type, bound to this
			// report through fihErrRpt.new. The other three stay unassigned, and a type outside
			// these four leaves typeDesc and every details object unset.
			if (fihErrRpt.type == ApplicationErrorReport.TYPE_CRASH) {
				fihErrRpt.typeDesc = "Crash";
				fihErrRpt.crashInfo = fihErrRpt.new CrashInfo();
				fihErrRpt.crashInfo.ExceptionClassName = applErrRpt.crashInfo.exceptionClassName;
				fihErrRpt.crashInfo.ExceptionMsg = applErrRpt.crashInfo.exceptionMessage;
				fihErrRpt.crashInfo.ThrowFileName = applErrRpt.crashInfo.throwFileName;
				fihErrRpt.crashInfo.ThrowMethodName = applErrRpt.crashInfo.throwMethodName;
				fihErrRpt.crashInfo.ThrowLineNumber = String
						.valueOf(applErrRpt.crashInfo.throwLineNumber);
				fihErrRpt.crashInfo.StackTrace = applErrRpt.crashInfo.stackTrace;
			} else if (fihErrRpt.type == ApplicationErrorReport.TYPE_ANR) {
				fihErrRpt.typeDesc = "ANR";
				fihErrRpt.anrInfo = fihErrRpt.new ANRInfo();
				fihErrRpt.anrInfo.ActivityName = applErrRpt.anrInfo.activity;
				fihErrRpt.anrInfo.ANRCause = applErrRpt.anrInfo.cause;
				fihErrRpt.anrInfo.AdditionalInfo = applErrRpt.anrInfo.info;
			} else if (fihErrRpt.type == ApplicationErrorReport.TYPE_BATTERY) {
				fihErrRpt.typeDesc = "Battery";
				fihErrRpt.batteryInfo = fihErrRpt.new BatteryInfo();
				fihErrRpt.batteryInfo.UsagePercentage = String
						.valueOf(applErrRpt.batteryInfo.usagePercent);
				fihErrRpt.batteryInfo.Duration = Util
						.converMillisToHour(applErrRpt.batteryInfo.durationMicros / 1000);
				fihErrRpt.batteryInfo.UsageDetails = applErrRpt.batteryInfo.usageDetails;
				fihErrRpt.batteryInfo.CheckinDetails = applErrRpt.batteryInfo.checkinDetails;
			} else if (fihErrRpt.type == ApplicationErrorReport.TYPE_RUNNING_SERVICE) {
				fihErrRpt.typeDesc = "Running Service";
				fihErrRpt.runningService = fihErrRpt.new RunningService();
				fihErrRpt.runningService.Duration = Util
						.converMillisToHour(applErrRpt.runningServiceInfo.durationMillis);
				fihErrRpt.runningService.ServiceDetails = applErrRpt.runningServiceInfo.serviceDetails;
			}
		}
		return fihErrRpt;
	}

	/**
	 * Builds a customer-feedback report that is not tied to any error. Device fields are copied
	 * from phoneInfo, which must not be null. Package, time, comment and log fields get the
	 * placeholder "N/A", and typeDesc is fixed to "CustomerFeedback".
	 */
	public FihErrorReport generateFihErrRpt(PhoneInfo phoneInfo, Context c) {
		FihErrorReport fihErrRpt = new FihErrorReport();
		fihErrRpt.imei = phoneInfo.imei;
		fihErrRpt.ProductBoard = phoneInfo.ProductBoard;
		fihErrRpt.ProductBrand = phoneInfo.ProductBrand;
		fihErrRpt.ProductDevice = phoneInfo.ProductDevice;
		fihErrRpt.ProductModel = phoneInfo.ProductModel;
		fihErrRpt.ProductName = phoneInfo.ProductName;
		fihErrRpt.BuildID = phoneInfo.BuildID;
		fihErrRpt.BuildType = phoneInfo.BuildType;
		fihErrRpt.BuildFingerprint = phoneInfo.BuildFingerprint;
		fihErrRpt.SDKVersion = phoneInfo.SDKVersion;
		fihErrRpt.AndroidReleaseVer = phoneInfo.AndroidReleaseVer;
		fihErrRpt.IncVersion = phoneInfo.IncVersion;
		fihErrRpt.Codename = phoneInfo.CodeName;
		fihErrRpt.NetworkName = phoneInfo.NetworkName;
		fihErrRpt.NetworkType = phoneInfo.NetworkType;
		fihErrRpt.PhoneType = phoneInfo.PhoneType;
		fihErrRpt.pkgVersion = "N/A";
		fihErrRpt.pkgVersionName = "N/A";
		fihErrRpt.ProcessName = "N/A";
		fihErrRpt.ErrorTime = "N/A";
		// The current time in milliseconds becomes the BasicInfo file-name stamp, so reports made
		// in different milliseconds get different files.
		fihErrRpt.ErrorTimeMil = new Date().getTime();
		fihErrRpt.IsSystemApp = false;
		fihErrRpt.UserComment="N/A";
		fihErrRpt.EventLog="N/A";
		fihErrRpt.SystemLog="N/A";
		fihErrRpt.typeDesc="CustomerFeedback";
		return fihErrRpt;
	}
	
	/**
	 * Like generateFihErrRpt, but the package fields come from app, which must not be null, and
	 * ProcessName holds the app name. IsSystemApp is set to true for every app passed in.
	 */
	public FihErrorReport generateAppComment(PhoneInfo phoneInfo, Context c, PInfo app) {
		FihErrorReport fihErrRpt = new FihErrorReport();
		fihErrRpt.imei = phoneInfo.imei;
		fihErrRpt.ProductBoard = phoneInfo.ProductBoard;
		fihErrRpt.ProductBrand = phoneInfo.ProductBrand;
		fihErrRpt.ProductDevice = phoneInfo.ProductDevice;
		fihErrRpt.ProductModel = phoneInfo.ProductModel;
		fihErrRpt.ProductName = phoneInfo.ProductName;
		fihErrRpt.BuildID = phoneInfo.BuildID;
		fihErrRpt.BuildType = phoneInfo.BuildType;
		fihErrRpt.BuildFingerprint = phoneInfo.BuildFingerprint;
		fihErrRpt.SDKVersion = phoneInfo.SDKVersion;
		fihErrRpt.AndroidReleaseVer = phoneInfo.AndroidReleaseVer;
		fihErrRpt.IncVersion = phoneInfo.IncVersion;
		fihErrRpt.Codename = phoneInfo.CodeName;
		fihErrRpt.NetworkName = phoneInfo.NetworkName;
		fihErrRpt.NetworkType = phoneInfo.NetworkType;
		fihErrRpt.PhoneType = phoneInfo.PhoneType;
		// An int versionCode of 7 is stored as "7".
		fihErrRpt.pkgVersion = Integer.toString(app.versionCode);
		fihErrRpt.pkgVersionName = app.versionName;
		fihErrRpt.ProcessName = app.appname;
		fihErrRpt.pkgName = app.pname;
		fihErrRpt.ErrorTime = "N/A";
		fihErrRpt.ErrorTimeMil = new Date().getTime();
		fihErrRpt.IsSystemApp = true;
		fihErrRpt.UserComment="N/A";
		fihErrRpt.EventLog="N/A";
		fihErrRpt.SystemLog="N/A";
		fihErrRpt.typeDesc="CustomerFeedback";
		return fihErrRpt;
	}

	/**
	 * Creates the file if it does not exist yet, then writes the error
	 * report to it.
	 * @param fihErrRpt The error report
	 * @param rootPath The directory to store error file
	 * @param filetype Type of the error file
	 * **/
	public File GenerateFeedbackFile(FihErrorReport fihErrRpt, String rootPath,String filetype) {
		// filetype must be exactly "BasicInfo", "Runningapp", "Eventlog" or "Systemlog", and the
		// match is case-sensitive. Any other value leaves name null, and new File(name) then
		// throws NullPointerException before anything is written.
		File f = null;
		long timeMil = fihErrRpt.ErrorTimeMil;
		String name = null;
		if("BasicInfo".equals(filetype)){
			// A typeDesc left at "N/A" (no report) would make its slash a folder in the name.
			name = rootPath + "/" + fihErrRpt.imei + "@"
					+ fihErrRpt.typeDesc.replace('/', '_') + "@" + timeMil + ".txt";//Basic File
		}
		else if("Runningapp".equals(filetype)){
			name = rootPath+"/RunningApps.txt";
		}
		else if("Eventlog".equals(filetype)){
			name = rootPath+"/Eventlog.txt";
		}
		else if("Systemlog".equals(filetype)){
			name = rootPath+"/Systemlog.txt";
		}
		// mkdirs creates every missing parent folder as well, not just the last one.
		if(!(new File(rootPath).exists())){
			new File(rootPath).mkdirs();
		}
		// A failed createNewFile is only printed, and the method goes on with the same path. Both
		// branches end with f pointing at name.
		if (!(new File(name).exists())) {
			f = new File(name);
			try {
				f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			f = new File(name);
		BufferedWriter writer = null;
		try {
			if("BasicInfo".equals(filetype)){
				Log.d(tag, f.getAbsolutePath());
				// FileOutputStream without an append flag truncates the file. The encoding is set
				// to UTF-8 here, while the three log files use FileWriter with the platform
				// default charset.
				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(f),"UTF8"));
				// Each field is written as one "key:value" line. String concatenation writes a
				// null field as "null".
				writer.append("type:" + fihErrRpt.typeDesc);
				writer.newLine();
				writer.append("imei:" + fihErrRpt.imei);
				writer.newLine();
				writer.append("pkgName:" + fihErrRpt.pkgName);
				writer.newLine();
				writer.append("pkgVersion:" + fihErrRpt.pkgVersion);
				writer.newLine();
				writer.append("pkgVersionName:" + fihErrRpt.pkgVersionName);
				writer.newLine();
				writer.append("Installer:" + fihErrRpt.Installer);
				writer.newLine();
				writer.append("ProcessName:" + fihErrRpt.ProcessName);
				writer.newLine();
				writer.append("ErrorTime:" + fihErrRpt.ErrorTime);
				writer.newLine();
				writer.append("ErrorTimeMil:" + fihErrRpt.ErrorTimeMil);
				writer.newLine();
				writer.append("IsSystemApp:" + fihErrRpt.IsSystemApp);
				writer.newLine();
				writer.append("UserComment:" + fihErrRpt.UserComment);
				writer.newLine();
				writer.append("ProductBoard:" + fihErrRpt.ProductBoard);
				writer.newLine();
				writer.append("ProductBrand:" + fihErrRpt.ProductBrand);
				writer.newLine();
				writer.append("ProductDevice:" + fihErrRpt.ProductDevice);
				writer.newLine();
				writer.append("ProductModel:" + fihErrRpt.ProductModel);
				writer.newLine();
				writer.append("ProductName:" + fihErrRpt.ProductName);
				writer.newLine();
				writer.append("BuildID:" + fihErrRpt.BuildID);
				writer.newLine();
				writer.append("BuildType:" + fihErrRpt.BuildType);
				writer.newLine();
				writer.append("BuildFingerprint:" + fihErrRpt.BuildFingerprint);
				writer.newLine();
				writer.append("SDKVersion:" + fihErrRpt.SDKVersion);
				writer.newLine();
				writer.append("AndroidReleaseVer:"
						+ fihErrRpt.AndroidReleaseVer);
				writer.newLine();
				writer.append("IncVersion:" + fihErrRpt.IncVersion);
				writer.newLine();
				writer.append("Codename:" + fihErrRpt.Codename);
				writer.newLine();
				writer.append("NetworkName:" + fihErrRpt.NetworkName);
				writer.newLine();
				writer.append("NetworkType:" + fihErrRpt.NetworkType);
				writer.newLine();
				writer.append("IsGood:" + fihErrRpt.IsGood);
				writer.newLine();
				writer.append("Score:" + fihErrRpt.Score);
				writer.newLine();
				writer.append("Subject:" + fihErrRpt.Subject);
				writer.newLine();
				writer.append("PhoneType:" + fihErrRpt.PhoneType);
				writer.newLine();
				writer.append("Comment:" + fihErrRpt.Comment);
				writer.newLine();
				writer.append("Email:" + fihErrRpt.Email);
				writer.newLine();
				writer.append("Reporter:" + fihErrRpt.Reporter);
				writer.newLine();
				writer.append("FeedbackType:" + fihErrRpt.CusFeedbackType);
				writer.newLine();
				// These blocks read the details object that convertAppErrRpt2FihErrRpt creates for
				// the same type. The two methods must keep their type branches in step.
				if (fihErrRpt.type == ApplicationErrorReport.TYPE_CRASH) {
					writer.append("CrashInfo.ExceptionClassName:"
							+ fihErrRpt.crashInfo.ExceptionClassName);
					writer.newLine();
					writer.append("CrashInfo.ExceptionMsg:"
							+ fihErrRpt.crashInfo.ExceptionMsg);
					writer.newLine();
					writer.append("CrashInfo.ThrowFileName:"
							+ fihErrRpt.crashInfo.ThrowFileName);
					writer.newLine();
					writer.append("CrashInfo.ThrowMethodName:"
							+ fihErrRpt.crashInfo.ThrowMethodName);
					writer.newLine();
					writer.append("CrashInfo.ThrowLineNumber:"
							+ fihErrRpt.crashInfo.ThrowLineNumber);
					writer.newLine();
					writer.append("CrashInfo.StackTrace:"
							+ fihErrRpt.crashInfo.StackTrace);
					writer.newLine();

				} else if (fihErrRpt.type == ApplicationErrorReport.TYPE_ANR) {
					writer.append("ANRInfo.ActivityName:"
							+ fihErrRpt.anrInfo.ActivityName);
					writer.newLine();
					writer.append("ANRInfo.ANRCause:"
							+ fihErrRpt.anrInfo.ANRCause);
					writer.newLine();
					writer.append("ANRInfo.AdditionalInfo:"
							+ fihErrRpt.anrInfo.AdditionalInfo);
					writer.newLine();
				} else if (fihErrRpt.type == ApplicationErrorReport.TYPE_BATTERY) {
					writer.append("BatteryInfo.UsagePercentage:"
							+ fihErrRpt.batteryInfo.UsagePercentage);
					writer.newLine();
					writer.append("BatteryInfo.Duration:"
							+ fihErrRpt.batteryInfo.Duration);
					writer.newLine();
					writer.append("BatteryInfo.UsageDetails:"
							+ fihErrRpt.batteryInfo.UsageDetails);
					writer.newLine();
					writer.append("BatteryInfo.CheckinDetails:"
							+ fihErrRpt.batteryInfo.CheckinDetails);
					writer.newLine();
				} else if (fihErrRpt.type == ApplicationErrorReport.TYPE_RUNNING_SERVICE) {
					writer.append("RunningService.Duration:"
							+ fihErrRpt.runningService.Duration);
					writer.newLine();
					writer.append("RunningService.ServiceDetails:"
							+ fihErrRpt.runningService.ServiceDetails);
					writer.newLine();
				}	
			}
			else if("Runningapp".equals(filetype)){
				Log.d(tag, f.getAbsolutePath());
				// The false flag opens the file for overwrite, so the old content is replaced
				// rather than appended to.
				writer = new BufferedWriter(new FileWriter(name,false));
				writer.append("RunningApps:"+fihErrRpt.RunningApps);
				writer.newLine();
			}
			else if("Eventlog".equals(filetype)){
				Log.d(tag, f.getAbsolutePath());
				writer = new BufferedWriter(new FileWriter(name,false));
				writer.append("EventLog:"+fihErrRpt.EventLog);
				writer.newLine();
			}
			else if("Systemlog".equals(filetype)){
				Log.d(tag, f.getAbsolutePath());
				writer = new BufferedWriter(new FileWriter(name,false));
				writer.append("SystemLog:"+fihErrRpt.SystemLog);
				writer.newLine();
			}	
		} catch (Exception e) {

		} finally {
			// Exceptions from writing, flushing or closing are all swallowed. The caller gets f
			// back either way and cannot tell whether the content reached it.
			try {
				writer.flush();
				writer.close();
			} catch (Exception e) {

			}
		}
		return f;
	}
		
	/**
	 * Returns category names in the same order as the groups from ConvertToCateDetail, so index i
	 * names group i. A crash gives [Crash, Basic, System, Network]. A type outside the four gives
	 * only [Basic, System, Network].
	 */
	public ArrayList<String> ConvertToCate(FihErrorReport fihErrRpt) {
		ArrayList<String> Cateary = new ArrayList<String>();
		if (fihErrRpt.type == ApplicationErrorReport.TYPE_CRASH) {
			Cateary.add("Crash");
		} else if (fihErrRpt.type == ApplicationErrorReport.TYPE_ANR) {
			Cateary.add("ANR");
		} else if (fihErrRpt.type == ApplicationErrorReport.TYPE_BATTERY) {
			Cateary.add("Battery");
		} else if (fihErrRpt.type == ApplicationErrorReport.TYPE_RUNNING_SERVICE) {
			Cateary.add("Running Service");
		}
		Cateary.add("Basic");
		Cateary.add("System");
		Cateary.add("Network");
		return Cateary;
	}

	/**
	 * Returns two parallel lists. Index 0 holds the label groups and index 1 the value groups.
	 * Within each group, the label at position i names the value at position i. There are four
	 * groups, or only the last three when the type matches none of the four. includelog must not
	 * be null, because comparing it with true unboxes it.
	 */
	public ArrayList<ArrayList<List<String>>> ConvertToCateDetail(FihErrorReport fihErrRpt,Boolean includelog) {
		ArrayList<ArrayList<List<String>>> CateDetailAry = new ArrayList<ArrayList<List<String>>>();
		ArrayList<List<String>> labelGroups=new ArrayList<List<String>>();
		ArrayList<List<String>> valueGroups=new ArrayList<List<String>>();
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		// Reads the details object for the report's type, so it needs a report built by
		// convertAppErrRpt2FihErrRpt for that type.
		if (fihErrRpt.type == ApplicationErrorReport.TYPE_CRASH) {
			labels.add("Exception Class Name");
			labels.add("Exception Message");
			labels.add("Throw File Name");
			labels.add("Throw Method Name");
			labels.add("Throw Line Number");
			labels.add("Stack Trace");
			
			values.add(fihErrRpt.crashInfo.ExceptionClassName);
			values.add(fihErrRpt.crashInfo.ExceptionMsg);
			values.add(fihErrRpt.crashInfo.ThrowFileName);
			values.add(fihErrRpt.crashInfo.ThrowMethodName);
			values.add(fihErrRpt.crashInfo.ThrowLineNumber);
			values.add(fihErrRpt.crashInfo.StackTrace);
		}
		else if (fihErrRpt.type == ApplicationErrorReport.TYPE_ANR) {
			labels.add("Activity Name");
			labels.add("ANR Cause");
			labels.add("Additional Information");
			
			values.add(fihErrRpt.anrInfo.ActivityName);
			values.add(fihErrRpt.anrInfo.ANRCause);
			values.add(fihErrRpt.anrInfo.AdditionalInfo);
		}
		else if (fihErrRpt.type == ApplicationErrorReport.TYPE_BATTERY) {
			labels.add("Usage Percentage");
			labels.add("Duration");
			labels.add("Usage Details");
			labels.add("Checkin Details");
		
			values.add(fihErrRpt.batteryInfo.UsagePercentage);
			values.add(fihErrRpt.batteryInfo.Duration);
			values.add(fihErrRpt.batteryInfo.UsageDetails);
			values.add(fihErrRpt.batteryInfo.CheckinDetails);
		}
		else if (fihErrRpt.type == ApplicationErrorReport.TYPE_RUNNING_SERVICE) {
			labels.add("Duration");
			labels.add("Service Details");
		
			values.add(fihErrRpt.runningService.Duration);
			values.add(fihErrRpt.runningService.ServiceDetails);
		}
		// Each group's labels and values are added to labelGroups and valueGroups together, then
		// fresh lists are made, so the groups never share a list. The type group is left out when it
		// is empty, as ConvertToCate leaves out its name.
		if (labels.size() > 0) {
			labelGroups.add(labels);
			valueGroups.add(values);
		}
		labels = new ArrayList<String>();
		values = new ArrayList<String>();
		// "Report Type" is the first row of the basic group only when the type is one of the four.
		// Otherwise the group starts at "Description".
		if (fihErrRpt.type == ApplicationErrorReport.TYPE_CRASH) {
			labels.add("Report Type");
			values.add("Crash");
		}
		else if (fihErrRpt.type == ApplicationErrorReport.TYPE_ANR) {
			labels.add("Report Type");
			values.add("ANR");
		}
		else if (fihErrRpt.type == ApplicationErrorReport.TYPE_BATTERY) {
			labels.add("Report Type");
			values.add("Battery");
		}
		else if (fihErrRpt.type == ApplicationErrorReport.TYPE_RUNNING_SERVICE) {
			labels.add("Report Type");
			values.add("Running Service");
		}
		labels.add("Description");
		labels.add("Email");		
		labels.add("Package Name");
		labels.add("Package Version");
		labels.add("Package Version Name");
		labels.add("Installed by");
		labels.add("Process Name");
		labels.add("Time");
		labels.add("System App");
		// Values are added in the same order as the labels above, so "Description" shows Comment
		// and "Time" shows the formatted ErrorTime.
		values.add(fihErrRpt.Comment);
		values.add(fihErrRpt.Email);
		values.add(fihErrRpt.pkgName);
		values.add(fihErrRpt.pkgVersion);
		values.add(fihErrRpt.pkgVersionName);
		values.add(fihErrRpt.Installer);
		values.add(fihErrRpt.ProcessName);
		values.add(fihErrRpt.ErrorTime);
		// The boolean becomes "true" or "false".
		values.add(String.valueOf(fihErrRpt.IsSystemApp));
		labelGroups.add(labels);
		valueGroups.add(values);

		labels = new ArrayList<String>();
		values = new ArrayList<String>();
		labels.add("Device");
		labels.add("Build ID");
		labels.add("Build Type");
		labels.add("Build Fingerprint");
		labels.add("Model");
		labels.add("Product");
		labels.add("SDK Version");
		labels.add("Release");
		labels.add("Incremental Version");
		labels.add("Codename");
		labels.add("Board");
		labels.add("Brand");
		labels.add("Running Apps");
		
		values.add(fihErrRpt.ProductDevice);
		values.add(fihErrRpt.BuildID);
		values.add(fihErrRpt.BuildType);
		values.add(fihErrRpt.BuildFingerprint);
		values.add(fihErrRpt.ProductModel);
		values.add(fihErrRpt.ProductName);
		values.add(fihErrRpt.SDKVersion);
		values.add(fihErrRpt.AndroidReleaseVer);
		values.add(fihErrRpt.IncVersion);
		values.add(fihErrRpt.Codename);
		values.add(fihErrRpt.ProductBoard);
		values.add(fihErrRpt.ProductBrand);
		values.add(fihErrRpt.RunningApps);
		// Both log rows are added to the system group, with System before Event in both lists so
		// the positions still match. For a crash with includelog true, the group sizes are 6, 10,
		// 15 and 2.
		if(includelog==true){
			labels.add("System Log");
			labels.add("Event Log");
			values.add(fihErrRpt.SystemLog);
			values.add(fihErrRpt.EventLog);
		}
		labelGroups.add(labels);
		valueGroups.add(values);

		labels = new ArrayList<String>();
		values = new ArrayList<String>();
		// The network group always has exactly these two rows, in this order.
		labels.add("Phone Type");
		labels.add("Network Type");
		values.add(fihErrRpt.PhoneType);
		values.add(fihErrRpt.NetworkType);
		labelGroups.add(labels);
		valueGroups.add(values);
		CateDetailAry.add(labelGroups);
		CateDetailAry.add(valueGroups);
		return CateDetailAry;
	}
}
