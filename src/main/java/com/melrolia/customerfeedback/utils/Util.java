package com.melrolia.customerfeedback.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.melrolia.customerfeedback.data.PInfo;
import com.melrolia.customerfeedback.ui.AppCmtEditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Device look-ups shared by the screens: accounts, phone number, system properties, running
 * processes and installed apps.
 */
public class Util {
	private static final String WECHAT_ACCOUNT_TYPE = "com.tencent.mm.account";

	/**
	 * Reads a property through the hidden android.os.SystemProperties; "N/A" when it can't be read.
	 */
	public static String GetSystemProperty(String key) {
		try {
			return (String) Class.forName("android.os.SystemProperties")
					.getMethod("get", String.class).invoke(null, key);
		} catch (Exception e) {
			return "N/A";
		}
	}

	public static String convertTimestampToDateFormat(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * Formats a duration as hours:minutes:seconds, e.g. 3723000 gives "1:02:03".
	 */
	public static String converMillisToHour(long millis) {
		long seconds = millis / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * The first email account on the device, or "" when it has none.
	 */
	public static String getEmail(Context context) {
		ArrayList<String> emails = getEmailList(context);
		return emails.isEmpty() ? "" : emails.get(0);
	}

	/**
	 * The names of the device's accounts that are email addresses, each once.
	 */
	public static ArrayList<String> getEmailList(Context context) {
		ArrayList<String> emails = new ArrayList<String>();
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
				emails.add(account.name);
			}
		}
		return emails;
	}

	/**
	 * The given entry followed by the device's email accounts.
	 */
	public static String[] getEmailList(String first, Context context) {
		ArrayList<String> emails = getEmailList(context);
		emails.add(0, first);
		return emails.toArray(new String[0]);
	}

	public static ArrayList<String> getWeChatAccount(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		for (Account account : AccountManager.get(context).getAccountsByType(WECHAT_ACCOUNT_TYPE)) {
			names.add(account.name);
		}
		return names;
	}

	/**
	 * The device's own phone number, when the SIM reports one.
	 */
	public static ArrayList<String> getDevicePhoneNumber(Context context) {
		ArrayList<String> numbers = new ArrayList<String>();
		String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		if (number != null && !number.trim().equals("")) {
			numbers.add(number);
		}
		return numbers;
	}

	/**
	 * The names of the running processes, one a line.
	 */
	public static String getSystemInfo(Context context) {
		String processes = "";
		for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
			processes += info.processName + "\n";
		}
		return processes;
	}

	/**
	 * The installed app of that package; only the package name is set when it is not installed.
	 */
	public static PInfo GetAppByPkgName(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		try {
			return toPInfo(pm, pm.getPackageInfo(pkgName, 0));
		} catch (PackageManager.NameNotFoundException e) {
			PInfo p = new PInfo();
			p.pname = pkgName;
			return p;
		}
	}

	/**
	 * Every installed app, with the rating and thumb that AppCmtEditor saved for it.
	 */
	public static ArrayList<PInfo> GetAppList(Context context) {
		ArrayList<PInfo> apps = new ArrayList<PInfo>();
		PackageManager pm = context.getPackageManager();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			PInfo p = toPInfo(pm, info);
			File rateFile = new File(AppCmtEditor.rateFilePath + p.pname + ".txt");
			if (rateFile.exists()) {
				// The saved record starts "<rating>f@@@<thumbUp>@@@".
				try {
					BufferedReader reader = new BufferedReader(new FileReader(rateFile));
					String[] infos = reader.readLine().split("@@@");
					reader.close();
					p.rating = Float.parseFloat(infos[0]);
					p.thumbUp = infos.length > 1 && Boolean.parseBoolean(infos[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			apps.add(p);
		}
		return apps;
	}

	private static PInfo toPInfo(PackageManager pm, PackageInfo info) {
		PInfo p = new PInfo();
		p.appname = info.applicationInfo.loadLabel(pm).toString();
		p.pname = info.packageName;
		p.versionName = info.versionName;
		p.versionCode = info.versionCode;
		p.icon = info.applicationInfo.loadIcon(pm);
		return p;
	}

	/**
	 * Deletes the screenshot that was handed to the category screen; nothing for null.
	 */
	public static void delete_screenshotfile(String path, Context context) {
		if (path != null) {
			new File(path).delete();
		}
	}
}
