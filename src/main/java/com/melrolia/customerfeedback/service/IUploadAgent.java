/*
 * Declares an agent that uploads a list of files to a server, with a Wi-Fi-only flag, and packs
 * files into one returned File.
 */
package com.melrolia.customerfeedback.service;

import android.content.Context;

import java.io.File;

public interface IUploadAgent {

	void startAgentUpload(Context context, File[] fileList, String server, boolean uploadOnWiFiOnly);
	
	File filesToZip(File[] fileList, String outFName, String fullFName);

}
