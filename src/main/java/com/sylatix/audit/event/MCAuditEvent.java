/*
 * Audit event assembled by a Lombok builder; logDateTime defaults to the moment build() runs, and
 * unset fields stay null.
 */
package com.sylatix.audit.event;

import java.util.Date;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class MCAuditEvent {

	private final MCAuditEventType eventType;
	@Builder.Default
	private final Date logDateTime = new Date();
	private final String docId;
	private final String resourceId;
	private final String message;
	private final String responseCode;
	private final String userId;

}
