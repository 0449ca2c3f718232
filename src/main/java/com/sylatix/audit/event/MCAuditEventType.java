package com.sylatix.audit.event;

/**
 * An application's own type of audit event.
 */
public interface MCAuditEventType {

	/**
	 * Formats the event id written in the audit line.
	 *
	 * @param level
	 *            the log level's intLevel
	 * @return the event id
	 */
	String formatEventId(int level);

}
