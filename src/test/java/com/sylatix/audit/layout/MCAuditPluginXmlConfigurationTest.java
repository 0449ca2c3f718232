/*
 * Builds a Log4j XML configuration in memory that names the layout and filter plugins directly,
 * installs it on the current context, then publishes through the service and checks the written
 * file.
 */
package com.sylatix.audit.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylatix.audit.event.MCAuditEvent;
import com.sylatix.audit.event.MCAuditEventService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugins by name in an application's own log4j2 XML.
 */
class MCAuditPluginXmlConfigurationTest {

	@TempDir
	Path dir;

	@Test
	void pluginsWorkByNameInAnApplicationsXml() throws Exception {
		// The audit logger is non-additive and the root is off, so only this file appender gets
		// its events, and the filter denies whatever it does not match.
		final String xml = "<Configuration><Appenders><File name='audit' fileName='" + dir.resolve("audit.log")
				+ "'><MCAuditLayoutPlugin originApp='xmlApp' originSystem='xmlHost'/></File></Appenders>"
				+ "<Loggers><Logger name='MCAuditLogger' level='info' additivity='false'>"
				+ "<MCAuditEventFilterPlugin onMatch='ACCEPT' onMismatch='DENY'/><AppenderRef ref='audit'/></Logger>"
				+ "<Root level='off'/></Loggers></Configuration>";
		final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		ctx.setConfiguration(new XmlConfiguration(ctx,
				new ConfigurationSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))));
		final MCAuditEvent event = MCAuditEvent.builder().eventType(level -> "XML").message("m").build();

		new MCAuditEventService().publish(event);
		// The same event sent straight to a child logger; only the published copy may reach the
		// file.
		LogManager.getLogger("MCAuditLogger.child").info(event);

		final List<String> lines = Files.readAllLines(dir.resolve("audit.log"));
		assertEquals(1, lines.size());
		// The first 19 characters cover the origin app, the origin system and the event id that
		// the lambda returns for any level.
		assertEquals("xmlApp|xmlHost|XML|", lines.get(0).substring(0, 19));
	}

}
