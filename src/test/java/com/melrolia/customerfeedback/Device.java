package com.melrolia.customerfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.melrolia.AprUploadService.service.UploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * What the phone does for the app in the tests: it grants the app's permissions, gives it its data
 * folder, hosts the upload service app's stand-in and runs the services that the app starts.
 */
public class Device {
	public static final File DATA = new File("/data/data/com.melrolia.customerfeedback");
	public static final File FILES = new File(DATA, "files");

	public static Application setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		deleteTree(DATA);
		FILES.mkdirs();
		bind(app, new ComponentName("com.melrolia.AprUploadService", UploadService.class.getName()),
				Robolectric.buildService(UploadService.class).create().get().onBind(null));
		return app;
	}

	/** What a bind to that component gets, as on the device. */
	private static void bind(Application app, ComponentName component, IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent().setComponent(component), component, binder);
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	/** Runs the service that the app started last, as the system would, until it stops itself. */
	public static Service runStartedService(Application app) throws ClassNotFoundException {
		Intent intent = shadowOf(app).getNextStartedService();
		return run(app, Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
	}

	public static Service run(Application app, Class<? extends Service> agentClass, Intent intent) {
		ServiceController<? extends Service> agent = Robolectric.buildService(agentClass, intent).create();
		bind(app, new ComponentName(app, agentClass), agent.get().onBind(intent));
		agent.startCommand(0, 1);
		for (int i = 0; i < 20 && !shadowOf(agent.get()).isStoppedBySelf(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the agent stopped after the upload", shadowOf(agent.get()).isStoppedBySelf());
		// The binds of the upload are recorded as started services too.
		shadowOf(app).clearStartedServices();
		return agent.get();
	}

	/**
	 * Takes the one zip that reached the upload service's stand-in: its entries' texts by name, the
	 * BasicInfo file's under "BasicInfo".
	 */
	public static Map<String, String> takeUploadedZip(Context context) throws IOException {
		File[] zips = UploadService.folder(context).listFiles();
		assertEquals(1, zips.length);
		assertTrue(zips[0].getName(), zips[0].getName().matches("UMF_\\d+\\.zip"));
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zips[0]))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				String name = entry.getName().contains("@") ? "BasicInfo" : entry.getName();
				entries.put(name, new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
			}
		}
		zips[0].delete();
		return entries;
	}

	/** The zips that are still in the app's files folder. */
	public static int zipsLeft() {
		return FILES.list((dir, name) -> name.endsWith(".zip")).length;
	}

	/** Puts a picture in the device's gallery and gives its content address. */
	public static Uri putInGallery(File picture) {
		Gallery gallery = new Gallery();
		gallery.path = picture.getPath();
		ShadowContentResolver.registerProviderInternal("media", gallery);
		return Uri.parse("content://media/external/images/media/1");
	}

	private static class Gallery extends ContentProvider {
		String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
