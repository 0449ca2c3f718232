/*
 * Once Spring Boot has prepared the environment, binds the properties under mastercard.logging and
 * merges the audit logger and its appenders into the running log4j configuration. This is skipped
 * when the local-logging profile is active. The order value places this listener just behind the
 * highest-precedence listeners.
 */
package com.sylatix.audit.event;

import com.sylatix.audit.factory.MCAuditConfigurationFactory;
import com.sylatix.audit.properties.MCAuditConfigurationProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.ConfigurableEnvironment;

@Order(Ordered.HIGHEST_PRECEDENCE + 21)
public class MCAuditReconfigurationEventListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {

	private static final String LOCAL_LOGGING_PROFILE_NAME = "local-logging";
	private static final String MC_AUDIT_CONFIG_PROPERTIES = "mastercard.logging";

	@Override
	public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {

		final ConfigurableEnvironment environment = event.getEnvironment();

		if (!environment.acceptsProfiles(LOCAL_LOGGING_PROFILE_NAME)) {

			final Binder binder = Binder.get(environment);

			// bindOrCreate returns a default-constructed properties object when nothing is bound
			// under the prefix, so the audit logger is still set up with default values.
			final MCAuditConfigurationProperties props = binder.bindOrCreate(MC_AUDIT_CONFIG_PROPERTIES,
					Bindable.of(MCAuditConfigurationProperties.class));

			// The cast assumes log4j-core backs the log4j API. Passing false selects the context
			// for the caller's class loader rather than the thread's current context.
			final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);

			MCAuditConfigurationFactory.getUpdatedConfiguration(props, ctx);
		}

	}
}
