// Stand-in for ksoap2's SoapObject: a small working replacement written for this app; only the members the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** A named element with ordered, named properties: a request, or a parsed reply element. */
public class SoapObject implements KvmSerializable {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public SoapObject addProperty(PropertyInfo info) {
		return addProperty(info.name, info.value);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/** Throws a RuntimeException when there is no property of that name. */
	public Object getProperty(String name) {
		int i = names.indexOf(name);
		if (i < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return values.get(i);
	}

	/** Null when there is no property of that name. */
	public Object getPropertySafely(String name) {
		int i = names.indexOf(name);
		return i < 0 ? null : values.get(i);
	}

	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	public int getPropertyCount() {
		return values.size();
	}

	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = names.get(index);
		info.value = values.get(index);
	}

	public void setProperty(int index, Object value) {
		values.set(index, value);
	}

	/** For example "anyType{name=value; other=anyType{}; }"; an empty object is "anyType{}". */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("anyType{");
		for (int i = 0; i < values.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
