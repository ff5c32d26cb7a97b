// Stand-in for ksoap2's SoapPrimitive: a small working replacement written for this app; only the members the app calls.
package org.ksoap2.serialization;

/** A reply element that held text; toString() is that text. */
public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
