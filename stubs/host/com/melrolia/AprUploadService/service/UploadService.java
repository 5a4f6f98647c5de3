// Stand-in for the device's upload service app (com.melrolia.AprUploadService), which the app's
// service/UploadAgent binds. It speaks the agent's messages and keeps every file that the agent
// writes to it in a folder of its own, folder(context); it sends nothing on to a server.
package com.melrolia.AprUploadService.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UploadService extends Service {
	private final ArrayList<String> toRead = new ArrayList<String>();
	private final ArrayList<Long> sizes = new ArrayList<Long>();
	private final ArrayList<String> read = new ArrayList<String>();
	private Messenger agent;
	private ParcelFileDescriptor readEnd;

	private final ServiceConnection agentConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			agent = new Messenger(binder);
			askForNextFile();
		}

		public void onServiceDisconnected(ComponentName name) {
			agent = null;
		}
	};

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Bundle data = msg.getData();
				CharSequence[] names = data.getCharSequenceArray("uploadFileNames");
				long[] fileSizes = data.getLongArray("uploadSizes");
				for (int i = 0; i < names.length; i++) {
					toRead.add(names[i].toString());
					sizes.add(fileSizes[i]);
				}
				bindService(new Intent().setComponent(new ComponentName(
						data.getString("uploadAgentPackage"), data.getString("uploadAgent"))),
						agentConnection, Context.BIND_AUTO_CREATE);
			} else if (msg.what == 101) {
				// The agent is writing the file: keep what arrives until all its bytes have come
				// (Robolectric's pipe is a file, whose reader can get ahead of the writer).
				String name = toRead.remove(0);
				long size = sizes.remove(0);
				try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(readEnd);
						OutputStream out = new FileOutputStream(new File(folder(UploadService.this), name))) {
					byte[] buffer = new byte[8192];
					for (long got = 0, waited = 0; got < size && waited < 5000;) {
						int count = in.read(buffer);
						if (count > 0) {
							out.write(buffer, 0, count);
							got += count;
						} else {
							Thread.sleep(10);
							waited += 10;
						}
					}
					read.add(name);
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
				}
				askForNextFile();
			}
		}
	});

	public static File folder(Context context) {
		return context.getDir("AprUploadService", Context.MODE_PRIVATE);
	}

	private void askForNextFile() {
		try {
			Message msg;
			if (toRead.isEmpty()) {
				msg = Message.obtain(null, 3);
				msg.getData().putCharSequenceArray("completeReadFiles", read.toArray(new CharSequence[0]));
				read.clear();
				unbindService(agentConnection);
			} else {
				ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
				readEnd = pipe[0];
				msg = Message.obtain(null, 1, pipe[1]);
				msg.getData().putCharSequence("currentUploadFile", toRead.get(0));
			}
			agent.send(msg);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
