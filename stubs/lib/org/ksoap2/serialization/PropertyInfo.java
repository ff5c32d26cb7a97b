// Stand-in for ksoap2's PropertyInfo: a small working replacement written for this app; only the members the app calls.
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
	public Object type;
	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
