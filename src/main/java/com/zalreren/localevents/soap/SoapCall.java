/*
 * Wraps ksoap2 calls to one SOAP method at one URL. A caller builds the request with
 * GetSoapObject, adds properties, and passes it to InvokeMethod(SoapObject), which wraps it in a
 * SOAP 1.1 envelope through GetEnvelope and sends it through MakeCall. Every outcome comes back as
 * a SoapResponse instead of an exception. The no-argument InvokeMethod checks the network first
 * and sends a request with no properties.
 */
package com.zalreren.localevents.soap;

import android.content.Context;

import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.util.Util;

import marshals.MarshalDouble;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapCall {
	
	/**
	 * response is null whenever the call failed or was skipped; error holds the exception message,
	 * or "" on success or when skipped; isNetworkAvailable is false only when the no-argument
	 * InvokeMethod skipped the call.
	 */
	public class SoapResponse{
		public Object   response;
		public String	error;
		public boolean	isNetworkAvailable;
	}
	
	Context 	CONTEXT;
	String 		METHOD_NAME;
	String 		URL;
	
	public SoapCall(String METHOD_NAME, String URL, Context context){
		this.METHOD_NAME 	= METHOD_NAME;
		this.URL			= URL;
		this.CONTEXT		= context;
	}
		
	public SoapResponse InvokeMethod(){
		SoapResponse response;
		if(Util.isNetworkAvailable(CONTEXT)){
			SoapObject request 		= new SoapObject(Helper.NAMESPACE, METHOD_NAME);
			SoapSerializationEnvelope envelope 	= GetEnvelope(request);
			response = MakeCall(envelope);
		}else{
			response=new SoapResponse();
			response.isNetworkAvailable=false;
			response.response=null;
			response.error="";
		}
		return response;
	}
	
	/**
	 * This overload does no network check, and MakeCall sets isNetworkAvailable to true, so a lost
	 * connection shows up only as a null response with the exception message in error.
	 */
	public SoapResponse InvokeMethod(SoapObject request){
		SoapSerializationEnvelope envelope 	= GetEnvelope(request);
		return MakeCall(envelope);
	}
	
	/**
	 * Any exception from construction is swallowed, and null is returned in that case.
	 */
	public SoapObject GetSoapObject(){
		SoapObject request 						= null;
		try {
			request 		= new SoapObject(Helper.NAMESPACE, METHOD_NAME);
		} catch (Exception e) {}
		return request;
	}
	
	public SoapSerializationEnvelope GetEnvelope(SoapObject Soap){
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Selects ksoap2's .NET-style encoding; the MarshalDouble instance is registered on this
		// envelope before it is returned.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(Soap);
		MarshalDouble md = new MarshalDouble();
		md.register(envelope);
		return envelope;
	}
	
	public SoapResponse MakeCall(SoapSerializationEnvelope envelope){
		SoapResponse soapResponse 	= new SoapResponse();
		soapResponse.error="";
		soapResponse.isNetworkAvailable=true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.debug = true;
			// The SOAPAction is the namespace with the method name appended directly, with no
			// separator added.
			androidHttpTransport.call(Helper.NAMESPACE + METHOD_NAME, envelope);
			soapResponse.response = (Object) envelope.getResponse(); 
		} catch(Exception e) {
			soapResponse.response = null;
			soapResponse.error=e.getMessage();
		}
		return soapResponse;
	}
	
}
