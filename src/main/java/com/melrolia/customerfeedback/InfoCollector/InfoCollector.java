/*
 * Builds a PhoneInfo snapshot of the device. The constructor fetches the telephony service once.
 * getPhoneInfo reads the device ID and operator name from that service, and fills the build,
 * product and radio fields from named system properties through Util.GetSystemProperty.
 */
package com.melrolia.customerfeedback.InfoCollector;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melrolia.customerfeedback.dto.PhoneInfo;
import com.melrolia.customerfeedback.utils.Util;

/**
 * 收集手機資訊
 * 
 */
public class InfoCollector {
	private TelephonyManager telephonyManager = null;
	private String tag = "com.melrolia.ApplicationErrorReportReceiver.InfoCollector.InfoCollector";

	public InfoCollector(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Each call makes a new PhoneInfo and reads every value again, so nothing is cached between
	 * calls.
	 */
	public PhoneInfo getPhoneInfo() {
		PhoneInfo phoneInfo = new PhoneInfo();
		// Without the phone-state permission the platform throws a SecurityException here, and
		// none of the later fields get filled.
		phoneInfo.imei = telephonyManager.getDeviceId();

		phoneInfo.AndroidReleaseVer = Util.GetSystemProperty("ro.build.version.release");
		phoneInfo.ProductBoard = Util.GetSystemProperty("ro.product.board");
		phoneInfo.ProductBrand = Util.GetSystemProperty("ro.product.brand");
		phoneInfo.ProductDevice = Util.GetSystemProperty("ro.product.device");
		phoneInfo.ProductModel = Util.GetSystemProperty("ro.product.model");
		phoneInfo.ProductName = Util.GetSystemProperty("ro.product.name");
		phoneInfo.BuildID = Util.GetSystemProperty("ro.build.display.id");
		phoneInfo.BuildType = Util.GetSystemProperty("ro.build.type");
		phoneInfo.BuildFingerprint = Util.GetSystemProperty("ro.build.fingerprint");

		// The SDK level is stored as the raw property string, not parsed to a number.
		phoneInfo.SDKVersion = Util.GetSystemProperty("ro.build.version.sdk");
		phoneInfo.IncVersion = Util.GetSystemProperty("ro.build.version.incremental");
		phoneInfo.CodeName = Util.GetSystemProperty("ro.build.version.codename");
		phoneInfo.NetworkType = Util.GetSystemProperty("gsm.network.type");
		phoneInfo.PhoneType = Util.GetSystemProperty("gsm.current.phone-type");
		phoneInfo.NetworkName = telephonyManager.getNetworkOperatorName();

		return phoneInfo;
	}
}
