package com.galratra.thanetcars.taxibooker;

import android.annotation.SuppressLint;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UseMethods {
	String SOAP_ACTION;// create base url
	HttpTransportSE androidHttpSE;// used for call the methods specified in the
									// url
	SoapSerializationEnvelope envelope;
	String namespace = "http://com.galratra.mobileapi/";// namespace for the
															// hosted website
	private String url = "http://booking-api.example/mobileAppAPI/placeBooking.asmx";// hosted
																						// website
																						// url
	SoapObject request = null;
	SoapObject objMessages = null;

	@SuppressLint("NewApi")
	protected void SetEnvelope() {
		try {
			

			envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			androidHttpSE = new HttpTransportSE(url);
            Log.v("abc", "syzzz");
		} catch (Exception e) {
			System.out.println("Soap Exception---->>>" + e.toString());
		}
	}
	
	public String getAddressListforLatLon(String METHOD_NAME,String lat,String lon,String companyID,String companyPass) {
		try {
			// Create the url base for communication
			SOAP_ACTION = namespace + METHOD_NAME;
			// create request to call methods in the specified URL
			request = new SoapObject(namespace, METHOD_NAME);

			PropertyInfo pi = new PropertyInfo();
			pi.setName("latIn");
			pi.setValue(lat);
			pi.setType(android.R.string.class);
			request.addProperty(pi);
			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("lonIn");
			pi1.setValue(lon);
			pi1.setType(android.R.string.class);
			request.addProperty(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("companyID");
			pi2.setValue(companyID);
			pi2.setType(android.R.string.class);
			request.addProperty(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyPass");
			pi3.setValue(companyPass);
			pi3.setType(android.R.string.class);
			request.addProperty(pi3);

			// call the method with request to the specified envelope and set URL
			// calling method
			SetEnvelope();
			try {
				androidHttpSE.call(SOAP_ACTION, envelope);
				String resultString = envelope.getResponse().toString();
				Log.v("add log", resultString);
				return resultString;
			} catch (Exception ex) {
				return null; // the call failed: no result
			}
			
		} catch (Exception ex) {
			return null;
		}
	}
	
	public String CurrencyConvert(String METHOD_NAME, String toCurrency,
			String fromCurrency, String amt) {
		try {

			// Create the url base for communication
			SOAP_ACTION = namespace + METHOD_NAME;
			// create request to call methods in the specified URL
			request = new SoapObject(namespace, METHOD_NAME);

			PropertyInfo pi = new PropertyInfo();
			pi.setName("from");
			pi.setValue(fromCurrency);
			pi.setType(android.R.string.class);
			request.addProperty(pi);
			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("to");
			pi1.setValue(toCurrency);
			pi1.setType(android.R.string.class);
			request.addProperty(pi1);
			
			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("amount");
			pi2.setValue(amt);
			pi2.setType(double.class);
			request.addProperty(pi2);
			

		
			// call the method with request to the specified envelope and set URL
			// calling method
			SetEnvelope();
			try {
				androidHttpSE.call(SOAP_ACTION, envelope);
				String resultString = envelope.getResponse().toString();

				Log.v("add log", resultString);

				return resultString;

			} catch (Exception ex) {
				return null; // the call failed: no result
			}

		} catch (Exception ex) {
			return null;
		}
	}
}
