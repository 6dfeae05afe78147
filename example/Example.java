/*
 * Runs the library end to end against a Web Companion base URL. It prints the database, layout and
 * script name lists, then one database's field information. It then sends a request built from
 * FIELD=VALUE arguments and prints each returned record field by field, with repetitions joined by
 * |.
 */
import cyvovik.web.FMProProxy;
import cyvovik.web.FMProRequest;
import cyvovik.web.FMProResponse;
import java.net.URL;

/**
 *	An example of the library in use: lists the databases, the layouts and
 *	scripts of one database, prints its fields, then finds its records whose
 *	fields begin with the given values and prints them.
 *
 *	java -cp target/classes example/Example.java BASE_URL DATABASE FIELD=VALUE...
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// The first argument is the base URL, the second the database name, and every later one a
		// find criterion.
		FMProProxy proxy = new FMProProxy(new URL(args[0]));
		String db = args[1];
		System.out.println("Databases: " + String.join(", ", proxy.getDatabaseNames()));
		System.out.println("Layouts of " + db + ": " + String.join(", ", proxy.getLayoutNames(db)));
		System.out.println("Scripts of " + db + ": " + String.join(", ", proxy.getScriptNames(db)));

		FMProResponse info = proxy.getFieldInfo(db);
		System.out.println("Fields:");
		for (int i = 0; i < info.getNumFields(); i++) {
			System.out.println("  " + info.getFieldName(i) + " (type " + info.getFieldDataType(i) + ")");
		}

		FMProRequest req = new FMProRequest();
		req.setDatabaseName(db);
		// Each argument from the third on must hold '='. The text before the first '=' is the
		// field name, and the rest, which may itself contain '=', is the value.
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			req.addField(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		FMProResponse resp = proxy.processRequest(req);
		System.out.println("Found " + resp.getFoundCount() + " of " + resp.getRecordCount() + " records:");
		// This loops over the returned count, which can be below the found count, since a request
		// carries -max=25 unless it is set.
		for (int r = 0; r < resp.getReturnedCount(); r++) {
			StringBuffer line = new StringBuffer("  record " + resp.getRecordID(r) + ":");
			for (int i = 0; i < resp.getNumFields(); i++) {
				line.append("  " + resp.getFieldName(i) + "=" + String.join("|", resp.getFieldValue(r, i)));
			}
			System.out.println(line);
		}
	}
}
