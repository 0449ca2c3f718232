/*
 * Holds the values of one audit line, set once through a Lombok builder, and hands them out as an
 * ordered array.
 */
package com.sylatix.audit.layout;

import java.util.Date;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class MCAuditLayoutFields {

	private final String originApp;
	private final String originSystem;
	private final String eventType;
	private final Date logDtTm;
	private final String docId;
	private final String resourceId;
	private final String message;
	private final String sysCompId;
	private final String responseCode;
	private final String userId;
	private final String reqDtTm;
	private final String sourceIp;
	private final String destIp;
	private final String destPort;
	private final String sourcePort;

	/**
	 * The fields of the audit line in their order, the response code aside.
	 *
	 * @return the field values
	 */
	public Object[] getFieldArray() {
		// These fourteen values follow the order of the written line up to the source port; the
		// response code comes after them, as in the expected test lines.
		return new Object[] { originApp, originSystem, eventType, logDtTm, docId, resourceId, message, sysCompId,
				userId, reqDtTm, sourceIp, destIp, destPort, sourcePort };
	}

}
