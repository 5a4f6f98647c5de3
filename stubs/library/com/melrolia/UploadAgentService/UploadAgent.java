// Stand-in for the outside upload library com.melrolia.UploadAgentService, which can't be had here:
// it zips the files, renames each zip to <label>_<time>.zip, saves the folder and label in the
// "agentInfo" preferences and starts the app's agent service with the extras that it reads.
package com.melrolia.UploadAgentService;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UploadAgent implements IUploadAgent {

	public static IUploadAgent getUploadAgent(Context context) {
		return new UploadAgent();
	}

	@Override
	public File filesToZip(File[] files, String zipFolder, String zipName) {
		File zip = new File(zipFolder, zipName);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File file : files) {
				out.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), out);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return zip;
	}

	@Override
	public void startAgentUpload(Context context, Class<?> serviceClass, File[] files, String label,
			boolean deleteAfterUpload) {
		String folder = files[0].getParent();
		HashMap<String, Long> uploadFiles = new HashMap<String, Long>();
		long time = System.currentTimeMillis();
		for (File file : files) {
			File renamed = new File(folder, label + "_" + time++ + ".zip");
			if (file.renameTo(renamed)) {
				uploadFiles.put(renamed.getName(), renamed.length());
			}
		}
		context.getSharedPreferences("agentInfo", Context.MODE_PRIVATE).edit()
				.putString("upload_folder", folder).putString("agent_label", label).commit();
		context.startService(new Intent(context, serviceClass).putExtra("uploadFiles", uploadFiles)
				.putExtra("uploadFolder", folder).putExtra("deleteAftComplete", deleteAfterUpload));
	}

	// Whether Wi-Fi is needed is the device's upload service's choice; the agent hands over at once.
	@Override
	public void startAgentUpload(Context context, Class<?> serviceClass, File[] files, String label,
			boolean deleteAfterUpload, boolean uploadOnWiFiOnly) {
		startAgentUpload(context, serviceClass, files, label, deleteAfterUpload);
	}
}
