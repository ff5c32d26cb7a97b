/*
 * Runs the booking service as a child JVM and records each line it prints in console. It routes
 * the app's HTTP calls to that service through the JVM-wide proxy properties and drives
 * Robolectric screens. port stays 0 until start() runs, and console must be locked whenever it is
 * read. signIn() calls start(), so tests using signIn() or book() need no setup of their own.
 * book(), code() and operator() depend on lines the service prints and on its open port.
 */
package com.galratra.thanetcars.taxibooker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: starts the stand-in booking service of stubs/service once per JVM, points the app's
 * host at it through the JVM's proxy setting, and drives the screens.
 */
public final class Service {
	/**
	 * The host in these URLs is never contacted directly: with http.proxyHost and http.proxyPort
	 * set, requests go to the local service.
	 */
	static final String USERS = "http://booking-api.example/mobileAppAPI/userAccounts.asmx";
	static final String MANAGE = "http://booking-api.example/mobileAppAPI/manageBookings.asmx";
	static final String PLACE = "http://booking-api.example/mobileAppAPI/placeBooking.asmx";
	static final String NS = "http://com.galratra.mobileapi/";
	static final String PAIR_ID = "COMPANY_ID_PLACEHOLDER", PAIR_PASS = "COMPANY_PASS_PLACEHOLDER";
	/**
	 * The service's output, appended by the reader thread. Every reader and writer locks the list
	 * itself.
	 */
	static final List<String> console = new ArrayList<>();
	/**
	 * Zero means the service has not been started yet; start() uses this as its once-only check.
	 */
	static int port;
	private static int numbers;

