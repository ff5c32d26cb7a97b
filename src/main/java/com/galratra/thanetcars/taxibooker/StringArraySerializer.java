package com.galratra.thanetcars.taxibooker;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class StringArraySerializer extends Vector<ViaObject> implements
		KvmSerializable {
	String namespace = "http://com.galratra.mobileapi/";

	public Object getProperty(int i) {
		return this.get(i); // returns the value of a given attribute

	}

	public int getPropertyCount() {
		// number of attributes returned here

		return this.size();

	}

	public void getPropertyInfo(int i,

	@SuppressWarnings("rawtypes") Hashtable hashtable, PropertyInfo propertyInfo) {
		propertyInfo.name = "viaObject"; // return the name of the parameter in
											// the SoapObject...
		propertyInfo.type = ViaObject.class; // return the type of ViaObject
	}

	public void setProperty(int i, Object obj) {

		add((ViaObject) obj);

	}

}
