// Stand-in for the outside upload library com.melrolia.UploadAgentService, which can't be had here:
// a small working replacement with the members that the app calls, compiled with the app.
package com.melrolia.UploadAgentService;

import android.content.Context;

import java.io.File;

public interface IUploadAgent {

	File filesToZip(File[] files, String zipFolder, String zipName);

	void startAgentUpload(Context context, Class<?> serviceClass, File[] files, String label,
			boolean deleteAfterUpload);

	void startAgentUpload(Context context, Class<?> serviceClass, File[] files, String label,
			boolean deleteAfterUpload, boolean uploadOnWiFiOnly);
}
