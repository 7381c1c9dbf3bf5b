/*
 * Drives the coldfusion.server.* commands through TestServer against a CFMLServerStandIn backed by
 * an in-memory H2 database. It then checks what CFServerManager and RDSServerManager record about
 * each server. start creates a home folder, a database, the CFMLServerStandIn and the server rdscf
 * once, before any test. Each test adds servers under its own names, and stop removes every name
 * the tests leave behind. Completion in rds/query.cfm waits until the workspace puts the file in
 * the RDS project and its diagnostics arrive, then lists the datasource, table and column labels.
 */
package com.adobe.ide.coldfusion.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.coldfusion.ls.TestServer;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.rds.core.RDSServerManager;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.CFMLServerStandIn;

/**
 * The server and database jobs as a client reaches them, against the stand-in CFML server with
 * an H2 database: the coldfusion.server.* commands, and the datasource, table and column proposals
 * of completion in workspace/rds, whose server is the stand-in. The host is this machine: the
 * setting standin.host, the loopback address by default.
 */
class ServerJobsTest {

	/**
	 * The standin.host system property can override the loopback default.
	 */
	private static final String HOST = System.getProperty("standin.host", InetAddress.getLoopbackAddress().getHostAddress());

	/**
	 * The mapping and log folders created under home are the values
	 * addCollectsTheDatasourcesAndTheAdminSettings expects back.
	 */
	private static File home;
	private static CFMLServerStandIn standIn;
	private static Connection db;
	private static TestServer ts;

	/**
	 * The shared fixtures are built once and shared by every test.
	 */
	@BeforeAll
	static void start() throws Exception {
		home = Files.createTempDirectory("cfhome").toFile();
		new File(home, "mappings/shop").mkdirs();
		new File(home, "logs").mkdirs();
		// With DB_CLOSE_DELAY=-1, the in-memory database stays alive after its last connection
		// closes. The cfdemo URL given to CFMLServerStandIn therefore reaches this database and
		// its customers table.
		db = DriverManager.getConnection("jdbc:h2:mem:cfdemo;DB_CLOSE_DELAY=-1");
		db.createStatement().execute("create table customers(id int primary key, name varchar(40) not null)");
		// Port 0 is passed and the actual port is read back with getPort. The map gives two
		// datasource names; only cfdemo has a table.
		standIn = new CFMLServerStandIn(0, "admin", "secret", home,
				Map.of("cfdemo", "jdbc:h2:mem:cfdemo", "cfbookclub", "jdbc:h2:mem:cfbookclub;DB_CLOSE_DELAY=-1"));
		ts = TestServer.get();
		// rdscf is registered for the whole run, not inside any one test.
		add("rdscf", true, "secret", standIn.getPort());
	}

	@AfterAll
	static void stop() throws Exception {
		// Lists every server the tests leave registered: old1 becomes new1 by edit, and gone1 is
		// removed in its own test.
		ts.command("coldfusion.server.remove", Map.of("serverNames", List.of("rdscf", "local1", "wrong1", "new1", "down1")));
		standIn.stop();
		db.close();
	}

	/** Adds a server of the stand-in; a local one finds its naming port open on the stand-in's port. */
	private static void add(String name, boolean local, String password, int port) throws Exception {
		ts.command("coldfusion.server.add", Map.of("servers", List.of(server(name, local, password, port))));
	}

	private static Map<String, Object> server(String name, boolean local, String password, int port) {
		// The same port is used both as web service port and as naming port. The ports go in as
		// strings, isLocal as a boolean.
		return Map.of("serverName", name, "hostName", HOST, "wsPort", String.valueOf(port), "jndiPort", String.valueOf(port),
				"contextRoot", "", "isLocal", local, "rdsUserName", "admin", "rdsPassWord", password);
	}

	private static CFServerInfo info(String name) {
		return CFServerManager.getInstance().getServerInfo(name);
	}

	/**
	 * local1 points at the same CFMLServerStandIn as rdscf, under its own name.
	 */
	@Test
	void addCollectsTheDatasourcesAndTheAdminSettings() throws Exception {
		add("local1", true, "secret", standIn.getPort());
		CFServerInfo info = info("local1");
		assertTrue(info.isServerStarted());
		// The datasources are sorted first, because their order is not fixed.
		assertEquals(List.of("cfbookclub", "cfdemo"), info.getDataSources().stream().sorted().toList());
		assertEquals(Map.of("/shop", new File(home, "mappings/shop").getAbsolutePath()), info.getAdminMapping());
		assertEquals(new File(home, "logs").getAbsolutePath(), info.getLogPath());
	}

