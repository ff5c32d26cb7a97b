// BookingService: a small STAND-IN for the taxi company's booking web services (userAccounts.asmx,
// placeBooking.asmx and manageBookings.asmx on booking-api.example), which can't be had. It is not
// the real thing: it answers the SOAP methods the app calls, with result codes worked out from the
// request and an in-memory state seeded from thanet.txt (the file beside this one; its format is
// described at its top and in load() below). Nothing is saved: a restart starts from the seed.
//
// Run: java stubs/service/BookingService.java [port]      (JDK 17 alone; default port 8089)
//
// SOAP: POST to any path; the method is the first element in soap:Body, its parameters are its child
// elements, by name.
// An unknown method or unreadable request gets HTTP 500 with a soap:Fault.
// SMS gateway stand-in: each code "sent" is printed on stdout as one line "SMS to <mobileNumber>: code <code>".
// Dispatch stand-in: GET /operator?jobID=7&status=ORT&lat=51.36&lon=1.41 sets a job's status
// (AWAIT, ORT, STP, POB, COMPLETE, NOSHOW, CANCEL) and, when lat and lon are given, its driver's
// position; it answers "OK", 404 "Unknown job" or 400 with the reason, and prints one line.
// CurrencyConvert answers "-1" for an unknown currency or an unreadable amount.
// isUserAccountCustomer answers one child "-1" for a wrong companyID/companyPass pair.
// showExistingBookings lists the number's jobs newest (highest jobID) first.
// Tariff (constants below): route pickup -> drop areas in order -> destination, great-circle miles
// times ROAD_FACTOR; price FLAG_FALL + PER_MILE a mile rounded up to 10p; journey minutes at AVG_MPH;
// wait BASE_WAIT + WAIT_PER_JOB for each job awaiting a car, or until the booked time if later.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class BookingService {
	static final String NS = "http://com.galratra.mobileapi/";
	static final double FLAG_FALL = 3.00, PER_MILE = 2.00, ROAD_FACTOR = 1.3, AVG_MPH = 22, EARTH_MILES = 3958.8;
	static final int BASE_WAIT = 5, WAIT_PER_JOB = 2;
	static final List<String> STATUSES = List.of("AWAIT", "ORT", "STP", "POB", "COMPLETE", "NOSHOW", "CANCEL");
	static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

	static class Account { String name = "", password = "", code; boolean verified; }
	record Place(String name, double lat, double lon, Pattern pattern) {}
	static class Booking {
		int uniqueID; Integer jobID;
		String mobile, name, pickup, dest, dateTime, isASAP, passengers, luggage, accountNo, status;
		List<String> vias = new ArrayList<>();
		boolean fastTrack; Double driverLat, driverLon;
	}

	static String companyID = "", companyPass = "";
	static final Map<String, Account> accounts = new HashMap<>();
	static final Map<String, List<String>> customerAccounts = new HashMap<>();
	static final List<Place> places = new ArrayList<>();
	static final Map<String, Double> rates = new HashMap<>();
	static final Map<Integer, Booking> bookings = new LinkedHashMap<>();
	static int nextUniqueID = 1001, nextJobID = 1;
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path data = ProcessHandle.current().info().arguments()
			.flatMap(a -> Arrays.stream(a).filter(s -> s.endsWith("BookingService.java")).findFirst())
			.map(s -> Path.of(s).resolveSibling("thanet.txt")).filter(Files::exists)
			.orElse(Path.of("stubs/service/thanet.txt"));
		load(data);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", BookingService::handle);
		server.start();
		say("BookingService stand-in listening on port " + port + " (data " + data + ": " + places.size() + " places)");
	}

	// Data file: one record a line, fields separated by "|", "#" comments and blank lines skipped:
	//   company|<companyID>|<companyPass>
	//   account|<mobileNumber>|<accountNo>        (one line per customer account)
	//   place|<name>|<lat>|<lon>
	//   rate|<currency>|<units per 1 GBP>
	static void load(Path file) throws IOException {
		int n = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			n++;
			line = line.strip();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].strip();
			try {
				switch (f[0]) {
					case "company" -> { companyID = f[1]; companyPass = f[2]; }
					case "account" -> customerAccounts.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f[2]);
					case "place" -> places.add(new Place(f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]),
						Pattern.compile("(?<!\\p{L})" + Pattern.quote(f[1]) + "(?!\\p{L})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)));
					case "rate" -> rates.put(f[1].toUpperCase(Locale.ROOT), Double.parseDouble(f[2]));
					default -> throw new IllegalArgumentException("unknown record " + f[0]);
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(file + " line " + n + ": " + line + " (" + e + ")");
			}
		}
	}

	static void say(String line) {
		System.out.println(line);
		System.out.flush();
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			if (ex.getRequestURI().getPath().endsWith("/operator")) {
				operator(ex);
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain; charset=utf-8", "POST a SOAP request, or GET /operator\n");
				return;
			}
			Element method;
			try {
				method = methodElement(ex.getRequestBody());
			} catch (Exception e) {
				fault(ex, "soap:Client", "Unreadable request: " + e.getMessage());
				return;
			}
			Map<String, Element> p = new HashMap<>();
			for (Element c : children(method))
				p.put(c.getLocalName(), c);
			String name = method.getLocalName(), result = call(name, p);
			if (result == null)
				fault(ex, "soap:Client", "Unknown method " + name);
			else
				send(ex, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"" + NS + "\">"
					+ xml(name + "Result", result) + "</" + name + "Response>"));
		} catch (Exception e) {
			e.printStackTrace();
			fault(ex, "soap:Server", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	static Element methodElement(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = f.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler()); // report by exception only, nothing on stderr
		Node body = builder.parse(in).getElementsByTagNameNS("*", "Body").item(0);
		if (body == null || children((Element) body).isEmpty())
			throw new IllegalArgumentException("no method in soap:Body");
		return children((Element) body).get(0);
	}

	static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				list.add((Element) c);
		return list;
	}

	static String v(Map<String, Element> p, String key) {
		Element e = p.get(key);
		return e == null ? "" : e.getTextContent().strip();
	}

	// The Result's content as XML, or null for an unknown method.
	static String call(String method, Map<String, Element> p) {
		String mob = v(p, "mobileNumber");
		Account a = accounts.get(mob);
		boolean company = companyID.equals(v(p, "companyID")) && companyPass.equals(v(p, "companyPass"));
		int creds = !company ? -1 : a != null && a.verified && !a.password.isEmpty() && a.password.equals(v(p, "password")) ? 0 : -2;
		switch (method) {
			// userAccounts
			case "checkLoginDetails": {
				String r = !company ? "-1" : a == null ? "3" : !a.verified ? "2"
					: !a.password.isEmpty() && a.password.equals(v(p, "password")) ? "1" : "0";
				return text("Result", r) + text("Name", company && a != null ? a.name : "");
			}
			case "doesAccountExist": {
				if (!company)
					return "-1";
				if (a != null && a.verified)
					return "1";
				boolean fresh = a == null;
				if (fresh)
					accounts.put(mob, a = new Account());
				sendCode(mob, a);
				return fresh ? "0" : "2";
			}
			case "checkVerificationCode":
				if (!company)
					return "-1";
				if (a == null)
					return "2";
				if (a.code == null || !a.code.equals(v(p, "verificationCode")))
					return "0";
				a.code = null; a.verified = true; a.name = v(p, "name"); a.password = v(p, "password");
				return "1";
			case "resetPassword":
				if (!company)
					return "-1";
				if (a == null)
					return "1";
				a.verified = false;
				sendCode(mob, a);
				return "0";
			case "updateDetails":
				if (!company || a == null || !a.verified || a.password.isEmpty() || !a.password.equals(v(p, "currentPassword")))
					return "0";
				a.name = v(p, "name"); a.password = v(p, "newPassword");
				return "1";
			case "isUserAccountCustomer": {
				List<String> nos = !company ? List.of("-1") : customerAccounts.getOrDefault(mob, List.of());
				StringBuilder s = new StringBuilder();
				for (String no : nos.isEmpty() ? List.of("0") : nos)
					s.append(text("string", no));
				return s.toString();
			}
			// placeBooking
			case "addBookingInfo": {
				if (creds != 0)
					return "" + creds;
				Booking b = new Booking();
				b.uniqueID = nextUniqueID++; b.mobile = mob; b.name = v(p, "name");
				b.pickup = v(p, "pickupAddress"); b.dest = v(p, "destAddress"); b.dateTime = v(p, "dateTimeJobFor");
				b.isASAP = "1".equals(v(p, "isASAP")) ? "1" : "0"; b.passengers = v(p, "passengers");
				b.luggage = v(p, "luggage"); b.accountNo = v(p, "accountNo");
				if (p.get("viaList") != null)
					for (Element o : children(p.get("viaList")))
						for (Element via : children(o))
							if (via.getLocalName().equalsIgnoreCase("viaAddress") && !via.getTextContent().isBlank())
								b.vias.add(via.getTextContent().strip());
				bookings.put(b.uniqueID, b);
				return "" + b.uniqueID;
			}
			case "getPriceAndWaitForUniqueID":
				return quote(creds, booking(p, mob));
			case "placeBookingForUniqueID": {
				Booking b = booking(p, mob);
				if (creds != 0)
					return "" + creds;
				if (b == null || b.jobID != null)
					return "-3";
				b.jobID = nextJobID++; b.status = "AWAIT";
				say("Job " + b.jobID + " placed for " + mob + ": " + b.pickup + " -> " + b.dest + " (uniqueID " + b.uniqueID + ")");
				return "0";
			}
			case "checkBookingPlacedForUniqueID": {
				Booking b = booking(p, mob);
				return creds != 0 ? "" + creds : b != null && b.jobID != null ? "0" : "-3";
			}
			case "getAddressListforLatLon": {
				if (!company)
					return "-1";
				double lat, lon;
				try {
					lat = Double.parseDouble(v(p, "latIn")); lon = Double.parseDouble(v(p, "lonIn"));
				} catch (NumberFormatException e) {
					return "";
				}
				StringBuilder s = new StringBuilder();
				places.stream().sorted(Comparator.comparingDouble(pl -> miles(lat, lon, pl.lat, pl.lon))).limit(5)
					.forEach(pl -> s.append(text("string", pl.name)));
				return s.toString();
			}
			case "CurrencyConvert": {
				Double from = rates.get(v(p, "from").toUpperCase(Locale.ROOT)), to = rates.get(v(p, "to").toUpperCase(Locale.ROOT));
				double amount;
				try {
					amount = Double.parseDouble(v(p, "amount"));
				} catch (NumberFormatException e) {
					return "-1";
				}
				if (from == null || to == null || !Double.isFinite(amount))
					return "-1";
				return String.format(Locale.ROOT, "%.2f", amount / from * to);
			}
			// manageBookings
			case "showExistingBookings": {
				if (creds != 0)
					return "";
				StringBuilder s = new StringBuilder();
				bookings.values().stream().filter(b -> b.jobID != null && b.mobile.equals(mob))
					.sorted(Comparator.comparingInt((Booking b) -> b.jobID).reversed())
					.forEach(b -> s.append(xml("booking", jobXml(b))));
				return s.toString();
			}
			case "showExistingBookingByJobID": {
				Booking j = job(p, mob);
				return creds != 0 || j == null ? "" : xml("bookingResult", jobXml(j));
			}
			case "cancelBooking": {
				Booking j = job(p, mob);
				if (creds != 0)
					return "" + creds;
				if (j == null || !"AWAIT".equals(j.status))
					return "-3";
				j.status = "CANCEL";
				return "0";
			}
			case "addFastTrack": {
				Booking j = job(p, mob);
				if (creds != 0)
					return "" + creds;
				if (j == null || !"AWAIT".equals(j.status) || j.fastTrack)
					return "-3";
				j.fastTrack = true;
				return "0";
			}
			case "driverMapLocationShown": {
				Booking j = job(p, mob);
				if (creds != 0)
					return "" + creds;
				if (j == null)
					return "-3";
				say("Driver map shown for job " + j.jobID + " to " + mob + ", minsAway " + v(p, "minsAway"));
				return "0";
			}
			default:
				return null;
		}
	}

	static void sendCode(String mob, Account a) {
		int digits = 4 + random.nextInt(3), low = (int) Math.pow(10, digits - 1);
		a.code = String.valueOf(low + random.nextInt(9 * low));
		say("SMS to " + mob + ": code " + a.code);
	}

	// A booking of this number by uniqueID (placed or not), else null.
	static Booking booking(Map<String, Element> p, String mob) {
		try {
			Booking b = bookings.get(Integer.parseInt(v(p, "uniqueID")));
			return b != null && b.mobile.equals(mob) ? b : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// A placed booking (job) of this number by jobID, else null.
	static Booking job(Map<String, Element> p, String mob) {
		Booking j = jobByID(v(p, "jobID"));
		return j != null && j.mobile.equals(mob) ? j : null;
	}

	static Booking jobByID(String id) {
		for (Booking b : bookings.values())
			if (b.jobID != null && String.valueOf(b.jobID).equals(id))
				return b;
		return null;
	}

	static String quote(int creds, Booking b) {
		if (creds != 0 || b == null)
			return quoteXml(creds != 0 ? "" + creds : "-3", "", "", "");
		List<Place> route = new ArrayList<>();
		for (String address : concat(b.pickup, b.vias, b.dest)) {
			Place pl = place(address);
			if (pl == null)
				return quoteXml("-5", "", "", "");
			route.add(pl);
		}
		double dist = 0;
		for (int i = 1; i < route.size(); i++)
			dist += miles(route.get(i - 1).lat, route.get(i - 1).lon, route.get(i).lat, route.get(i).lon) * ROAD_FACTOR;
		double price = Math.ceil((FLAG_FALL + PER_MILE * dist) * 10 - 1e-9) / 10;
		long wait = BASE_WAIT + WAIT_PER_JOB * bookings.values().stream().filter(x -> "AWAIT".equals(x.status)).count();
		if (b.isASAP.equals("0"))
			try {
				wait = Math.max(wait, Duration.between(LocalDateTime.now(), LocalDateTime.parse(b.dateTime, WHEN)).toMinutes());
			} catch (RuntimeException e) {
				// an unreadable time keeps the ASAP wait
			}
		return quoteXml("" + wait, String.format(Locale.ROOT, "%.2f", price), "" + Math.max(1, minutes(dist)),
			String.format(Locale.ROOT, "%.1f", dist));
	}

	static String quoteXml(String wait, String price, String time, String dist) {
		return text("waitTime", wait) + text("jobDisplayPrice", price) + text("jnryDisplayTime", time) + text("jnryDisplayDist", dist);
	}

	static List<String> concat(String first, List<String> middle, String last) {
		List<String> all = new ArrayList<>(List.of(first));
		all.addAll(middle);
		all.add(last);
		return all;
	}

	static String jobXml(Booking b) {
		Place pu = place(b.pickup);
		StringBuilder via = new StringBuilder();
		for (String address : b.vias)
			via.append(xml("viaObject", text("viaAddress", address) + latLon("viaLatLon", place(address))));
		String minsAway = "", milesAway = "";
		boolean driver = b.driverLat != null;
		if (driver && pu != null) {
			double m = miles(b.driverLat, b.driverLon, pu.lat, pu.lon) * ROAD_FACTOR;
			minsAway = "" + minutes(m);
			milesAway = String.format(Locale.ROOT, "%.1f", m);
		}
		return text("pickupAddress", b.pickup) + text("destAddress", b.dest)
			+ latLon("pickupLatLon", pu) + latLon("destLatLon", place(b.dest)) + xml("viaList", via.toString())
			+ text("name", b.name) + text("notes", "") + text("dateTimeJobFor", b.dateTime) + text("accountNo", b.accountNo)
			+ text("jobStatus", b.status)
			+ xml("driverLatLon", text("lat", driver ? num(b.driverLat) : "") + text("lon", driver ? num(b.driverLon) : ""))
			+ text("displayMinutesAway", minsAway) + text("displayMilesAway", milesAway)
			+ text("isASAP", b.isASAP) + text("isFastTrack", b.fastTrack ? "1" : "0") + text("jobID", "" + b.jobID);
	}

	static String latLon(String name, Place pl) {
		return xml(name, text("lat", pl == null ? "" : num(pl.lat)) + text("lon", pl == null ? "" : num(pl.lon)));
	}

	// The place whose name occurs in the address as a whole word, the longest such name winning
	// ("Ramsgate harbour" over "Ramsgate"), else null.
	static Place place(String address) {
		Place best = null;
		for (Place pl : places)
			if (pl.pattern.matcher(address).find() && (best == null || pl.name.length() > best.name.length()))
				best = pl;
		return best;
	}

	static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_MILES * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static long minutes(double miles) {
		return (long) Math.ceil(miles / AVG_MPH * 60 - 1e-9);
	}

	static String num(double d) {
		return BigDecimal.valueOf(d).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static void operator(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).strip());
			}
		Booking j = jobByID(q.getOrDefault("jobID", ""));
		String status = q.getOrDefault("status", "").toUpperCase(Locale.ROOT);
		if (j == null) {
			send(ex, 404, "text/plain; charset=utf-8", "Unknown job");
			return;
		}
		if (!STATUSES.contains(status)) {
			send(ex, 400, "text/plain; charset=utf-8", "status must be one of " + STATUSES);
			return;
		}
		Double lat = null, lon = null;
		if (q.containsKey("lat") || q.containsKey("lon"))
			try {
				lat = Double.valueOf(q.get("lat")); lon = Double.valueOf(q.get("lon"));
			} catch (RuntimeException e) {
				send(ex, 400, "text/plain; charset=utf-8", "lat and lon must both be numbers");
				return;
			}
		j.status = status;
		if (lat != null) {
			j.driverLat = lat; j.driverLon = lon;
		}
		say("Operator: job " + j.jobID + " status " + status + (lat != null ? " driver at " + num(lat) + "," + num(lon) : ""));
		send(ex, 200, "text/plain; charset=utf-8", "OK");
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	static void fault(HttpExchange ex, String code, String message) throws IOException {
		send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
			+ escape(message) + "</faultstring></soap:Fault>"));
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}

	// An element holding already-built XML; an empty one is written <name/>.
	static String xml(String name, String content) {
		return content.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + content + "</" + name + ">";
	}

	static String text(String name, String value) {
		return xml(name, escape(value == null ? "" : value));
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
