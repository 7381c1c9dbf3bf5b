/*
 * Starts one language server inside the test JVM and joins an LSP4J client to it over two pairs of
 * piped streams, so tests reach the server as a real client would. The constructor copies the test
 * workspace into a new temporary folder. It initializes the server with the storage path, logging
 * level, profile location and an empty additional setting, sends initialized, and then runs the
 * folder sync command on the workspace root, all once under get. Server callbacks fill the
 * diagnostics, registrations and messages lists, which tests read from their own threads. The
 * helpers build workspace URIs and send opens, commands, and raw requests or notifications.
 */
package com.adobe.coldfusion.ls;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.RegistrationParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.launch.LSPLauncher;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;

/**
 * A client joined to one server, as main joins it, over piped streams. The server works on a copy
 * of src/test/resources/workspace with its own storage folder and the profile of
 * src/test/resources/profile; the server is started once for all tests of a run.
 */
public final class TestServer implements LanguageClient {

	/**
	 * The one shared server. Every test class that calls get receives it, so files, settings and
	 * projects changed by one test stay in place for the tests that follow.
	 */
	private static TestServer instance;

	public final Path workspace;
	public final Path storage;
	public final LanguageServer server;
	/**
	 * Assigned only by the constructor, from the reply to initialize.
	 */
	public InitializeResult initializeResult;
	/**
	 * Callbacks add entries from the launcher's listening thread while tests read them, hence the
	 * copy-on-write lists; nothing here ever clears them, so they grow over the whole run.
	 */
	public final List<PublishDiagnosticsParams> diagnostics = new CopyOnWriteArrayList<>();
	public final List<RegistrationParams> registrations = new CopyOnWriteArrayList<>();
	public final List<MessageParams> messages = new CopyOnWriteArrayList<>();
	private final Launcher<LanguageServer> clientLauncher;

	/**
	 * Synchronized so that test classes running at once still build a single server. If the
	 * constructor throws, instance stays null and the next call tries again.
	 */
	public static synchronized TestServer get() throws Exception {
		if (instance == null) {
			instance = new TestServer();
		}
		return instance;
	}

	private TestServer() throws Exception {
		// The temporary root holds storage/ and ws/, so tests can write and delete files without
		// touching src/test/resources.
		Path root = Files.createTempDirectory("cfls-test");
		storage = Files.createDirectories(root.resolve("storage"));
		workspace = root.resolve("ws");
		// The source path is relative, so it resolves against the working directory and the tests
		// must run from the project root.
		copy(Paths.get("src/test/resources/workspace"), workspace);

		// Each pipe has a 1 << 16 = 65536 byte buffer. The server reads what the client writes to
		// clientOut, and the client reads what the server writes to serverOut; a writer blocks
		// while its buffer is full.
		PipedInputStream serverIn = new PipedInputStream(1 << 16);
		PipedOutputStream clientOut = new PipedOutputStream(serverIn);
		PipedInputStream clientIn = new PipedInputStream(1 << 16);
		PipedOutputStream serverOut = new PipedOutputStream(clientIn);
		// The server listens before the client sends anything, so the initialize request below has
		// a reader.
		CFLanguageServerGateway.launch(serverIn, serverOut).startListening();
		clientLauncher = LSPLauncher.createClientLauncher(this, clientIn, clientOut);
		clientLauncher.startListening();
		// Calls on this proxy are sent as JSON-RPC messages through clientOut, and replies arrive
		// as futures.
		server = clientLauncher.getRemoteProxy();

		InitializeParams params = new InitializeParams();
		params.setRootUri(uri(""));
		// The global storage entry is given as a plain path, not a URI; the profile location is
		// made absolute so it does not depend on the server's working directory.
		params.setInitializationOptions(Map.of(
				CFLanguageServerGateway.GLOBAL_STORAGE_URI, storage.toString(),
				"serverLogging", Map.of("level", "ERROR"),
				"profile", Map.of("name", "default", "location", Paths.get("src/test/resources/profile").toAbsolutePath().toString()),
				CFLanguageServerGateway.ADDITIONAL_CF_SETTING, Map.of()));
		// Waits up to 60 seconds. A timeout or a failed initialize throws out of the constructor
		// and therefore out of get.
		initializeResult = server.initialize(params).get(60, TimeUnit.SECONDS);
		// initialized is a notification with no reply. The sync command after it goes through
		// command, so the constructor returns only once the server has answered that command.
		server.initialized(new InitializedParams());
		command("coldfusion.folder.sync", Map.of("path", uri("")));
	}

	/** The file: URI of a path under the workspace copy. */
	public String uri(String relative) {
		// An empty relative path gives the workspace root itself. For a directory that exists,
		// Path.toUri ends the URI with a slash.
		return workspace.resolve(relative).toUri().toString();
	}

	public TextDocumentIdentifier doc(String relative) {
		return new TextDocumentIdentifier(uri(relative));
	}

	/**
	 * LSP positions are zero-based in both line and character.
	 */
	public static Position pos(int line, int character) {
		return new Position(line, character);
	}

	/** Opens a workspace file with its text from disk. */
	public void open(String relative) throws IOException {
		String text = Files.readString(workspace.resolve(relative));
		// Each call sends version 1 and language id cfml with the current disk text, even when the
		// same file was opened before.
		server.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri(relative), "cfml", 1, text)));
	}

	/**
	 * The varargs are copied into a list because ExecuteCommandParams takes a List. The call waits
	 * up to 120 seconds, and the result is whatever the reply was read into.
	 */
	public Object command(String command, Object... arguments) throws Exception {
		List<Object> args = new ArrayList<>();
		Collections.addAll(args, arguments);
		return server.getWorkspaceService().executeCommand(new ExecuteCommandParams(command, args)).get(120, TimeUnit.SECONDS);
	}

	/** A request of a method that the client's interface doesn't know; the result comes as JSON. */
	public Object request(String method, Object params) throws Exception {
		// Waits up to 60 seconds. An error reply completes the future exceptionally, and get then
		// throws ExecutionException.
		return clientLauncher.getRemoteEndpoint().request(method, params).get(60, TimeUnit.SECONDS);
	}

	public void notify(String method, Object params) {
		// Returns without waiting for the server to act, so callers must poll for the effect.
		clientLauncher.getRemoteEndpoint().notify(method, params);
	}

	/**
	 * Files.walk yields the start folder first and each folder before its contents, so every
	 * directory exists before its files are copied. Copying a directory creates it empty. A target
	 * that already exists makes Files.copy throw, and the lambda wraps that in
	 * UncheckedIOException.
	 */
	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			paths.forEach(p -> {
				try {
					// Relativizing the start folder against itself gives an empty path, so the
					// first copy creates `to` itself.
					Files.copy(p, to.resolve(from.relativize(p).toString()));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
		}
	}

	/**
	 * Telemetry and log messages are dropped.
	 */
	@Override
	public void telemetryEvent(Object object) {
	}

	@Override
	public void publishDiagnostics(PublishDiagnosticsParams params) {
		diagnostics.add(params);
	}

	@Override
	public void showMessage(MessageParams params) {
		messages.add(params);
	}

	@Override
	public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams params) {
		// Answering null means no action was chosen, so the server is never left waiting on a
		// prompt.
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public void logMessage(MessageParams params) {
	}

	@Override
	public CompletableFuture<Void> registerCapability(RegistrationParams params) {
		// Each registration is kept for tests and acknowledged at once.
		registrations.add(params);
		return CompletableFuture.completedFuture(null);
	}
}