	@Test
	void aWrongPasswordIsNotAuthenticated() throws Exception {
		add("wrong1", false, "guess", standIn.getPort());
		// The server counts as started even though it rejects the password; only the datasources
		// and the RDS entry show the failure.
		assertTrue(info("wrong1").isServerStarted());
		assertNull(info("wrong1").getDataSources());
		assertFalse(RDSServerManager.getServerFromDescription("wrong1").getAuthenticated());
	}

	@Test
	void editReplacesTheServerAndItsRDSEntry() throws Exception {
		add("old1", false, "secret", standIn.getPort());
		// Edit takes the old name and a full new server description, and renames the server in
		// both registries.
		ts.command("coldfusion.server.edit", Map.of("oldName", "old1", "newServer", server("new1", false, "secret", standIn.getPort())));
		assertNull(info("old1"));
		assertNotNull(info("new1"));
		assertNull(RDSServerManager.getServerFromDescription("old1"));
		assertNotNull(RDSServerManager.getServerFromDescription("new1"));
	}

	@Test
	void removeUnregistersTheServer() throws Exception {
		add("gone1", false, "secret", standIn.getPort());
		ts.command("coldfusion.server.remove", Map.of("serverNames", List.of("gone1")));
		assertNull(info("gone1"));
		assertNull(RDSServerManager.getServerFromDescription("gone1"));
	}

	@Test
	void refreshOfAServerThatIsDownEndsStopped() throws Exception {
		// A second CFMLServerStandIn with no datasources, so that stopping it leaves rdscf
		// running.
		CFMLServerStandIn other = new CFMLServerStandIn(0, "admin", "secret", home, Map.of());
		add("down1", false, "secret", other.getPort());
		assertTrue(info("down1").isServerStarted());
		// Stopped after the server was added as started, so only the refresh below can see it
		// down.
		other.stop();
		ts.command("coldfusion.server.refresh", Map.of("serverNames", List.of("down1")));
		// The status number is turned into its display string before the comparison.
		assertEquals("Stopped", CFServerInfo.serverStatusIntToString(info("down1").getSrvStatus()));
	}

	@Test
	void completionInQueriesListsTheDatasourcesTablesAndColumns() throws Exception {
		// The four positions in rds/query.cfm ask in turn for datasources, tables, columns and
		// alias-qualified columns. Only the datasource list is sorted, since the table list has
		// just one entry.
		assertEquals(List.of("cfbookclub", "cfdemo"), complete(0, 30).stream().sorted().toList());
		// H2 stores unquoted table names in upper case, so customers is listed as CUSTOMERS.
		assertEquals(List.of("CUSTOMERS"), complete(1, 52));
		List<String> columns = complete(2, 68);
		// containsAll and not equals, so other proposals at the same position do not fail the
		// check; the label carries the column type and, for strings, the length.
		assertTrue(columns.containsAll(List.of("ID (NUMERIC)", "NAME (STRING,40)")), columns.toString());
		// A column qualified by the table's alias, with the SQL on the tag's own line.
		List<String> qualified = complete(3, 72);
		assertTrue(qualified.containsAll(List.of("ID (NUMERIC)", "NAME (STRING,40)")), qualified.toString());
	}

	/** The labels of the completion at a position of rds/query.cfm, opened once the project RDS is loaded. */
	private static List<String> complete(int line, int character) throws Exception {
		String file = "rds/query.cfm";
		Path path = ts.workspace.resolve(file);
		// One deadline of 60 seconds covers both waits. When it passes, the loops end without
		// failing and completion runs anyway.
		long deadline = System.currentTimeMillis() + 60000;
		// The file must first be in the project named RDS, or its query has no server from which
		// to read datasources.
		while (!WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().project(ts.uri(file)).getName().equals("RDS")
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		// The page is read once its diagnostics are out, so that completion doesn't race the open.
		ts.open(file);
		// Waits for a diagnostics report on this file's own path; reports for other files do not
		// count.
		while (ts.diagnostics.stream().noneMatch(d -> Path.of(URI.create(d.getUri())).equals(path)) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		CompletionParams params = new CompletionParams(ts.doc(file), TestServer.pos(line, character),
				new CompletionContext(CompletionTriggerKind.Invoked));
		// getLeft takes the plain list form of the completion result, and only the labels are
		// kept.
		return ts.server.getTextDocumentService().completion(params).get(60, TimeUnit.SECONDS).getLeft().stream()
				.map(item -> item.getLabel()).toList();
	}
}
