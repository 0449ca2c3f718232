package com.sylatix.audit.web;

import com.sylatix.audit.layout.MCAuditLayoutFieldEnum;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.lang.Nullable;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * The Class MCAuditLoggerEventInterceptor is a java component that assists in
 * mapping values obtained through {@link HttpServletRequest} object and
 * populate to {@link MDC} .
 *
 */
public class MCAuditLoggerEventInterceptor extends HandlerInterceptorAdapter implements WebMvcConfigurer {

	/**
	 * Pre handle. preHandle and postHandle map the values; afterCompletion and
	 * afterConcurrentHandlingStarted remove them, as the thread goes back to the
	 * pool.
	 *
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @param handler
	 *            the handler
	 * @return true, if successful {@inheritDoc}
	 * @throws Exception
	 *             the exception
	 * @see org.springframework.web.servlet.handler.HandlerInterceptorAdapter#preHandle(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	@Override
	public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler)
			throws Exception {
		super.preHandle(request, response, handler);
		// The status read here is from before the handler runs.
		mapValues(request, response);
		// Always true, so the chain continues; the result of super.preHandle is not used.
		return true;
	}

	/**
	 * After completion.
	 *
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @param handler
	 *            the handler
	 * @param ex
	 *            the ex
	 * @throws Exception
	 *             the exception {@inheritDoc}
	 * @see org.springframework.web.servlet.handler.HandlerInterceptorAdapter#afterCompletion(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.lang.Object,
	 *      java.lang.Exception)
	 */
	@Override
	public void afterCompletion(final HttpServletRequest request, final HttpServletResponse response,
			final Object handler, final Exception ex) throws Exception {
		super.afterCompletion(request, response, handler, ex);
		// Spring calls this even when the handler threw, as long as preHandle returned true.
		// Without it the keys would carry over to the next request served on the same thread.
		removeValues();
	}

	/**
	 * After concurrent handling started.
	 *
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @param handler
	 *            the handler {@inheritDoc}
	 * @see org.springframework.web.servlet.handler.HandlerInterceptorAdapter#afterConcurrentHandlingStarted(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	@Override
	public void afterConcurrentHandlingStarted(final HttpServletRequest request, final HttpServletResponse response,
			final Object handler) throws Exception {
		super.afterConcurrentHandlingStarted(request, response, handler);
		// In async handling Spring calls this instead of postHandle and afterCompletion on the
		// request thread, so the keys are removed here before the thread returns to the pool.
		removeValues();
	}

	/**
	 * Post handle.
	 *
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @param handler
	 *            the handler
	 * @param modelAndView
	 *            the model and view
	 * @throws Exception
	 *             the exception {@inheritDoc}
	 * @see org.springframework.web.servlet.handler.HandlerInterceptorAdapter#postHandle(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.lang.Object,
	 *      org.springframework.web.servlet.ModelAndView)
	 */
	@Override
	public void postHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler,
			@Nullable final ModelAndView modelAndView) throws Exception {
		super.postHandle(request, response, handler, modelAndView);
		// Mapping again overwrites the preHandle values, so the status code reflects what the
		// handler set. If the handler throws, postHandle is skipped and the status from preHandle
		// stays.
		mapValues(request, response);
	}

	/**
	 * Adds the interceptors.
	 *
	 * @param registry
	 *            the registry {@inheritDoc}
	 * @see org.springframework.web.servlet.config.annotation.WebMvcConfigurer#addInterceptors(org.springframework.web.servlet.config.annotation.InterceptorRegistry)
	 */
	@Override
	public void addInterceptors(final InterceptorRegistry registry) {
		WebMvcConfigurer.super.addInterceptors(registry);
		// A new instance is registered rather than this one. The class keeps no fields, so any
		// instance behaves the same.
		registry.addInterceptor(new MCAuditLoggerEventInterceptor());
	}

	/**
	 * Map values. Note: any changes to key-values naming in
	 * {@link MCAuditLayoutFieldEnum} will have affect here.
	 *
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 */
	private void mapValues(final HttpServletRequest request, final HttpServletResponse response) {
		// getRemoteUser returns null when the request is not authenticated.
		MDC.put(MCAuditLayoutFieldEnum.AUDIT_LOGGED_IN_USER.getKey(), request.getRemoteUser());
		MDC.put(MCAuditLayoutFieldEnum.AUDIT_SOURCE_IP.getKey(), request.getRemoteAddr());
		// MDC holds strings, so int ports are converted, for example 8080 becomes "8080".
		MDC.put(MCAuditLayoutFieldEnum.AUDIT_SOURCE_PORT.getKey(), String.valueOf(request.getRemotePort()));
		MDC.put(MCAuditLayoutFieldEnum.AUDIT_DEST_PORT.getKey(), String.valueOf(request.getLocalPort()));
		MDC.put(MCAuditLayoutFieldEnum.AUDIT_DEST_IP.getKey(), request.getLocalAddr());
		MDC.put(MCAuditLayoutFieldEnum.AUDIT_RESPONSE_CD.getKey(), String.valueOf(response.getStatus()));
	}

	/**
	 * Remove values. Removes the keys that {@link #mapValues} puts.
	 */
	private void removeValues() {
		MDC.remove(MCAuditLayoutFieldEnum.AUDIT_LOGGED_IN_USER.getKey());
		MDC.remove(MCAuditLayoutFieldEnum.AUDIT_SOURCE_IP.getKey());
		MDC.remove(MCAuditLayoutFieldEnum.AUDIT_SOURCE_PORT.getKey());
		MDC.remove(MCAuditLayoutFieldEnum.AUDIT_DEST_PORT.getKey());
		MDC.remove(MCAuditLayoutFieldEnum.AUDIT_DEST_IP.getKey());
		MDC.remove(MCAuditLayoutFieldEnum.AUDIT_RESPONSE_CD.getKey());
	}
}
