// Stand-in for ksoap2's HttpTransportSE: a small working replacement written for this app; only the members the app calls.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/** Posts a SOAP 1.1 request over HTTP and parses the reply into envelope.bodyIn. */
public class HttpTransportSE {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	public final String url;
	/**
	 * Never read here, so setting it keeps no copy of the request or reply, unlike ksoap2, where a
	 * set debug flag keeps them in requestDump and responseDump.
	 */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** Throws IOException when the request fails, the status is not 2xx, or the reply is a fault. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>");
		sb.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
		writeChildren(sb, request);
		sb.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
		byte[] body = sb.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			boolean ok = code >= 200 && code < 300;
			byte[] reply = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
			Element result = null;
			try {
				result = firstBodyElement(reply);
			} catch (Exception e) {
				if (ok) {
					throw new IOException("Unreadable SOAP response: " + e);
				}
			}
			if (result != null && SOAP_NS.equals(result.getNamespaceURI())
					&& "Fault".equals(result.getLocalName())) {
				throw new IOException("SOAP fault: " + childText(result, "faultstring"));
			}
			if (!ok) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			if (result == null) {
				throw new IOException("The SOAP response has no body element");
			}
			envelope.bodyIn = toSoapObject(result);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Writes each property as a bare element with no xsi:type attribute, whatever the envelope's
	 * implicitTypes says, unlike ksoap2, which adds type attributes unless implicitTypes is set.
	 */
	private static void writeChildren(StringBuilder sb, KvmSerializable object) {
		for (int i = 0; i < object.getPropertyCount(); i++) {
			PropertyInfo info = new PropertyInfo();
			object.getPropertyInfo(i, null, info);
			Object value = object.getProperty(i);
			sb.append('<').append(info.name).append('>');
			if (value instanceof KvmSerializable) {
				writeChildren(sb, (KvmSerializable) value);
			} else if (value != null) {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(info.name).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in == null) {
			return bytes.toByteArray();
		}
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** The first element inside soap:Body, or null when the body is empty. */
	private static Element firstBodyElement(byte[] reply) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler()); // throw on bad XML without printing
		Document doc = builder.parse(new ByteArrayInputStream(reply));
		Element body = firstChild(doc.getDocumentElement(), "Body");
		return body == null ? null : firstChild(body, null);
	}

	/** The first child element, of the given local name when name is not null. */
	private static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		Element child = firstChild(parent, name);
		return child == null ? "" : child.getTextContent();
	}

	/** An element's child elements, in order, as the properties of a SoapObject. */
	private static SoapObject toSoapObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				object.addProperty(n.getLocalName(), toValue((Element) n));
			}
		}
		return object;
	}

	/** Child elements give a SoapObject, text gives a SoapPrimitive, an empty element an empty SoapObject. */
	private static Object toValue(Element element) {
		String text = element.getTextContent();
		if (firstChild(element, null) != null || text.trim().length() == 0) {
			return toSoapObject(element);
		}
		return new SoapPrimitive(text);
	}
}
