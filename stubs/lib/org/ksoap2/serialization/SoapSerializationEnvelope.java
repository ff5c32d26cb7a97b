// Stand-in for ksoap2's SoapSerializationEnvelope: a small working replacement written for this app; only the members the app calls.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of bodyIn, i.e. the value of the <method>Result element. */
	public Object getResponse() throws IOException {
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
			throw new IOException("The SOAP response holds no result");
		}
		return ((SoapObject) bodyIn).getProperty(0);
	}
}
