/*
 * Log4j filter plugin that lets through or rejects each log event depending on whether it came
 * from the logger named MCAuditLogger, compared case-insensitively. The results for a match and a
 * mismatch come from the onMatch and onMismatch attributes given to the plugin factory.
 */
package com.sylatix.audit.event;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Order;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;

@Plugin(name = "MCAuditEventFilterPlugin", category = "Core", elementType = "filter", printObject = true)
@Order(199)
public class MCAuditEventFilterPlugin extends AbstractFilter {

	@PluginFactory
	public static MCAuditEventFilterPlugin createFilter(@PluginAttribute("onMatch") final Filter.Result match,
			@PluginAttribute("onMismatch") final Filter.Result mismatch) {
		return new MCAuditEventFilterPlugin(match, mismatch);
	}

	private MCAuditEventFilterPlugin(final Filter.Result onMatch, final Filter.Result onMismatch) {
		super(onMatch, onMismatch);
	}

	@Override
	public Filter.Result filter(LogEvent event) {
		// A null logger name counts as a mismatch, because equalsIgnoreCase on the literal returns
		// false for null.
		return ("MCAuditLogger".equalsIgnoreCase(event.getLoggerName())) ? onMatch
				: onMismatch;
	}

}
