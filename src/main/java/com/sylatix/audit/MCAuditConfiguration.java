/*
 * Declares bean methods for the service that publishes audit events to the audit logger and for a
 * web interceptor that is created only when running as a web application.
 */
package com.sylatix.audit;

import com.sylatix.audit.event.MCAuditEventService;
import com.sylatix.audit.web.MCAuditLoggerEventInterceptor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;

public class MCAuditConfiguration {

	@Bean
	public MCAuditEventService MCAuditEventPublisher() {
		return new MCAuditEventService();
	}

	@Bean
	@ConditionalOnWebApplication
	public MCAuditLoggerEventInterceptor MCAuditLoggerEventInterceptor() {
		return new MCAuditLoggerEventInterceptor();
	}

}
