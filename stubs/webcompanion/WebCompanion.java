package webcompanion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 *	A STAND-IN for FileMaker Pro Web Companion, which is not available here.
 *	A plain HTTP server on 127.0.0.1 that answers the library's FMPro requests
 *	from the databases of a data folder, in the Web Companion's -raw format.
 *	Changes live in memory only; no mail is sent and no script is run.
 *
 *	Start: java stubs/webcompanion/WebCompanion.java PORT DATA_FOLDER [CHARSET]
 *	(PORT 0 takes a free port; CHARSET is iso-8859-1 by default, or x-sjis.)
 *
 *	Every file of the data folder whose name ends in ".fp5" is a database of
 *	that name, read in CHARSET, one entry a line, the parts separated by tabs:
 *		password	PASSWORD
 *		layout	NAME
 *		script	NAME
 *		list	NAME	VALUE	VALUE...			(a value list)
 *		field	NAME	TYPE	REPETITIONS	REQUIRED	STYLE	[LIST]
 *			TYPE is c n d t x, REQUIRED t or f, STYLE e p m c r t
 *		record	ID	VALUE	VALUE...			(one value a field, repetitions
 *			separated by |; a container's value is the key of its image file)
 *	Lines starting with # and blank lines are skipped. Any other file of the
 *	folder is an image that -img serves by its name.
 */
@SuppressWarnings("unchecked")
public class WebCompanion {
	private static final String SEP = "\u000B";

	private File dir;
	private String charSet;
	private Hashtable dbs = new Hashtable();
	private Vector dbNames = new Vector();
	private Random random = new Random();

	static class Field {
		String name, type, style, list;
		int reps;
		boolean required;
	}

	static class Db {
		String password;
		Vector layouts = new Vector(), scripts = new Vector(), fields = new Vector(), records = new Vector();
		Hashtable lists = new Hashtable();
		int nextID = 1;

		int index(String name) {
			for (int i = 0; i < fields.size(); i++) {
				if (field(i).name.equalsIgnoreCase(name)) return i;
			}
			return -1;
		}

		Field field(int i) {
			return (Field) fields.elementAt(i);
		}

		String[][] find(String id) {
			for (int i = 0; i < records.size(); i++) {
				if (((String[][]) records.elementAt(i))[0][0].equals(id)) return (String[][]) records.elementAt(i);
			}
			return null;
		}
	}

	/** An error of the Web Companion, answered as its code alone. */
	static class FMError extends Exception {
		int code;

		FMError(int code) {
			this.code = code;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : "iso-8859-1");
		System.out.println("Web Companion stand-in on http://127.0.0.1:" + port + "/");
	}

	/**
	 *	Starts a stand-in on 127.0.0.1 with the databases of the folder and
	 *	returns its port.
	 */
	public static int start(int port, File dir, String charSet) throws IOException {
		WebCompanion wc = new WebCompanion();
		wc.dir = dir;
		wc.charSet = charSet;
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().endsWith(".fp5")) wc.load(files[i]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/FMPro", wc::handle);
		server.start();
		return server.getAddress().getPort();
	}

	private void load(File file) throws IOException {
		Db db = new Db();
		String[] lines = new String(Files.readAllBytes(file.toPath()), charSet).split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() == 0 || lines[i].startsWith("#")) continue;
			String[] p = lines[i].split("\t", -1);
			if (p[0].equals("password")) db.password = p[1];
			else if (p[0].equals("layout")) db.layouts.addElement(p[1]);
			else if (p[0].equals("script")) db.scripts.addElement(p[1]);
			else if (p[0].equals("list")) {
				Vector values = new Vector();
				for (int j = 2; j < p.length; j++) values.addElement(p[j]);
				db.lists.put(p[1], values);
			} else if (p[0].equals("field")) {
				Field f = new Field();
				f.name = p[1];
				f.type = p[2];
				f.reps = Integer.parseInt(p[3]);
				f.required = p[4].equals("t");
				f.style = p[5];
				f.list = p.length > 6 ? p[6] : null;
				db.fields.addElement(f);
			} else if (p[0].equals("record")) {
				String[][] rec = newRecord(db, p[1]);
				for (int j = 0; j < db.fields.size() && j + 2 < p.length; j++) {
					String[] reps = p[j + 2].split("\\|", -1);
					System.arraycopy(reps, 0, rec[j + 1], 0, Math.min(reps.length, rec[j + 1].length));
				}
				db.records.addElement(rec);
			}
		}
		dbs.put(file.getName(), db);
		dbNames.addElement(file.getName());
	}

	/** A record: the id in [0][0], then each field's repetitions, all empty. */
	private static String[][] newRecord(Db db, String id) {
		String[][] rec = new String[db.fields.size() + 1][];
		rec[0] = new String[] { id };
		for (int i = 0; i < db.fields.size(); i++) {
			rec[i + 1] = new String[db.field(i).reps];
			java.util.Arrays.fill(rec[i + 1], "");
		}
		db.nextID = Math.max(db.nextID, Integer.parseInt(id) + 1);
		return rec;
	}

	private void handle(HttpExchange ex) throws IOException {
		String type = "text/plain; charset=" + charSet;
		byte[] body;
		try {
			// Parameters in the order of the URL, each {name, value}
			Vector params = new Vector();
			String query = ex.getRequestURI().getRawQuery();
			String[] parts = query == null ? new String[0] : query.split("&");
			for (int i = 0; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				String name = decode(eq < 0 ? parts[i] : parts[i].substring(0, eq));
				params.addElement(new String[] { name, eq < 0 ? "" : decode(parts[i].substring(eq + 1)) });
			}
			String action = params.isEmpty() ? "" : ((String[]) params.lastElement())[0];
			String password = null;
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth != null && auth.startsWith("Basic ")) {
				String userPass = new String(Base64.getDecoder().decode(auth.substring(6)), charSet);
				password = userPass.substring(userPass.indexOf(':') + 1);
			}
			if (action.equals("-dbnames")) {
				Vector visible = new Vector();
				for (int i = 0; i < dbNames.size(); i++) {
					Db db = (Db) dbs.get(dbNames.elementAt(i));
					if (db.password == null || db.password.equals(password)) visible.addElement(dbNames.elementAt(i));
				}
				body = names(visible).getBytes(charSet);
			} else if (action.equals("-img")) {
				File file = new File(dir, new File(String.valueOf(param(params, "key"))).getName());
				if (!file.isFile() || file.getName().endsWith(".fp5")) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				type = URLConnection.guessContentTypeFromName(file.getName());
				body = Files.readAllBytes(file.toPath());
			} else {
				body = answer(params, action, password).getBytes(charSet);
			}
		} catch (FMError e) {
			body = String.valueOf(e.code).getBytes(charSet);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Decodes the %XX bytes (+ is a space) of a query part, then the bytes in the charset. */
	private String decode(String s) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '%') {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.write(s.charAt(i) == '+' ? ' ' : s.charAt(i));
			}
		}
		return bytes.toString(charSet);
	}

	private static String param(Vector params, String name) {
		for (int i = 0; i < params.size(); i++) {
			String[] p = (String[]) params.elementAt(i);
			if (p[0].equals(name)) return p[1];
		}
		return null;
	}

	private String answer(Vector params, String action, String password) throws FMError {
		Db db = (Db) dbs.get(String.valueOf(param(params, "-db")));
		if (db == null) throw new FMError(100);
		if (db.password != null && !db.password.equals(password)) throw new FMError(972);
		String lay = param(params, "-lay");
		if (lay != null && !db.layouts.contains(lay)) throw new FMError(105);
		if (action.equals("-layoutnames")) return names(db.layouts);
		if (action.equals("-scriptnames")) return names(db.scripts);

		// Find criteria or new values {field index, op, value}, sort keys {field index, order}
		Vector pairs = new Vector(), sorts = new Vector();
		String op = "bw", mail = "";
		int skip = 0, max = Integer.MAX_VALUE;
		for (int i = 0; i < params.size() - 1; i++) {
			String[] p = (String[]) params.elementAt(i);
			if (p[0].equals("-op")) op = p[1];
			else if (p[0].equals("-skip")) skip = Integer.parseInt(p[1]);
			else if (p[0].equals("-max")) max = p[1].equals("all") ? Integer.MAX_VALUE : Integer.parseInt(p[1]);
			else if (p[0].equals("-sortfield")) sorts.addElement(new Object[] { field(db, p[1]), "ascend" });
			else if (p[0].equals("-sortorder") && !sorts.isEmpty()) ((Object[]) sorts.lastElement())[1] = p[1];
			else if (p[0].startsWith("-script") && !db.scripts.contains(p[1])) throw new FMError(104);
			else if (p[0].startsWith("-mail")) mail += " " + p[0].substring(5) + "=" + p[1];
			else if (!p[0].startsWith("-")) {
				pairs.addElement(new Object[] { field(db, p[0]), op, p[1] });
				op = "bw";
			}
		}

		Vector found = new Vector();
		if (action.equals("-find")) {
			boolean or = "or".equals(param(params, "-lop"));
			for (int r = 0; r < db.records.size(); r++) {
				String[][] rec = (String[][]) db.records.elementAt(r);
				boolean all = true, any = pairs.isEmpty();
				for (int i = 0; i < pairs.size(); i++) {
					Object[] c = (Object[]) pairs.elementAt(i);
					int f = ((Integer) c[0]).intValue();
					boolean m = matches(db.field(f), rec[f + 1], (String) c[1], (String) c[2]);
					all &= m;
					any |= m;
				}
				if (or ? any : all) found.addElement(rec);
			}
		} else if (action.equals("-findall")) {
			found.addAll(db.records);
		} else if (action.equals("-findany")) {
			if (!db.records.isEmpty()) found.addElement(db.records.elementAt(random.nextInt(db.records.size())));
		} else if (action.equals("-new") || action.equals("-edit")) {
			String[][] rec = action.equals("-new") ? newRecord(db, String.valueOf(db.nextID)) : record(db, params);
			String[][] values = new String[rec.length][];
			for (int i = 0; i < rec.length; i++) values[i] = (String[]) rec[i].clone();
			Hashtable given = new Hashtable();
			for (int i = 0; i < pairs.size(); i++) {
				Object[] c = (Object[]) pairs.elementAt(i);
				Integer f = (Integer) c[0];
				int rep = given.containsKey(f) ? ((Integer) given.get(f)).intValue() : 0;
				if (rep < values[f.intValue() + 1].length) values[f.intValue() + 1][rep] = (String) c[2];
				given.put(f, Integer.valueOf(rep + 1));
			}
			for (int i = 0; i < db.fields.size(); i++) {
				if (db.field(i).required && values[i + 1][0].length() == 0) throw new FMError(509);
			}
			System.arraycopy(values, 0, rec, 0, rec.length);
			if (!db.records.contains(rec)) db.records.addElement(rec);
			found.addElement(rec);
		} else if (action.equals("-dup")) {
			String[][] rec = record(db, params), copy = newRecord(db, String.valueOf(db.nextID));
			for (int i = 1; i < rec.length; i++) copy[i] = (String[]) rec[i].clone();
			db.records.addElement(copy);
			found.addElement(copy);
		} else if (action.equals("-delete")) {
			db.records.removeElement(record(db, params));
		} else if (!action.equals("-view")) {
			throw new FMError(4);
		}
		if (action.startsWith("-find") && found.isEmpty()) throw new FMError(401);
		if (mail.length() > 0) System.out.println("Web Companion stand-in, mail not sent:" + mail);

		sort(db, found, sorts);
		int numFound = found.size();
		Vector returned = new Vector();
		for (int i = skip; i < found.size() && returned.size() < max; i++) returned.addElement(found.elementAt(i));
		return records(db, returned, numFound);
	}

	/** The index of the named field; an unknown field is error 102. */
	private static Integer field(Db db, String name) throws FMError {
		int f = db.index(name);
		if (f < 0) throw new FMError(102);
		return Integer.valueOf(f);
	}

	private static String[][] record(Db db, Vector params) throws FMError {
		String[][] rec = db.find(String.valueOf(param(params, "-recid")));
		if (rec == null) throw new FMError(101);
		return rec;
	}

	private static String names(Vector names) {
		StringBuffer sb = new StringBuffer("0");
		for (int i = 0; i < names.size(); i++) sb.append(SEP).append(names.elementAt(i));
		return sb.toString();
	}

	/** Compares two values of the field: numbers as numbers, text without case. */
	private static int compare(Field f, String a, String b) {
		if (f.type.equals("n")) {
			try {
				return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
			} catch (NumberFormatException e) {
				// not two numbers: compared as text
			}
		}
		return a.compareToIgnoreCase(b);
	}

	/** True when any non-empty repetition (or the first) matches. */
	private static boolean matches(Field f, String[] reps, String op, String arg) {
		for (int i = 0; i < reps.length; i++) {
			if (i > 0 && reps[i].length() == 0) continue;
			String v = reps[i].toLowerCase(), a = arg.toLowerCase();
			int c = compare(f, reps[i], arg);
			boolean m;
			if (op.equals("eq")) m = c == 0;
			else if (op.equals("neq")) m = c != 0;
			else if (op.equals("cn")) m = v.indexOf(a) >= 0;
			else if (op.equals("ew")) m = v.endsWith(a);
			else if (op.equals("gt")) m = c > 0;
			else if (op.equals("gte")) m = c >= 0;
			else if (op.equals("lt")) m = c < 0;
			else if (op.equals("lte")) m = c <= 0;
			else m = v.startsWith(a);
			if (m) return true;
		}
		return false;
	}

	/** Sorts by each key in turn: ascend, descend, or custom=LIST (the list's order). */
	private static void sort(Db db, Vector recs, Vector sorts) {
		Collections.sort(recs, (x, y) -> {
			for (int i = 0; i < sorts.size(); i++) {
				Object[] s = (Object[]) sorts.elementAt(i);
				int f = ((Integer) s[0]).intValue();
				String order = (String) s[1], a = ((String[][]) x)[f + 1][0], b = ((String[][]) y)[f + 1][0];
				int c;
				if (order.startsWith("custom")) {
					Vector list = (Vector) db.lists.get(order.startsWith("custom=") ? order.substring(7) : String.valueOf(db.field(f).list));
					list = list == null ? new Vector() : list;
					c = rank(list, a) - rank(list, b);
				} else {
					c = compare(db.field(f), a, b);
				}
				if (c != 0) return order.equals("descend") ? -c : c;
			}
			return 0;
		});
	}

	private static int rank(Vector list, String value) {
		int i = list.indexOf(value);
		return i < 0 ? list.size() : i;
	}

	/** The -raw answer: the field information, then the records. */
	private static String records(Db db, Vector recs, int numFound) {
		StringBuffer sb = new StringBuffer("0").append(SEP).append(db.fields.size());
		StringBuffer reps = new StringBuffer(), nulls = new StringBuffer(), types = new StringBuffer(), styles = new StringBuffer();
		for (int i = 0; i < db.fields.size(); i++) {
			Field f = db.field(i);
			sb.append(SEP).append(f.name);
			reps.append(f.reps > 1 ? "t" + f.reps : "f");
			nulls.append(f.required ? 'f' : 't');
			types.append(f.type);
			styles.append(f.style);
		}
		sb.append(SEP).append(reps).append(SEP).append(nulls).append(SEP).append(types).append(SEP).append(styles);
		for (int i = 0; i < db.fields.size(); i++) {
			Vector list = (Vector) db.lists.get(String.valueOf(db.field(i).list));
			sb.append(SEP).append(list == null ? 0 : list.size());
			for (int j = 0; list != null && j < list.size(); j++) sb.append(SEP).append(list.elementAt(j));
		}
		sb.append(SEP).append(recs.size());
		for (int r = 0; r < recs.size(); r++) sb.append(SEP).append(((String[][]) recs.elementAt(r))[0][0]);
		for (int r = 0; r < recs.size(); r++) {
			String[][] rec = (String[][]) recs.elementAt(r);
			for (int i = 1; i < rec.length; i++) {
				sb.append(SEP);
				for (int j = 0; j < rec[i].length; j++) {
					sb.append(j > 0 ? "\f" : "").append(rec[i][j].length() == 0 ? "\u0007" : rec[i][j]);
				}
			}
		}
		return sb.append(SEP).append(numFound).append(SEP).append(db.records.size()).toString();
	}
}
