package com.sylatix.audit.event;

/**
 * Publishes {@link MCAuditEvent}s as audit lines of the MCAuditLogger.
 */
public interface MCAuditEventPublisher {

	void publish(MCAuditEvent event);

	/**
	 * Each {} takes the next parameter: ("order {} for {}", 42, "book") gives "order 42 for book".
	 */
	String format(String pattern, Object... params);

}
