/*
 * Starts the example with the local-logging profile while rolling file output is switched on, and
 * checks that no audit file appears.
 */
package com.sylatix.audit.example;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(properties = { "mastercard.logging.enable-rolling-file-logging=true",
		"mastercard.logging.output-file=${audit.dir}/audit.log",
		"mastercard.logging.file-pattern=${audit.dir}/audit-%i.log" })
@ActiveProfiles("local-logging")
class MCAuditLocalLoggingTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void setDir() {
		// Set before the context starts so that the output-file placeholder points into the
		// temporary directory.
		System.setProperty("audit.dir", dir.toString());
	}

	@Test
	void localLoggingProfileAddsNoAuditAppender() {
		// Nothing is published here, so the check depends only on whether an appender for this
		// path was set up at startup.
		assertFalse(Files.exists(dir.resolve("audit.log")));
	}

}
