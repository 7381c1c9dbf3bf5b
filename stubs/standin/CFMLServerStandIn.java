package standin;

import coldfusion.wddx.WddxSerializer;

import com.adobe.rds.core.services.DefaultService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stands in for the CFML application server that the RDS client and the server management talk
 * to, which can't be had here. A plain program on the JDK's HTTP server, on the loopback address:
 * <ul>
 * <li>GET .../CFIDE/administrator/index.cfm: the status page.</li>
 * <li>POST .../CFIDE/main/ide.cfm?ACTION=...: the RDS commands. IDE_DEFAULT answers whether the
 * login is right; DBFUNCS answers from the JDBC metadata and queries of its datasources; ADMINAPI
 * answers as WDDX with the mappings (the folders under home/mappings), the custom tag path
 * (home/customtags) and the log folder (home/logs).</li>
 * </ul>
 * The password is checked in the encoding of the project's own RDS client (DefaultService).
 * Start: java standin.CFMLServerStandIn port user password home name=jdbc-url...
 */
public class CFMLServerStandIn
{
	private final HttpServer http;
	private final String user;
	private final String password;
	private final File home;
	private final Map<String, String> datasources;

	/**
	 * @param port the port, 0 for a free one
	 * @param datasources the datasource names and their JDBC URLs
	 */
	public CFMLServerStandIn(int port, String user, String password, File home, Map<String, String> datasources) throws IOException
	{
		this.user = user;
		this.password = password;
		this.home = home;
		this.datasources = datasources;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		Map<String, String> datasources = new LinkedHashMap<String, String>();
		for (int i = 4; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			datasources.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		CFMLServerStandIn server = new CFMLServerStandIn(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]), datasources);
		System.out.println("Listening on " + server.http.getAddress());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] reply;
		int status = 200;
		if (path.endsWith("/CFIDE/administrator/index.cfm")) {
			// The status page is fixed text with no login form, unlike the real server's
			// administrator page, which asks for the admin password before it shows anything.
			reply = "<html><body>CFML server stand-in: running</body></html>".getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/CFIDE/main/ide.cfm") && exchange.getRequestMethod().equals("POST")) {
			String action = null;
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				if (pair.startsWith("ACTION=")) {
					action = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
				}
			}
			reply = rds(action, exchange.getRequestBody().readAllBytes());
		} else {
			status = 404;
			reply = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** Answers one RDS command: "n:" and n items "length:bytes", or "-1:message" on an error. */
	private byte[] rds(String action, byte[] body)
	{
		try {
			List<String> args = parseArguments(body);
			if (args.size() < 2) {
				throw new IllegalArgumentException("The request holds no user and password");
			}
			boolean authenticated = args.get(args.size() - 2).equals(user)
					&& args.get(args.size() - 1).equals(new DefaultService().EncodePassword(password));
			args = args.subList(0, args.size() - 2);
			if ("IDE_DEFAULT".equals(action)) {
				// The identity reply is fixed text plus this JVM's operating system name and Java
				// version rather than the real server's product details, and its last item is "1"
				// or "0" for the login check, sent even when the login is wrong.
				return items(List.of("CFML server stand-in", System.getProperty("os.name"), System.getProperty("java.version"), authenticated ? "1" : "0"));
			}
			if (!authenticated) {
				throw new IllegalArgumentException("Unable to authenticate on RDS server using current security information.");
			}
			if ("DBFUNCS".equals(action)) {
				return items(database(args));
			}
			if ("ADMINAPI".equals(action)) {
				return items(List.of(adminAPI(args)));
			}
			// Only IDE_DEFAULT, DBFUNCS and ADMINAPI are answered. Other RDS commands that the
			// real server also serves, such as its file and directory commands, end here and come
			// back as "-1:" error replies.
			throw new IllegalArgumentException("Unsupported RDS action " + action);
		}
		catch (Exception e) {
			return ("-1:" + e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
	}

	/** Reads "n:" and then the items "STR:length:value", the length counted in bytes. */
	private static List<String> parseArguments(byte[] body)
	{
		List<String> args = new ArrayList<String>();
		int colon = indexOf(body, 0);
		int count = Integer.parseInt(new String(body, 0, colon, StandardCharsets.UTF_8));
		int pos = colon + 1;
		for (int i = 0; i < count; i++) {
			int lengthStart = indexOf(body, pos) + 1;
			int lengthEnd = indexOf(body, lengthStart);
			int length = Integer.parseInt(new String(body, lengthStart, lengthEnd - lengthStart, StandardCharsets.UTF_8));
			args.add(new String(body, lengthEnd + 1, length, StandardCharsets.UTF_8));
			pos = lengthEnd + 1 + length;
		}
		return args;
	}

	private static int indexOf(byte[] body, int from)
	{
		for (int i = from; i < body.length; i++) {
			if (body[i] == ':') {
				return i;
			}
		}
		throw new IllegalArgumentException("Malformed RDS request");
	}

	private static byte[] items(List<String> items)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes((items.size() + ":").getBytes(StandardCharsets.UTF_8));
		for (String item : items) {
			byte[] bytes = item.getBytes(StandardCharsets.UTF_8);
			out.writeBytes((bytes.length + ":").getBytes(StandardCharsets.UTF_8));
			out.writeBytes(bytes);
		}
		return out.toByteArray();
	}

	/**
	 * DBFUNCS: the arguments are "datasource;;;" (or "X"), the command, and the table or the SQL.
	 * Every row is one item of double-quoted fields.
	 */
	private List<String> database(List<String> args) throws SQLException
	{
		String command = args.get(1);
		List<String> rows = new ArrayList<String>();
		if (command.equals("DSNINFO")) {
			for (Map.Entry<String, String> ds : datasources.entrySet()) {
				try (Connection c = DriverManager.getConnection(ds.getValue())) {
					rows.add(row(ds.getKey(), c.getMetaData().getDatabaseProductName()));
				}
			}
			return rows;
		}
		String name = args.get(0).split(";")[0];
		String url = datasources.get(name);
		if (url == null) {
			throw new IllegalArgumentException("Datasource " + name + " could not be found.");
		}
		try (Connection c = DriverManager.getConnection(url)) {
			DatabaseMetaData md = c.getMetaData();
			String table = md.storesUpperCaseIdentifiers() ? args.get(2).toUpperCase() : args.get(2);
			switch (command) {
			case "TABLEINFO":
				try (ResultSet rs = md.getTables(null, null, "%", null)) {
					while (rs.next()) {
						String schema = rs.getString(2);
						rows.add(row(rs.getString(1), schema, rs.getString(3),
								"INFORMATION_SCHEMA".equalsIgnoreCase(schema) ? "SYSTEM TABLE" : rs.getString(4)));
					}
				}
				return rows;
			case "COLUMNINFO":
				try (ResultSet rs = md.getColumns(null, null, table, "%")) {
					while (rs.next()) {
						String[] f = new String[11];
						for (int i = 0; i < 11; i++) {
							f[i] = rs.getString(i + 1);
						}
						for (int i : new int[] { 4, 6, 10 }) {
							f[i] = f[i] == null ? "0" : f[i];
						}
						rows.add(row(f));
					}
				}
				return rows;
			case "PRIMARYKEYS":
				return rows(md.getPrimaryKeys(null, null, table));
			case "IMPORTEDKEYS":
				return rows(md.getImportedKeys(null, null, table));
			case "EXPORTEDKEYS":
				return rows(md.getExportedKeys(null, null, table));
			case "SQLSTMNT":
				try (Statement st = c.createStatement()) {
					if (!st.execute(args.get(2))) {
						rows.add(row("UPDATE_COUNT"));
						rows.add(row(String.valueOf(st.getUpdateCount())));
						return rows;
					}
					try (ResultSet rs = st.getResultSet()) {
						int n = rs.getMetaData().getColumnCount();
						String[] header = new String[n];
						for (int i = 0; i < n; i++) {
							header[i] = rs.getMetaData().getColumnLabel(i + 1);
						}
						rows.add(row(header));
						rows.addAll(rows(rs));
					}
				}
				return rows;
			default:
				throw new IllegalArgumentException("Unsupported DBFUNCS command " + command);
			}
		}
	}

	private static List<String> rows(ResultSet rs) throws SQLException
	{
		List<String> rows = new ArrayList<String>();
		try (rs) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] f = new String[n];
				for (int i = 0; i < n; i++) {
					f[i] = rs.getString(i + 1);
				}
				rows.add(row(f));
			}
		}
		return rows;
	}

	private static String row(String... fields)
	{
		StringBuilder b = new StringBuilder();
		for (String f : fields) {
			b.append(b.length() == 0 ? "" : ",").append('"').append(f == null ? "" : f).append('"');
		}
		return b.toString();
	}

	/**
	 * ADMINAPI: the arguments are the component, the method, its arguments and the admin password.
	 * @return the answer as a WDDX packet
	 */
	private String adminAPI(List<String> args) throws Exception
	{
		if (!args.get(3).equals(password)) {
			throw new IllegalArgumentException("The admin password is not correct.");
		}
		String method = args.get(0) + "." + args.get(1);
		Object result;
		if (method.equals("cfide.adminapi.extensions.getMappings")) {
			Hashtable<String, String> mappings = new Hashtable<String, String>();
			File[] dirs = new File(home, "mappings").listFiles(File::isDirectory);
			for (File dir : dirs == null ? new File[0] : dirs) {
				mappings.put("/" + dir.getName(), dir.getAbsolutePath());
			}
			result = mappings;
		} else if (method.equals("cfide.adminapi.extensions.getCustomTagPaths")) {
			result = new Vector<String>(List.of(new File(home, "customtags").getAbsolutePath()));
		} else if (method.equals("cfide.adminapi.debugging.getLogProperty") && args.get(2).equals("propertyName:LogDirectory")) {
			result = new File(home, "logs").getAbsolutePath();
		} else {
			// Only three administrator API calls are answered, and the log property only for
			// LogDirectory. The real server's administrator API has many more components and
			// methods, including ones that change settings, and every such call gives an error
			// reply here.
			throw new IllegalArgumentException("Unsupported admin API call " + method + "(" + args.get(2) + ")");
		}
		StringWriter w = new StringWriter();
		new WddxSerializer().serialize(result, w);
		return w.toString();
	}
}
