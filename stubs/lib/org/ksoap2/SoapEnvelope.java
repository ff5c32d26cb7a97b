// Stand-in for ksoap2's SoapEnvelope: a small working replacement written for this app; only the members the app calls.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public final int version;
	/** The parsed reply: the first element inside soap:Body, as a SoapObject. */
	public Object bodyIn;
	/** The request: a SoapObject whose name and namespace give the method element. */
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
