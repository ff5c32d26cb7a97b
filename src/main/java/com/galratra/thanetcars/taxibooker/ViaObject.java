package com.galratra.thanetcars.taxibooker;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * One drop area (via) of a booking. StringArraySerializer writes one of these per drop area,
 * each named "viaObject", with the single child element viaAddress.
 */
public class ViaObject implements KvmSerializable {
	public String viaAddress = "";

	public ViaObject() {
	}

	public ViaObject(String viaAddress) {
		this.viaAddress = viaAddress;
	}

	public Object getProperty(int i) {
		// only one attribute, so every index returns the address
		return viaAddress;
	}

	public int getPropertyCount() {
		// number of attributes returned here
		return 1;
	}

	public void getPropertyInfo(int i,
			@SuppressWarnings("rawtypes") Hashtable hashtable,
			PropertyInfo propertyInfo) {
		propertyInfo.name = "viaAddress"; // the element name the service expects
		propertyInfo.type = String.class;
	}

	public void setProperty(int i, Object obj) {
		// an empty element can come back as null; keep the field a string
		viaAddress = (obj == null) ? "" : obj.toString();
	}

}
