// Stand-in for ksoap2's KvmSerializable: a small working replacement written for this app; only the members the app calls.
package org.ksoap2.serialization;

import java.util.Hashtable;

/** An object written as nested elements: one child element per property. */
public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	/** Fills info.name (the child element's name) and, optionally, info.type for property index. */
	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
