/*
 * Settings for the audit logger: fixed names for its logger, appenders and filter, plus switches,
 * paths and origin values bound from properties.
 */
package com.sylatix.audit.properties;

import com.sylatix.audit.layout.MCAuditLayoutType;

import lombok.Getter;
import lombok.Setter;

/**
 * The properties under {@code mastercard.logging}.
 */
@Getter
@Setter
public class MCAuditConfigurationProperties {

	/**
	 * Events must be logged under this name; the tests also log under a child of it to show that
	 * the filter drops those lines.
	 */
	public static final String LOGGER_NAME = "MCAuditLogger";
	public static final String FILE_APPENDER_NAME = "MCAuditFileAppender";
	public static final String CONSOLE_APPENDER_NAME = "MCAuditConsoleAppender";
	public static final String FILTER_PLUGIN_NAME = "MCAuditEventFilterPlugin";

	private boolean enableConsoleLogging = true;
	private boolean enableRollingFileLogging = false;
	private String outputFile;
	private String filePattern;
	private String triggerPolicySize;
	private String originApp;
	private String originSystem;
	private MCAuditLayoutType layout = MCAuditLayoutType.PIPE_DELIMITED;

}
