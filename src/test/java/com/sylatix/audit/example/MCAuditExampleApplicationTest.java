/*
 * Runs the example on a random port, with rolling file output in a temporary directory, and checks
 * the audit file after real HTTP calls. It also drives the web interceptor directly to check that
 * the request values it puts into the MDC are cleared on completion.
 */
package com.sylatix.audit.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylatix.audit.web.MCAuditLoggerEventInterceptor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
		"mastercard.logging.enable-rolling-file-logging=true", "mastercard.logging.output-file=${audit.dir}/audit.log",
		"mastercard.logging.file-pattern=${audit.dir}/audit-%i.log", "mastercard.logging.origin-app=shop" })
class MCAuditExampleApplicationTest {

	@TempDir
	static Path dir;

	@LocalServerPort
	private int port;

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private MCAuditLoggerEventInterceptor interceptor;

	@BeforeAll
	static void setDir() {
		// The ${audit.dir} placeholders in the test properties read this system property, so it
		// has to be set before the context resolves them.
		System.setProperty("audit.dir", dir.toString());
	}

	@Test
	void eachCompleteRequestWritesOneLineWithTheRequestContext() throws Exception {
		assertEquals(HttpStatus.OK, rest.postForEntity("/orders?orderId=1&item=book", null, Void.class).getStatusCode());
		// Without item, parameter binding fails with 400 and the controller never publishes, so
		// only orders 1 and 3 produce lines.
		assertEquals(HttpStatus.BAD_REQUEST, rest.postForEntity("/orders?orderId=2", null, Void.class).getStatusCode());
		rest.postForEntity("/orders?orderId=3&item=pen", null, Void.class);

		final List<String> lines = Files.readAllLines(dir.resolve("audit.log"));
		assertEquals(2, lines.size());
		for (String line : lines) {
			final String[] fields = line.split("\\|");
			// Index 10 is the source IP, 11 the destination IP, 12 the destination port and 14 the
			// response code; the client calls the local server, so the server's port appears as
			// the destination port.
			assertEquals(List.of("shop", "127.0.0.1", "127.0.0.1", String.valueOf(port), "200"),
					List.of(fields[0], fields[10], fields[11], fields[12], fields[14]));
		}
		assertEquals("MCAudit: order 3 received for pen", lines.get(1).split("\\|")[6]);
	}

	@Test
	void theRequestContextIsRemovedOnceTheRequestCompletes() throws Exception {
		final MockHttpServletRequest request = new MockHttpServletRequest();
		interceptor.preHandle(request, new MockHttpServletResponse(), null);
		assertEquals("127.0.0.1", MDC.get("auditSourceIp"));
		interceptor.afterCompletion(request, new MockHttpServletResponse(), null, null);
		// An empty map shows that no request value is left behind for the next request on the same
		// thread.
		assertTrue(MDC.getCopyOfContextMap().isEmpty());
	}

}
