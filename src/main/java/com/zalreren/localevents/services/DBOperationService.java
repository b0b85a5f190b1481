package com.zalreren.localevents.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.classes.AppError;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Background service that repeatedly uploads locally stored app errors over SOAP. It deletes each
 * stored error the server accepted.
 */
public class DBOperationService  extends Service{

	Context context;
	HandlerThread thread;
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	/**
	 * This is static, so each onCreate replaces it. sendErrors reads it on the handler thread.
	 */
	private static DBOperationAppError dbError=null;
	
	@Override
	public void onCreate() {
		// Start up the thread running the service.  Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.  We also make it
		// background priority so CPU-intensive work will not disrupt our UI.
		thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		context=this;
		dbError=new DBOperationAppError(context);
		// Get the HandlerThread's Looper and use it for our Handler 
		mServiceLooper = thread.getLooper();
		// Messages posted to this handler run on the background thread, never on the main thread.
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request becomes one message carrying its startId. Messages are handled one at
		// a time, in order.
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		mServiceHandler.sendMessage(msg);
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
	}
	
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			sendPendingRecords();
			// Stop the service using the startId, so that we don't stop
			// the service in the middle of handling another job
			stopSelf(msg.arg1);
		}
	}
	
	private void sendPendingRecords(){
		// The first wait is 2 minutes (120000 ms). After any pass that saw a network, it becomes
		// 10 minutes (600000 ms).
		int SLEEP_TIME 		= (60 * 1000)*2;
		// This loop never exits, so it keeps the handler thread busy for as long as the process
		// lives.
		while (true) {
			// once the network has been seen, the interval stays at 10 minutes
			if (Util.isNetworkAvailable(getApplicationContext())){
				sendErrors();
				SLEEP_TIME = (60 * 1000) * 10;
			}
			try {
				// An interrupt is swallowed, and the loop simply starts the next pass.
				Thread.sleep(SLEEP_TIME, 0);
			} catch (InterruptedException e1) {}
		}
	}
	
	private String getDateTime(){
		String timeStamp = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		timeStamp = dateFormat.format(date);
		return timeStamp;
	}
	
	private void sendErrors(){
		List<AppError> errors=null;
		try{
			// A failed read leaves errors null, and that pass sends nothing.
			errors=dbError.getAllErrors();
		}catch(Exception ex){}
		if(errors!=null && errors.size()>0){
			for(int i=0;i<errors.size();i++){
				// Errors are sent one at a time. A failed send keeps the row, so a later pass
				// sends it again.
				boolean result=sendErrorLogs(errors.get(i));
				if(result){
					// Errors the server answered, and upload-failure records that failed again, are removed.
					dbError.deletePendingError(errors.get(i).getID());
				}
			}
		}
	}
	
	private boolean sendErrorLogs(AppError error){
		boolean result=false;
		SoapCall call	= new SoapCall("addError", Helper.URL_APP_ERROR, context);
		SoapObject request = call.GetSoapObject();
		request.addProperty("pUsername", error.getEMAIL());
		request.addProperty("pGuid", error.getGUID());
		request.addProperty("pLat", error.getLATITUDE());
		request.addProperty("pLng", error.getLONGITUDE());
		request.addProperty("pMachineKey", error.getMACHINE_KEY());
		request.addProperty("pVersionName", error.getVERSION_NAME());
		request.addProperty("pVersionCode", error.getVERSION_CODE());
		request.addProperty("pErrorPage", error.getERROR_PAGE());
		request.addProperty("pError", error.getERROR());
		request.addProperty("pDate", error.getDATE());
		
		Log.i("AsyncAddError","Before Invoke Method");
		
		// This overload does no connectivity check, so isNetworkAvailable comes back true from
		// MakeCall.
		SoapCall.SoapResponse response = call.InvokeMethod(request); 
		// Any non-null response counts as delivered; its content is not inspected.
		if(response.response!=null){
			result=true;
		}else{
			if(response.isNetworkAvailable){
			// A failure reported while online is stored as a new local error, which later passes
			// also upload.
			if("DBOperationService - sendErrorLogs".equals(error.getERROR_PAGE())){
				// A failed upload of such a record is dropped; the original error's next failure stores a fresh one.
				result=true;
			}else{
			DBOperationAppError dbError=new DBOperationAppError(context);
			dbError.addError("DBOperationService - sendErrorLogs", response.error, error.getLATITUDE(), error.getLONGITUDE());
			}
			}else
				result=false;
		}
		return result;
	}
}
