/*
 * Sends one SOAP 1.1 request to the given endpoint and action and returns the response body as a
 * SoapObject, or null when the call throws.
 */
package com.galratra.thanetcars.taxibooker;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {
	SoapObject result;
	 public SoapObject soap(SoapObject SoapRequest, String URL, String Soapaction) {
		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        // dotNet makes ksoap2 write child elements in the method's namespace, as .NET services
	        // expect, and implicitTypes leaves out xsi:type attributes.
	        envelope.dotNet = true;
	        envelope.implicitTypes = true;	      
	        	        envelope.setOutputSoapObject(SoapRequest);
	        	        HttpTransportSE httptransport = new HttpTransportSE(URL);
	        
	        try {

	        		httptransport.debug = true;

	            httptransport.call(Soapaction, envelope);
	      		                // The body is cast to SoapObject, so callers read named properties
	      		                // from it directly.
	      		                this.result = (SoapObject)envelope.bodyIn;

	        } catch (Exception e) {

	        	e.printStackTrace();
	        	// A failed call has no response, not the last call's.
	        	this.result = null;
	        }
		 
		return result;
	    }
}
