/*
 * Log4j string layout that turns each audit event passed as a log message parameter into one
 * pipe-delimited line. Values come from the event, from the layout's configured origin app and
 * system, and from the log event's context map. The context map supplies the response code and
 * user only when the event leaves them null, and it always supplies the request time and network
 * fields. Empty values print as a hyphen, and dates print in GMT.
 */
package com.sylatix.audit.layout;

import com.sylatix.audit.event.MCAuditEvent;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Order;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.util.NetUtils;
import org.apache.logging.log4j.util.ReadOnlyStringMap;
import org.springframework.util.ObjectUtils;

@Order(201)
@Plugin(name = "MCAuditLayoutPlugin", category = "Core", elementType = "layout", printObject = true)
public class MCAuditLayoutPlugin extends AbstractStringLayout {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String DIVIDER = "|";
	private static final String HYPHEN = "-";
	private static final String DATE_FORMAT = "MMM dd, yyyy HH:mm:ss";
	private static final String GMT_FORMAT = " GMT ";
	private static final TimeZone TIMEZONE = TimeZone.getTimeZone("GMT");
	private final String originApp;
	private final String originSystem;
	private MCAuditLayoutType layoutType;

	private MCAuditLayoutPlugin(String originApp, String originSystem, MCAuditLayoutType layoutType) {
		super(Charset.forName("UTF-8"));
		this.layoutType = layoutType;
		this.originApp = originApp;
		// falls back to the local host name when no origin system is configured
		this.originSystem = Optional.ofNullable(originSystem).orElse(NetUtils.getLocalHostname());

	}

	@PluginFactory
	public static MCAuditLayoutPlugin createLayout(@PluginAttribute("originApp") String originApp,
			@PluginAttribute("originSystem") String originSystem,
			@PluginAttribute("layoutType") MCAuditLayoutType layoutType) {
		return new MCAuditLayoutPlugin(originApp, originSystem, layoutType);
	}

	/**
	 * Writes each value from getFieldArray in order, each followed by a divider, then the response
	 * code and a closing divider with a line break. For example, values A and empty with response
	 * 200 give A|-|200| followed by a newline.
	 */
	private void appendFields(MCAuditEvent mcAuditEvent, LogEvent logEvent, StringBuilder outputLine) {
		MCAuditLayoutFields fields = formatFields(mcAuditEvent, logEvent);

		Stream.of(fields.getFieldArray()).forEachOrdered(value -> outputLine.append(formatField(value)));
		outputLine.append(ObjectUtils.isEmpty(fields.getResponseCode()) ? HYPHEN : fields.getResponseCode());
		outputLine.append(DIVIDER.concat(LINE_SEPARATOR));
	}

	/**
	 * Creating a new SimpleDateFormat on each call means no formatter instance, which is not
	 * thread-safe, is shared between logging threads.
	 */
	private String formatField(Object data) {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
		simpleDateFormat.setTimeZone(TIMEZONE);
		// Null, empty strings, empty arrays and empty collections all print as a hyphen. A Date
		// gets the GMT suffix with surrounding spaces before the divider.
		if (ObjectUtils.isEmpty(data)) {
			data = HYPHEN;
		} else if (data instanceof Date) {
			data = simpleDateFormat.format(data).concat(GMT_FORMAT);
		} else {
			data = String.valueOf(data);
		}
		return String.valueOf(data).concat(DIVIDER);
	}

	/**
	 * The event type id is formatted with the log event's numeric level, which is 400 for INFO.
	 * The message always gets the audit prefix.
	 */
	private MCAuditLayoutFields formatFields(MCAuditEvent mcAuditEvent, LogEvent logEvent) {
		return MCAuditLayoutFields.builder().originApp(getOriginApp()).originSystem(getOriginSystem())
				.eventType(mcAuditEvent.getEventType().formatEventId(logEvent.getLevel().intLevel()))
				.logDtTm(mcAuditEvent.getLogDateTime()).docId(mcAuditEvent.getDocId())
				.resourceId(mcAuditEvent.getResourceId())
				.message(MCAuditLayoutFieldEnum.AUDIT_MESSAGE_PREFIX.getKey().concat(mcAuditEvent.getMessage()))
				.sysCompId(MCAuditLayoutFieldEnum.AUDIT_SYSTEM_COMPONENT.getKey())
				.responseCode(getFieldValue(logEvent.getContextData(), MCAuditLayoutFieldEnum.AUDIT_RESPONSE_CD.getKey(),
						mcAuditEvent.getResponseCode()))
				.userId(getFieldValue(logEvent.getContextData(), MCAuditLayoutFieldEnum.AUDIT_LOGGED_IN_USER.getKey(),
						mcAuditEvent.getUserId()))
				.reqDtTm(getFieldValue(logEvent.getContextData(), MCAuditLayoutFieldEnum.AUDIT_REQUEST_DT_TM.getKey(),
						null))
				.sourceIp(getFieldValue(logEvent.getContextData(), MCAuditLayoutFieldEnum.AUDIT_SOURCE_IP.getKey(),
						null))
				.destIp(getFieldValue(logEvent.getContextData(), MCAuditLayoutFieldEnum.AUDIT_DEST_IP.getKey(), null))
				.destPort(getFieldValue(logEvent.getContextData(), MCAuditLayoutFieldEnum.AUDIT_DEST_PORT.getKey(),
						null))
				.sourcePort(getFieldValue(logEvent.getContextData(), MCAuditLayoutFieldEnum.AUDIT_SOURCE_PORT.getKey(),
						null))
				.build();

	}

	/**
	 * Returns value when it is non-null, even if it is an empty string. Otherwise it returns the
	 * context entry for id, or a hyphen when the key is absent.
	 */
	private String getFieldValue(ReadOnlyStringMap contextData, String id, String value) {
		return Optional.ofNullable(value)
				.orElseGet(() -> contextData.containsKey(id) ? contextData.getValue(id) : HYPHEN);
	}

	@Override
	public String toSerializable(LogEvent logEvent) {
		StringBuilder outputLine = new StringBuilder();

		// Each message parameter is cast to MCAuditEvent, so a parameter of any other type throws
		// ClassCastException. When the parameters are null, the output is an empty string. Several
		// events in one message give one line each.
		Optional.ofNullable(logEvent.getMessage().getParameters()).ifPresent(parameters -> Stream.of(parameters)
				.forEachOrdered(parameter -> appendFields((MCAuditEvent) parameter, logEvent, outputLine)));

		return outputLine.toString();
	}

	public String getOriginApp() {
		return originApp;
	}

	public String getOriginSystem() {
		return originSystem;
	}

	public MCAuditLayoutType getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(MCAuditLayoutType layoutType) {
		this.layoutType = layoutType;
	}

}
