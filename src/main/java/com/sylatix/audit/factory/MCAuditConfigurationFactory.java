/*
 * Builds a separate log4j configuration that holds only the audit logger and its appenders, taken
 * from the bound properties. It then moves those pieces into the live configuration of a logger
 * context. The audit logger always carries the audit filter and is non-additive. Rolling-file and
 * console appenders are each added only when their property flag is set, and both use the custom
 * audit layout. The static entry point is the only way the pieces reach a running context.
 */
package com.sylatix.audit.factory;

import com.sylatix.audit.properties.MCAuditConfigurationProperties;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.AppenderRefComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.FilterComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.LoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

@AllArgsConstructor
@Getter
public class MCAuditConfigurationFactory {

	private final MCAuditConfigurationProperties mcAuditConfigurationProperties;

	/**
	 * Copies plugin packages, started appenders and the audit logger config from a newly built
	 * configuration into the current one. It then refreshes existing loggers. The built
	 * configuration itself is never installed as the context's configuration.
	 */
	public static void getUpdatedConfiguration(MCAuditConfigurationProperties mcAuditConfigurationProperties,
			LoggerContext ctx) {

		final Configuration currentConfig = ctx.getConfiguration();

		final Configuration updatedConfiguration = new MCAuditConfigurationFactory(mcAuditConfigurationProperties)
				.createConfiguration();

		// Carries over the layout package set in addProperties, so the current configuration can
		// also resolve the custom layout by name.
		currentConfig.getPluginPackages().addAll(updatedConfiguration.getPluginPackages());
		// The appenders are started here because the built configuration they come from is never
		// started itself.
		updatedConfiguration.getAppenders().values().forEach(appender -> {
			appender.start();
			currentConfig.addAppender(appender);
		});

		// Both sides use the shared LOGGER_NAME constant, so the lookup matches the name given in
		// getLogger.
		currentConfig.addLogger(MCAuditConfigurationProperties.LOGGER_NAME,
				updatedConfiguration.getLoggerConfig(MCAuditConfigurationProperties.LOGGER_NAME));

		// Without this call, loggers obtained earlier keep their old settings and audit events
		// would not reach the new appenders.
		ctx.updateLoggers();
	}

	/**
	 * The logger is built first so that addAppenders can attach appender refs to it. It is added
	 * to the builder only after those refs exist, so it is complete when build runs.
	 */
	private Configuration createConfiguration() {
		final ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		LoggerComponentBuilder logger = getLogger(builder);
		addProperties(builder);
		addAppenders(builder, logger);
		builder.add(logger);
		return builder.build();
	}

	private ComponentBuilder getPolicies(ConfigurationBuilder<BuiltConfiguration> builder) {
		// Rollover triggers when the active file reaches the configured size. The size value is
		// passed unchanged to log4j for parsing.
		return builder.newComponent("Policies").addComponent(builder.newComponent("SizeBasedTriggeringPolicy")
				.addAttribute("size", mcAuditConfigurationProperties.getTriggerPolicySize()));
	}

	private void addProperties(ConfigurationBuilder<BuiltConfiguration> builder) {
		builder.setConfigurationName("MCAuditConfiguration");
		// Package scanned for plugins, which lets the layout name MCAuditLayoutPlugin be resolved.
		builder.setPackages("com.sylatix.audit.layout");
	}

	private LoggerComponentBuilder getLogger(ConfigurationBuilder<BuiltConfiguration> builder) {
		// Events below INFO are dropped. Turning additivity off keeps audit events from also
		// reaching the appenders of parent loggers.
		return builder.newLogger(MCAuditConfigurationProperties.LOGGER_NAME, Level.INFO).add(getFilter(builder))
				.addAttribute("additivity", false);
	}

	private void addAppenders(ConfigurationBuilder<BuiltConfiguration> builder, LoggerComponentBuilder logger) {
		// If both flags are false, the logger gets no appender refs and audit events are written
		// nowhere.
		if (mcAuditConfigurationProperties.isEnableRollingFileLogging()) {
			builder.add(getFileAppender(builder));
			final AppenderRefComponentBuilder appenderRef = builder
					.newAppenderRef(MCAuditConfigurationProperties.FILE_APPENDER_NAME)
					.addAttribute("level", Level.INFO);
			logger.add(appenderRef);
		}

		if (mcAuditConfigurationProperties.isEnableConsoleLogging()) {
			builder.add(getConsoleAppender(builder));
			final AppenderRefComponentBuilder appenderRef = builder
					.newAppenderRef(MCAuditConfigurationProperties.CONSOLE_APPENDER_NAME)
					.addAttribute("level", Level.INFO);
			logger.add(appenderRef);
		}
	}

	private AppenderComponentBuilder getFileAppender(ConfigurationBuilder<BuiltConfiguration> builder) {

		// fileName is the file currently being written. filePattern names the rolled files created
		// when the size policy triggers.
		return builder.newAppender(MCAuditConfigurationProperties.FILE_APPENDER_NAME, "RollingFile")
				.addAttribute("fileName", mcAuditConfigurationProperties.getOutputFile())
				.addAttribute("filePattern", mcAuditConfigurationProperties.getFilePattern())
				.addComponent(getPolicies(builder))
				.add(builder.newLayout("MCAuditLayoutPlugin")
						.addAttribute("originApp", mcAuditConfigurationProperties.getOriginApp())
						.addAttribute("originSystem", mcAuditConfigurationProperties.getOriginSystem())
						.addAttribute("layoutType", mcAuditConfigurationProperties.getLayout()));
	}

	private AppenderComponentBuilder getConsoleAppender(ConfigurationBuilder<BuiltConfiguration> builder) {

		// With follow set to true, the appender writes to whatever System.out currently is, even
		// if it is reassigned after startup.
		return builder.newAppender(MCAuditConfigurationProperties.CONSOLE_APPENDER_NAME, "Console")
				.addAttribute("target", "SYSTEM_OUT").addAttribute("follow", "true")
				.add(builder.newLayout("MCAuditLayoutPlugin")
						.addAttribute("originApp", mcAuditConfigurationProperties.getOriginApp())
						.addAttribute("originSystem", mcAuditConfigurationProperties.getOriginSystem())
						.addAttribute("layoutType", mcAuditConfigurationProperties.getLayout()));
	}

	private FilterComponentBuilder getFilter(ConfigurationBuilder<BuiltConfiguration> builder) {
		// An event that matches is accepted without checking any further filters at this level.
		// Every other event is denied.
		return builder.newFilter(MCAuditConfigurationProperties.FILTER_PLUGIN_NAME, Filter.Result.ACCEPT,
				Filter.Result.DENY);
	}

}