	/**
	 * Synchronized so that concurrent callers cannot launch two service processes.
	 */
	static synchronized void start() throws Exception {
		if (port != 0) {
			// On later calls this only restores the proxy port, which undoes any earlier down().
			up();
			return;
		}
		// Binding port 0 makes the OS pick a free port, which is freed again for the child to use.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Launches the single source file with this JVM's own java binary, passing the chosen
		// port.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/service/BookingService.java", String.valueOf(port)).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					System.out.println("[service] " + line);
					synchronized (console) {
						console.add(line);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// As a daemon thread, the reader does not keep the JVM alive after the tests end.
		reader.setDaemon(true);
		reader.start();
		// Polls for the port to open every 100 ms. The 302nd failed attempt, after about 30 s,
		// rethrows its exception.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (i > 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		// The host is set once; up() and down() switch only the port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		up();
	}

	static void up() {
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Points the app's host at a closed port: every call fails as on a lost connection, until up(). */
	static void down() throws Exception {
		// The socket is closed on leaving the block, so nothing listens there and connections are
		// refused.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	/** A mobile number that no other test uses. */
	static synchronized String newNumber() {
		// The number is "0771", the pid modulo 1000 padded to 3 digits, and a counter padded to 4.
		// For pid 12345, the first call gives "07713450001".
		return String.format("0771%03d%04d", ProcessHandle.current().pid() % 1000, ++numbers);
	}

	/** The last SMS code that the service printed for this number. */
	static String code(String mobile) throws Exception {
		Pattern p = Pattern.compile("SMS to " + Pattern.quote(mobile) + ": code (\\d+)");
		// Retries about 5 s, at 25 ms a pass. Each pass scans from the newest line, so the latest
		// code wins.
		for (int i = 0; i < 200; i++) {
			synchronized (console) {
				for (int j = console.size() - 1; j >= 0; j--) {
					Matcher m = p.matcher(console.get(j));
					if (m.find()) {
						return m.group(1);
					}
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no code for " + mobile);
	}

	/** One call of the service, through the app's own WebService. */
	static SoapObject call(String endpoint, String method, String... namesAndValues) {
		// Arguments are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		SoapObject request = new SoapObject(NS, method);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			request.addProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
		// The SOAP action is the namespace followed by the method name.
		return new WebService().soap(request, endpoint, NS + method);
	}

	/** Registers and verifies a new account, and stores it in langPrefs as a signed-in user. */
	static String signIn(Context context, String name, String password) throws Exception {
		start();
		String mobile = newNumber();
		call(USERS, "doesAccountExist", "mobileNumber", mobile, "companyID", PAIR_ID, "companyPass", PAIR_PASS);
		// code(mobile) blocks until the service has printed an SMS code line for this number.
		call(USERS, "checkVerificationCode", "mobileNumber", mobile, "password", password, "companyID", PAIR_ID,
				"companyPass", PAIR_PASS, "name", name, "verificationCode", code(mobile));
		// commit() writes synchronously, so the preferences are in place before any screen reads
		// them.
		context.getSharedPreferences("langPrefs", Context.MODE_PRIVATE).edit().putString("mobileNumber", mobile)
				.putString("password", password).putString("username", name).putString("companyID", PAIR_ID)
				.putString("companyPass", PAIR_PASS).putString("ThanetmobileNumber", "07700900123").commit();
		return mobile;
	}

	/** Places a booking for a signed-in number straight through the service; returns its jobID. */
	static String book(String mobile, String password, String pickup, String dest, String... vias) throws Exception {
		StringArraySerializer viaList = new StringArraySerializer();
		for (String via : vias) {
			ViaObject v = new ViaObject();
			v.setProperty(0, via);
			viaList.add(v);
		}
		SoapObject request = new SoapObject(NS, "addBookingInfo");
		String[] values = { "companyID", PAIR_ID, "companyPass", PAIR_PASS, "mobileNumber", mobile, "password", password,
				"name", "Test", "pickupAddress", pickup, "destAddress", dest };
		for (int i = 0; i < values.length; i += 2) {
			request.addProperty(values[i], values[i + 1]);
		}
		request.addProperty("viaList", viaList);
		request.addProperty("dateTimeJobFor", "01/01/2030 10:00");
		request.addProperty("isASAP", "1");
		request.addProperty("passengers", "1");
		request.addProperty("luggage", "0");
		request.addProperty("accountNo", "0");
		// The job number comes from the service's log line below, not from this reply, which gives
		// only the unique id.
		String id = new WebService().soap(request, PLACE, NS + "addBookingInfo").getPropertyAsString("addBookingInfoResult");
		call(PLACE, "placeBookingForUniqueID", "companyID", PAIR_ID, "companyPass", PAIR_PASS, "mobileNumber", mobile,
				"password", password, "uniqueID", id);
		Pattern p = Pattern.compile("Job (\\d+) placed for " + Pattern.quote(mobile) + ".*uniqueID " + id + "\\)");
		// The update clause both advances the counter and sleeps 25 ms, giving about 5 s in total.
		for (int i = 0; i < 200; i++, Thread.sleep(25)) {
			synchronized (console) {
				for (String line : console) {
					Matcher m = p.matcher(line);
					if (m.find()) {
						return m.group(1);
					}
				}
			}
		}
		throw new AssertionError("booking not placed");
	}

	/** The dispatch stand-in: sets a job's status and its driver's position. */
	static void operator(String jobID, String status, String lat, String lon) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/operator?jobID=" + jobID
				+ "&status=" + status + "&lat=" + lat + "&lon=" + lon).openConnection(java.net.Proxy.NO_PROXY);
		// getResponseCode() is what sends the request.
		if (c.getResponseCode() != 200) {
			throw new AssertionError("operator: " + c.getResponseCode());
		}
	}

	/** Runs the main looper until the condition holds; the screens' calls run on real threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Idling the main looper runs callbacks posted from worker threads. The loop gives up
		// after about 10 s.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the next screen that this one starts, and starts it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent[] intent = new Intent[1];
		// getNextStartedActivity() removes the intent it returns, so each start is seen once.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!intent[0].getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** Waits for an alert (not a progress dialog) and returns its message. */
	static String alert() throws InterruptedException {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the button's click handler and anything it posts run before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		// Returns whichever dialog was shown most recently, of any kind, or null if none has been.
		return ShadowDialog.getLatestDialog();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shown(View v) {
		// INVISIBLE and GONE both count as not shown.
		return v.getVisibility() == View.VISIBLE;
	}

	private Service() {
	}
}
