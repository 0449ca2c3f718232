/*
 * Names the audit line layouts; only the pipe-delimited one exists.
 */
package com.sylatix.audit.layout;

public enum MCAuditLayoutType {

	PIPE_DELIMITED

}
