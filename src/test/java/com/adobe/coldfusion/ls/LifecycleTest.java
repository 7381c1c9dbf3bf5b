/*
 * Checks how the server starts and stops. It first reads the in-process TestServer's initialize
 * result and the registrations the server sent back. It then launches the gateway's main class as
 * a child process and speaks the base protocol over that process's stdin and stdout. The calls go
 * initialize, shutdown, then exit, and the test expects exit status 0.
 */
package com.adobe.coldfusion.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.junit.jupiter.api.Test;

/** initialize, initialized, shutdown and exit. */
class LifecycleTest {

	@Test
	void initializeAdvertisesIncrementalSyncAndInitializedRegistersTheFileWatchers() throws Exception {
		TestServer ts = TestServer.get();
		assertEquals(TextDocumentSyncKind.Incremental, ts.initializeResult.getCapabilities().getTextDocumentSync().getRight().getChange());
		assertTrue(ts.initializeResult.getCapabilities().getCompletionProvider().getTriggerCharacters().contains("<"));
		// Registrations arrive asynchronously after initialized, so this polls every 50 ms for up
		// to 10 s. If none arrive, get(0) throws.
		long deadline = System.currentTimeMillis() + 10000;
		while (ts.registrations.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals("workspace/didChangeWatchedFiles", ts.registrations.get(0).getRegistrations().get(0).getMethod());
	}

	/** The program itself, over its stdin and stdout: exit after shutdown ends it with status 0. */
	@Test
	void theProgramEndsWithStatusZeroOnExitAfterShutdown() throws Exception {
		Path storage = Files.createTempDirectory("cfls-main");
		// Uses the test JVM's class path, and stderr is discarded so only protocol output is read.
		Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				CFLanguageServerGateway.class.getName()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		OutputStream in = process.getOutputStream();
		send(in, "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{\"capabilities\":{},"
				+ "\"initializationOptions\":{\"globalStoragePath\":\"" + storage.toString().replace("\\", "\\\\") + "\"}}}");
		InputStream out = process.getInputStream();
		String response = read(out);
		// Accepts the id echoed back either as a string or as a number.
		assertTrue(response.contains("\"id\":\"1\"") || response.contains("\"id\":1"), response);
		assertTrue(response.contains("\"capabilities\""), response);
		send(in, "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"shutdown\"}");
		read(out);
		send(in, "{\"jsonrpc\":\"2.0\",\"method\":\"exit\"}");
		// waitFor returns false on timeout and fails here, before exitValue could throw for a
		// process that is still running.
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
	}

	private static void send(OutputStream in, String json) throws Exception {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		// Content-Length counts UTF-8 bytes, not characters.
		in.write(("Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		in.write(body);
		in.flush();
	}

	/** Reads one message; messages the server sends first, such as log output, don't come before the response here. */
	private static String read(InputStream out) throws Exception {
		int length = 0;
		StringBuilder header = new StringBuilder();
		for (int c; (c = out.read()) != -1;) {
			header.append((char) c);
			if (header.toString().endsWith("\r\n\r\n")) {
				for (String line : header.toString().split("\r\n")) {
					// The match ignores case, and "content-length:" is 15 characters, so
					// "Content-Length: 42" gives " 42" and then 42.
					if (line.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(line.substring(15).trim());
					}
				}
				break;
			}
		}
		// If the stream ends before a blank line, length stays 0 and the result is empty.
		return new String(out.readNBytes(length), StandardCharsets.UTF_8);
	}
}
