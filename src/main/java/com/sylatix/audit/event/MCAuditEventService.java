/*
 * Publishes audit events by logging the event object itself at INFO on the log4j logger named
 * MCAuditLogger, where the audit filter and layout handle it. It also formats SLF4J-style {}
 * patterns.
 */
package com.sylatix.audit.event;

import javax.validation.constraints.NotNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.slf4j.helpers.MessageFormatter;
import org.springframework.util.Assert;

public class MCAuditEventService implements MCAuditEventPublisher {

	private static final Logger log = LogManager.getLogger("MCAuditLogger");

	private static final String MC_AUDIT_EVENT_REQUIRED_MSG = "msg.error.required.event";

	@Override
	public void publish(@NotNull MCAuditEvent event) {
		// A null event fails here with IllegalArgumentException carrying the message key, before
		// anything is logged.
		Assert.notNull(event, MC_AUDIT_EVENT_REQUIRED_MSG);
		log.info(event);
	}

	@Override
	public String format(String pattern, Object... params) {
		return MessageFormatter.arrayFormat(pattern, params).getMessage();
	}

}
