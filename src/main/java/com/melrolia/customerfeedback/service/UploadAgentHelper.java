package com.melrolia.customerfeedback.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * UploadAgentHelper class
 * A compressed file or files transfer to upload service by using this class, this class will call upload service and set agent label
 */

class UploadAgentHelper extends ContextWrapper implements IUploadAgent {

	private String TAG = "com.melrolia.AprUploadAgent.service.UploadAgentHelper";

	// Provider reference
	private final String AUTHORITY = "com.melrolia.AprUploadService.provider.settingprovider";
	private final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/RecordSet/1");

	/**
	 * UploadAgentHelper class Constructor
	 *
	 * @param base
	 */
	public UploadAgentHelper(Context base) {
		super(base);
	}

	/**
	 * Start upload files, the zip files are renamed to <label_time.zip>
	 * before they are handed to the upload service
	 * @param context
	 * @param files
	 * @param label
	 * @param deleteFileAfter
	 */
	@Override
	public void startAgentUpload(Context context, File[] files, String label,
			boolean deleteFileAfter) {

		// An empty array starts no upload and stores no agent info.
		if (files.length > 0) {
			// The first file's folder is used as the upload folder for all files.
			String folderPath = files[0].getParent();
			HashMap<String, Long> fileHM = getFileInformation(files, label);
			Log.i(TAG, "Start Agent FileHM:size()" + fileHM.size());


			// Set Agent Information
			updateAgentInfo(context, folderPath, label);

			Intent intentService = new Intent(context, UploadAgent.class);
			// Pass the renamed files, their folder and the delete flag
			// Call service to start upload
			intentService.putExtra("uploadFiles", fileHM);
			intentService.putExtra("uploadFolder", folderPath);
			intentService.putExtra("deleteAftComplete", deleteFileAfter);
			startService(intentService);

		}
	}

	/**
	 * This method is to create HashMap of file name and file length from file list
	 * Add the label name and a time stamp to the name of each zip file
	 * now the name format is label_time.zip
	 * @param files
	 * @param label
	 * @return map of renamed file name to file length
	 */
	private HashMap<String, Long> getFileInformation(File[] files, String label) {

		HashMap<String, Long> fileHM = null;

		if (files.length > 0) {
			fileHM = new HashMap<String, Long>();

			// rename the files in context
			long lCTime = new Date().getTime();
			String fileName = "";
			for (File file : files) {
				// The counter advances once per file, non-zip ones included, so names stay unique
				// within one millisecond; a start of 1000 with a.zip, b.txt, c.zip gives
				// label_1001.zip and label_1003.zip.
				lCTime++;
				if (file.getName().endsWith(".zip")) {
					fileName = label + "_" + lCTime + ".zip";
					File renamedFile = new File(file.getParentFile(), fileName);
					// Only files renamed successfully enter the map, so it can hold fewer entries
					// than the array.
					if (file.renameTo(renamedFile)) {
						fileHM.put(renamedFile.getName(),
								renamedFile.length());
					}
				}
			}
		} 
		return fileHM;
	}


	/**
	 * The method for compress multiple files <filePath> to a zip file
	 * @param files
	 *          File List
	 * @param zipFilePath
	 *          Zip File Path
	 * @param zipFileName
	 *          Zip File Name
	 * @return
	 *          Zip File
	 */
	@Override
	public File filesToZip(File[] files, String zipFilePath, String zipFileName) {

		File zipFile = null;

		if (!zipFileName.endsWith(".zip")) {
			zipFileName = zipFileName + ".zip";
		}
		zipFile = new File(zipFilePath + "/" + zipFileName);
		ZipOutputStream zos = null;
		BufferedInputStream bis = null;
		try {
			// Can't overwrite
			if (!zipFile.exists() && null != files && files.length > 0) {
				FileOutputStream fos = new FileOutputStream(zipFile);
				zos = new ZipOutputStream(new BufferedOutputStream(fos));
				byte[] bufs = new byte[1024 * 10];

				FileInputStream fis;
				for (int i = 0; i < files.length; i++) {

					// create a single entry in ZIP archive which is represented
					// by the ZipEntry class
					ZipEntry zipEntry = new ZipEntry(files[i].getName());
					zos.putNextEntry(zipEntry);
					// Use BufferedInputStream, accelerated the speed
					fis = new FileInputStream(files[i]);
					bis = new BufferedInputStream(fis, 1024 * 10);

					int read = 0;
					while ((read = bis.read(bufs, 0, 1024 * 10)) != -1) {
						zos.write(bufs, 0, read);
					}
					fis.close();
					bis.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// IO failures are rethrown unchecked, so callers get no partial result.
			throw new RuntimeException(e);
		} finally {
			try {
				if (null != bis) {
					bis.close();
				}
				if (null != zos) {
					// Closing the ZipOutputStream writes the archive's central directory, which a
					// zip needs to be readable.
					zos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		return zipFile;
	}

	private void updateAgentInfo(Context context, String folderPath,
			String agentLabel) {
		// MODE_MULTI_PROCESS lets other processes reading "agentInfo" see these values.
		SharedPreferences prefAgent = context.getSharedPreferences("agentInfo",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		prefAgent.edit().putString("upload_folder", folderPath).commit();
		prefAgent.edit().putString("agent_label", agentLabel).commit();
	}


}
