package com.melrolia.customerfeedback.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UploadAgent extends Service{
	private String TAG = "com.melrolia.AprUploadAgent";
	private final String UPLOAD_SERVICE_PACKAGE = "com.melrolia.AprUploadService";
	private final String UPLOAD_SERVICE = "com.melrolia.AprUploadService.service.UploadService";
	private String UPLOAD_AGENT_PACKAGE = "uploadAgentPackage";
	private String UPLOAD_AGENT = "uploadAgent";
	private String COMPLETE_READ_FILES = "completeReadFiles";
	private Messenger mService = null;	
	private final Messenger mAgent = new Messenger(new uploadHandler());
	private boolean mServiceBound = false;
	private HashMap<String, Long> uploadFiles = null;  
	private ArrayList<String> completeUploadFiles = new ArrayList<String>();
	private static int UPLOAD_BUFFERED_SIZE = 100000000;  
	private String uploadFolder = null;
	private boolean isDeleteAftUpload = false;

	private String currentUploadFile = null;
	private Long currentUploadFileSize = Long.valueOf(0); 
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			Log.i(TAG, "AprUploadAgent ServiceConnection: connect -> package" + className.getPackageName());
			mService = new Messenger(service);					
			mServiceBound = true;							
			deliverMessage(mAgent, 2, null);
		}        
		public void onServiceDisconnected(ComponentName className) {			
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
			mServiceBound = false;									            
		}
	};

	/**
	 * Start upload Agent.
	 * 
	 * @param sendUploadFiles A hash map contains upload information. The key of the map 
	 * is upload file name and the value of the key is upload file's size. 
	 * 
	 */
	public void agentStart(HashMap<String, Long> sendUploadFiles){ 	   		   	
		if (mServiceBound) {
			Log.i(TAG,"agentStart: mserviceBound: true");
			sendPrepareUploadFiles(sendUploadFiles);

		} else {
			Log.i(TAG,"agentStart: mserviceBound: false");
			ComponentName comp = new ComponentName(UPLOAD_SERVICE_PACKAGE, UPLOAD_SERVICE);
			Intent i1 = new Intent().setComponent(comp);
			bindService(i1, mConnection, Context.BIND_AUTO_CREATE);		
		}		 			
	}

	/**
	 * upload prepare function
	 * 
	 * @param sendUploadFiles A hash map contains upload information. The key of the map 
	 * is upload file name and the value of the key is upload file's size. 
	 *
	 */
	public void sendPrepareUploadFiles(HashMap<String, Long> sendUploadFiles){
		if (mServiceBound) {											
			deliverMessage(mService, 100, GenerateUploadBundle(uploadFolder, sendUploadFiles));
		}
	}    

	/**
	 * call back function when the delivery of the current upload file is completed.
	 * 
	 * @param completeReadFiles The names of the files the upload service has finished reading,
	 * or null to use the locally recorded list of completed files.
	 */
	public void onCompleteWrite(CharSequence[] completeReadFiles){
		if (isDeleteAftUpload){
			deleteUploadedFiles(completeReadFiles);
		}

		if (uploadFiles.size() == 0){
			Log.i(TAG,"onCompleteWrite");			        	
			stopSelf();
		}
	}

	class uploadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 2:
				sendPrepareUploadFiles(uploadFiles);
				break;

			case 1:
				if (msg.obj != null && msg.obj instanceof ParcelFileDescriptor) {
					if (uploadFiles != null && uploadFiles.size() > 0){
						if (msg.getData() != null){
							ExplorCurrentUploadData(msg.getData());
							WriteFileDescriptor wFD = new WriteFileDescriptor();
							wFD.writeFileDescriptor = (ParcelFileDescriptor) msg.obj;
							new Thread(wFD).start();
							deliverMessage(mService, 101, null);
						}
					}
				}
				break;

			case 3:				
				Bundle data = msg.getData();
				if (data.containsKey(COMPLETE_READ_FILES)){
					CharSequence[] filesArr = data.getCharSequenceArray(COMPLETE_READ_FILES);
					onCompleteWrite(filesArr);
				} 				        	
				else {
					onCompleteWrite(null);
				}

				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {		
		return mAgent.getBinder();
	}    


	// File Transfer Part


	//// write the content of a intput stream to a out straem. At same time, account the size of the
	//// file which has been wrote.
	private void streamCopy(InputStream in, OutputStream out , Long fileSize) throws IOException{

		int bytesRead, bytesWs = 0;
		int counter = 0;
		byte[] buff = new byte[256];

		while (bytesWs < fileSize){    		
			if (counter < UPLOAD_BUFFERED_SIZE){
				bytesRead = in.read(buff);				
				if (bytesRead < 0) break;
				bytesWs += bytesRead;
				counter++;					
				out.write(buff,0,bytesRead);					
			} else{
				break;
			}			
		}        

	}


	@Override  
	public void onStart(Intent intent, int startId) {          	
		super.onStart(intent, startId);
		IntentFilter intentFilter = new IntentFilter();    
		intentFilter.addAction("com.melrolia.AprUploadAgent.UPLOAD_FILE");         
		if (intent != null && intent.getExtras() != null){    		
			// Get upload fold path, upload file information and the upload type. 
			// There are two types of upload, one can delete the upload file and another one don't.
			if(intent.getExtras().get("uploadFolder") != null){
				uploadFolder = (String)intent.getExtras().get("uploadFolder");           	        
			}else {
				uploadFolder = "";
			}

			HashMap<String, Long> sendFileHM;              		
			if(intent.getExtras().get("uploadFiles")!= null){
				sendFileHM = (HashMap<String, Long>)intent.getExtras().get("uploadFiles");
				if(uploadFiles == null || uploadFiles.size() <= 0) {
					uploadFiles = sendFileHM;
				} else {
					Iterator<String> fileIT = sendFileHM.keySet().iterator();                	
					while (fileIT.hasNext()) {
						String fileName = fileIT.next();
						Long fileSize = sendFileHM.get(fileName);
						if (!uploadFiles.containsKey(fileName)){
							uploadFiles.put(fileName, fileSize);
						}
					}            
				}

			}else{
				sendFileHM = new HashMap<String, Long>();
				uploadFiles = new HashMap<String, Long>(); 
			}
			Context context = getApplicationContext();
			String uploadFolder = getAgentUploadFolder(context);
			String label = getAgentLabel(context);

			// Files left in the saved folder join this upload only when it is the intent's folder,
			// the one that they are read from and deleted in.
			if (!"N/A".equals(uploadFolder) && !"N/A".equals(label)
					&& new File(uploadFolder).equals(new File(this.uploadFolder))){
				File folder = new File(uploadFolder);
				if (folder.exists()) {
					File[] files = folder.listFiles();
					if (files != null && files.length > 0) {
						for (File uploadFile : files) {
							if (uploadFile.getName().startsWith(label)
									&& !uploadFiles.containsKey(uploadFile.getName())) {
								uploadFiles.put(uploadFile.getName(), uploadFile.length());
								sendFileHM.put(uploadFile.getName(), uploadFile.length());
							}
						}
					}
				}
			} 

			if(intent.getExtras().get("deleteAftComplete")!= null){
				isDeleteAftUpload = (Boolean) intent.getExtras().get("deleteAftComplete");

			}else{
				isDeleteAftUpload = false;
			}
			Log.i(TAG,"onStart: agentStart()");
			agentStart(sendFileHM);
		} else {
			Log.i(TAG,"onStart: Start by AM");
			Context context = getApplicationContext();
			String uploadFolder = getAgentUploadFolder(context);
			String label = getAgentLabel(context);

			if (!"N/A".equals(uploadFolder) && !"N/A".equals(label)){
				File folder = new File(uploadFolder);
				if (folder.exists()) {
					File[] files = folder.listFiles();
					if (files != null && files.length > 0) {
						this.uploadFolder = uploadFolder;
						uploadFiles = new HashMap<String, Long>();
						for (File uploadFile : files) {
							if (uploadFile.getName().startsWith(label)) {
								uploadFiles.put(uploadFile.getName(), uploadFile.length());
							}
						}
						// Prepare upload, if needed
						if (uploadFiles.size() > 0) {
							Log.i(TAG,"onStart: agentStart()");
							isDeleteAftUpload = true;
							agentStart(uploadFiles);
						} else {
							Log.i(TAG,"onStart: Start by AM: No File need to Upload");
						}					
					} else {
						Log.i(TAG,"onStart: Start by AM: No File in Folder");
					}
				} else {
					Log.i(TAG,"onStart: Start by AM: folder(" + folder + ") is not exists");
				}
			} else {
				Log.i(TAG,"onStart: Start by AM: No Default Upload Folder and Label");
			}
		}
	}

	class WriteFileDescriptor implements Runnable{

		public ParcelFileDescriptor writeFileDescriptor;     
		// The file that this descriptor was asked for, taken when the thread is made, before the
		// next write message replaces the agent's current file.
		private final String currentUploadFile = UploadAgent.this.currentUploadFile;
		private final Long currentUploadFileSize = UploadAgent.this.currentUploadFileSize;

		public void run() {   
			FileInputStream fis = null;
			FileOutputStream fos = null;
			if (writeFileDescriptor != null && writeFileDescriptor.getFileDescriptor() != null){				
				try { 
					// get the current upload file.
					if (isUploadFile(currentUploadFile)){
						File readedFile = new File(uploadFolder, currentUploadFile);	       			
						if (readedFile.exists()) {    	        	    
							fis = new FileInputStream(new File(uploadFolder, currentUploadFile));
							fos = new FileOutputStream(writeFileDescriptor.getFileDescriptor());							     
							streamCopy(fis, fos, currentUploadFileSize);
						}	       	
					}
				}  catch (IOException e) {
					if (e != null){
						if (e.getMessage() != null){
							Log.i(TAG,"(186): " + e.getMessage());
						}else {
							Log.i(TAG,"(188): " + e.toString());
							e.printStackTrace();
							StackTraceElement[] st = e.getStackTrace();
							if (st != null) {
								for (int i=0; i < st.length; i++) {
									Log.i(TAG,"at: " + st[i].getFileName() + " " + st[i].getClassName() + " " + st[i].getMethodName() + " " + st[i].getLineNumber());
								}
							}
							Log.i(TAG,"(196): " + e.toString());
						}
					}else {
						Log.i(TAG,"IO Exception Happened in WriteFileDescriptor");
					}
				}// Exception Handling
				catch(Exception e){
					if (e != null){
						if (e.getMessage() != null){
							Log.i(TAG,"(204): " + e.getMessage());
						}else {
							Log.i(TAG,"(206): " + e.toString());
						}
					}else {
						Log.i(TAG,"Exception Happened in WriteFileDescriptor");
					}
				}
				finally{
					// add current upload file to the complete description list
					synchronized(completeUploadFiles){
						Log.i(TAG,"add to completeUploadFiles: " + currentUploadFile);
						completeUploadFiles.add(currentUploadFile);
					}

					//close the file descriptors
					try {
						writeFileDescriptor.close();
						if (fis != null)
							fis.close();
						if (fos != null){
							fos.flush();
							fos.close();
						}


					}catch (IOException e) {
						if (e != null){
							if (e.getMessage() != null){
								Log.i(TAG,"(226): " + e.getMessage());
							}else {
								Log.i(TAG,"(229): " + e.toString());
							}
						}else {
							Log.i(TAG,"Exception Happened in WriteFileDescriptor");
						}
					}// Exception Handling
				}
			}
			Log.i(TAG, "Thread Stop(" + currentUploadFile + ")");
		}
	}     

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i(TAG,"onDestroy()");

		if (mServiceBound){
			unbindService(mConnection);
			mServiceBound = false;
		}		
	}

	// convert object & its type from hashmap type to CharSequence and Long
	private Bundle GenerateUploadBundle(String folderPath, HashMap<String, Long> uploadFileMap){		
		Bundle bundle = new Bundle();  
		CharSequence[] files = null;
		long[] fileSizes = null; 
		int counter = 0;
		int size = 0;
		bundle.putString("uploadFolder", folderPath);
		if (uploadFileMap != null){
			Iterator<String> iterator = uploadFileMap.keySet().iterator();
			size = uploadFileMap.size();
			files = new CharSequence[size];
			fileSizes = new long[size];
			while (iterator.hasNext()) {
				String fileName = iterator.next();
				long fileSize = uploadFileMap.get(fileName);
				files[counter] = fileName;
				fileSizes[counter] = fileSize;
				counter++;
			}
			bundle.putCharSequenceArray("uploadFileNames", files);
			bundle.putLongArray("uploadSizes", fileSizes);	
			bundle.putString(UPLOAD_AGENT_PACKAGE, this.getApplicationContext().getPackageName());
			bundle.putString(UPLOAD_AGENT, getClass().getName());
		}



		return bundle;
	}

	// extrace the current upload information from the response obtained from upload service 
	private void ExplorCurrentUploadData(Bundle data){  	

		if (data != null){
			currentUploadFile = (String)data.getCharSequence("currentUploadFile");
			currentUploadFileSize = uploadFiles.get(currentUploadFile);
		}  	  	
	}                             

	/**
	 * send upload message to upload service following the parameter setting of the function.
	 * @param messager The messenger the message is sent to.
	 * @param msgType The message type.
	 * @param data The bundle upload information is contained in.
	 */
	public void deliverMessage(Messenger messager, int msgType, Bundle data){

		Message msg = Message.obtain(null, msgType, 0, 0);
		try {
			if (data != null){
				msg.setData(data);
			}
			messager.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}    

	public static IUploadAgent getUploadAgent(Context context) {
		return new UploadAgentHelper(context);
	}

	// delete uploaded files
	private void deleteUploadedFiles(CharSequence[] completeReadFiles){
		Log.i(TAG,"folderPath: " + uploadFolder);
		if (completeReadFiles != null){
			for (int i = 0; i < completeReadFiles.length; i++) {
				String fileName =(String) completeReadFiles[i];
				if (!isUploadFile(fileName)) {
					continue;
				}
				File deleteFile = new File(uploadFolder, fileName);
				Log.i(TAG,"deleteFile(bundle): " + deleteFile.getAbsolutePath());
				boolean isDelete = deleteFile.delete();
				if (isDelete){
					uploadFiles.remove(fileName);
					synchronized(completeUploadFiles){ completeUploadFiles.remove(fileName); }
				}    			
				Log.i(TAG,"isDelete: " + isDelete);
			}
		}else {
			synchronized(completeUploadFiles){
				if (completeUploadFiles != null && completeUploadFiles.size() > 0 ){
					Iterator<String> iterator = completeUploadFiles.iterator();
					while (iterator.hasNext()) {
						String fileName = iterator.next();
						if (!isUploadFile(fileName)) {
							continue;
						}
						File deleteFile = new File(uploadFolder, fileName);
						Log.i(TAG,"deleteFile: " + deleteFile.getAbsolutePath());
						boolean isDelete = deleteFile.delete();
						if (isDelete){
							uploadFiles.remove(fileName);
						}    			
						Log.i(TAG,"isDelete: uploadFiles" + isDelete);	    				
					}
					completeUploadFiles.clear();
				}	
			}
		}		
		Log.i(TAG,"deleteUploadedFiles: uploadFiles.size()" + uploadFiles.size());
	}

	// whether the given name is one of the files offered for upload
	private boolean isUploadFile(String fileName) {
		return fileName != null && uploadFiles != null && uploadFiles.containsKey(fileName);
	}

	private String getAgentLabel(Context context) {
		String AGENT_LABEL = "agent_label";
		return context.getSharedPreferences("agentInfo",
				Context.MODE_MULTI_PROCESS).getString(AGENT_LABEL, "N/A");
	}

	private String getAgentUploadFolder(Context context) {
		String UPLOAD_FOLDER = "upload_folder";
		return context.getSharedPreferences("agentInfo",
				Context.MODE_MULTI_PROCESS).getString(UPLOAD_FOLDER, "N/A");
	}
}
