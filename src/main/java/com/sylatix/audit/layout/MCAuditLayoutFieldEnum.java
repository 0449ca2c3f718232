package com.sylatix.audit.layout;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The MDC keys of the audit line, the message prefix and the system component
 * id.
 */
@AllArgsConstructor
@Getter
public enum MCAuditLayoutFieldEnum {

	AUDIT_LOGGED_IN_USER("auditLoggedInUser"),
	AUDIT_SOURCE_IP("auditSourceIp"),
	AUDIT_SOURCE_PORT("auditSourcePort"),
	AUDIT_DEST_IP("auditDestIp"),
	AUDIT_DEST_PORT("auditDestPort"),
	AUDIT_RESPONSE_CD("auditResponseCd"),
	AUDIT_REQUEST_DT_TM("auditRequestDtTm"),
	/**
	 * Not an MDC key: it is prefixed to the message field, e.g. "MCAudit: m".
	 */
	AUDIT_MESSAGE_PREFIX("MCAudit: "),
	/**
	 * Not an MDC key: it is written as the system component field of every line.
	 */
	AUDIT_SYSTEM_COMPONENT("MCAUDIT");

	private final String key;

}
