/*
 * Runs the app's upload services against com.melrolia.AprUploadService's UploadService, whose
 * folder(app) holds every file it has received, and checks what is sent and what is deleted. write
 * puts a UTF-8 file into Device.FILES. The tests cover a start with no intent, where the
 * "agentInfo" preferences supply the folder and label, and a start with an explicit file map,
 * which must leave the saved folder alone. They also cover the in-app UploadAgent zipping files
 * and starting its own service.
 */
package com.melrolia.customerfeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.melrolia.customerfeedback.service.IUploadAgent;
import com.melrolia.customerfeedback.service.UploadAgent;
import com.melrolia.customerfeedback.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UploadAgentTest {

	private static File write(String name, String text) throws Exception {
		File file = new File(Device.FILES, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void startedByTheSystemItUploadsWhatIsLeftUnderTheSavedLabel() throws Exception {
		Application app = Device.setUp();
		File left = write("UMF_1.zip", "left from the last run");
		File other = write("other.zip", "not ours to send");
		// Same preference names and keys that the library's UploadAgent writes when it hands over
		// an upload.
		app.getSharedPreferences("agentInfo", 0).edit().putString("upload_folder", Device.FILES.getPath())
				.putString("agent_label", "UMF").commit();

		// A null intent is what a service gets when the system restarts it.
		Device.run(app, UploadService.class, null);

		File received = new File(com.melrolia.AprUploadService.service.UploadService.folder(app), "UMF_1.zip");
		assertEquals("left from the last run", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
		// Only files named with the saved label's prefix, here UMF_, are sent and then deleted;
		// other.zip stays.
		assertFalse(left.exists());
		assertTrue(other.exists());
	}

	@Test
	public void startedWithFilesItLeavesThoseOfAnotherSavedFolderThere() throws Exception {
		Application app = Device.setUp();
		File savedFolder = new File(Device.DATA, "saved");
		savedFolder.mkdirs();
		File left = new File(savedFolder, "UMF_1.zip");
		Files.write(left.toPath(), "left in the saved folder".getBytes(StandardCharsets.UTF_8));
		app.getSharedPreferences("agentInfo", 0).edit().putString("upload_folder", savedFolder.getPath())
				.putString("agent_label", "UMF").commit();
		// The file map goes from file name to size in bytes, and deleteAftComplete asks for each
		// sent file to be deleted.
		HashMap<String, Long> files = new HashMap<String, Long>();
		files.put("UMF_2.zip", write("UMF_2.zip", "sent now").length());

		Device.run(app, UploadService.class, new Intent().putExtra("uploadFiles", files)
				.putExtra("uploadFolder", Device.FILES.getPath()).putExtra("deleteAftComplete", true));

		// Only the file in the intent is received, and the older zip in the saved folder is
		// neither sent nor deleted.
		assertArrayEquals(new String[] { "UMF_2.zip" },
				com.melrolia.AprUploadService.service.UploadService.folder(app).list());
		assertTrue(left.exists());
		assertEquals(0, Device.zipsLeft());
	}

	@Test
	public void theInAppAgentZipsRenamesAndStartsItsServiceLikeTheLibrary() throws Exception {
		Application app = Device.setUp();
		File[] files = { write("BasicInfo.txt", "basic"), write("RunningApps.txt", "apps") };
		IUploadAgent agent = UploadAgent.getUploadAgent(app);
		// The zip keeps each file's own name as its entry name, as the assertion on BasicInfo.txt
		// below shows.
		File zip = agent.filesToZip(files, Device.FILES.getPath(), "tempCus.zip");
		agent.startAgentUpload(app, new File[] { zip }, "UMF", true);

		// The service started for the upload is UploadAgent itself.
		assertEquals(UploadAgent.class, Device.runStartedService(app).getClass());
		Map<String, String> uploaded = Device.takeUploadedZip(app);
		assertArrayEquals(new String[] { "BasicInfo.txt", "RunningApps.txt" }, uploaded.keySet().toArray());
		assertEquals("basic", uploaded.get("BasicInfo.txt"));
		assertEquals(0, Device.zipsLeft());
	}
}
