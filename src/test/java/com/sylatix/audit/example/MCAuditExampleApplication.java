/*
 * Wires an MCAuditEventPublisher bean into a REST controller, and each order request becomes an
 * event whose docId is the order id and whose resourceId is the item.
 */
package com.sylatix.audit.example;

import com.sylatix.audit.event.MCAuditEvent;
import com.sylatix.audit.event.MCAuditEventPublisher;
import com.sylatix.audit.event.MCAuditEventType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * An example application that publishes an audit event for each order it
 * receives.
 */
@SpringBootApplication
@RestController
public class MCAuditExampleApplication {

	public enum ExampleEventType implements MCAuditEventType {

		ORDER_RECEIVED;

		@Override
		public String formatEventId(int level) {
			// Joins the constant name and the level, so an INFO event gets ORDER_RECEIVED-400.
			return name() + "-" + level;
		}

	}

	@Autowired
	private MCAuditEventPublisher publisher;

	@PostMapping("/orders")
	public void receiveOrder(@RequestParam String orderId, @RequestParam String item) {
		// The message is filled by publisher.format before the event is built; orderId 3 and item
		// pen give "order 3 received for pen".
		publisher.publish(MCAuditEvent.builder().eventType(ExampleEventType.ORDER_RECEIVED).docId(orderId)
				.resourceId(item).message(publisher.format("order {} received for {}", orderId, item)).build());
	}

	public static void main(String[] args) {
		SpringApplication.run(MCAuditExampleApplication.class, args);
	}

}
