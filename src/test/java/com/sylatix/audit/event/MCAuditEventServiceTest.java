/*
 * Tests the audit event service against a Log4j setup built once from properties, with the console
 * off and a rolling file in a temporary directory. One test publishes two events, logs a third
 * straight to a child logger, and expects exactly the two published lines. The other tests cover
 * null rejection and placeholder formatting.
 */
package com.sylatix.audit.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sylatix.audit.factory.MCAuditConfigurationFactory;
import com.sylatix.audit.layout.MCAuditLayoutFieldEnum;
import com.sylatix.audit.properties.MCAuditConfigurationProperties;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.MDC;

class MCAuditEventServiceTest {

	@TempDir
	static Path dir;

	private final MCAuditEventService service = new MCAuditEventService();

	@BeforeAll
	static void configure() {
		// Runs once for the class, after JUnit has filled the static temporary directory, so the
		// file paths can be resolved from it.
		final MCAuditConfigurationProperties props = new MCAuditConfigurationProperties();
		props.setEnableConsoleLogging(false);
		props.setEnableRollingFileLogging(true);
		props.setOutputFile(dir.resolve("audit.log").toString());
		props.setFilePattern(dir.resolve("audit-%i.log").toString());
		props.setOriginApp("app");
		props.setOriginSystem("host");
		MCAuditConfigurationFactory.getUpdatedConfiguration(props, (LoggerContext) LogManager.getContext(false));
	}

	@Test
	void publishWritesOneLinePerEventAndTheFilterDeniesOtherLoggers() throws Exception {
		MDC.put(MCAuditLayoutFieldEnum.AUDIT_LOGGED_IN_USER.getKey(), "mdcUser");
		MDC.put(MCAuditLayoutFieldEnum.AUDIT_RESPONSE_CD.getKey(), "200");
		// The event id is built from the level number; INFO's intLevel is 400, which gives EVT400
		// in the expected lines.
		final MCAuditEventType type = level -> "EVT" + level;
		final Date date = new Date(0);

		service.publish(MCAuditEvent.builder().eventType(type).logDateTime(date).docId("doc").message("m").build());
		// Logged directly rather than through the service; the assertion below shows that the
		// filter keeps this line out of the file.
		LogManager.getLogger(MCAuditConfigurationProperties.LOGGER_NAME + ".child")
				.info(MCAuditEvent.builder().eventType(type).message("child").build());
		service.publish(MCAuditEvent.builder().eventType(type).logDateTime(date).resourceId("res").message("n")
				.userId("own").responseCode("404").build());

		// Missing fields print as '-'; the first line takes its user and code 200 from the MDC,
		// while the second event's own userId and responseCode replace those MDC values.
		assertEquals(List.of("app|host|EVT400|Jan 01, 1970 00:00:00 GMT |doc|-|MCAudit: m|MCAUDIT|mdcUser|-|-|-|-|-|200|",
				"app|host|EVT400|Jan 01, 1970 00:00:00 GMT |-|res|MCAudit: n|MCAUDIT|own|-|-|-|-|-|404|"),
				Files.readAllLines(dir.resolve("audit.log")));
	}

	@Test
	void publishRefusesNull() {
		assertEquals("msg.error.required.event",
				assertThrows(IllegalArgumentException.class, () -> service.publish(null)).getMessage());
	}

	@Test
	void formatFillsPlaceholders() {
		assertEquals("order 42 for book", service.format("order {} for {}", 42, "book"));
	}

}
