/*
 * Splits the health indicator beans into two groups: status holds all of them, and ping leaves out
 * those named in ping.optional. Each group can be checked as an UP/DOWN string or as a map of each
 * indicator's health by bean name. Both forms answer 200 when all are UP and 503 otherwise.
 */
package net.evtatia.isb.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.endpoint.web.WebEndpointResponse;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class PingStatusHelper {

	private static final Logger LOG = LoggerFactory.getLogger(PingStatusHelper.class);
	
	private List<HealthIndicator> pingIndicators;
	private List<HealthIndicator> statusIndicators;
	/**
	 * Keyed by instance identity, so the name lookup in getHealth does not depend on an
	 * indicator's equals or hashCode.
	 */
	private Map<HealthIndicator, String> beanNames = new IdentityHashMap<>();
	
	@Autowired
	public PingStatusHelper(Map<String, HealthIndicator> healthIndicators, @Value("${ping.optional:}") String optionalIndicators) {
		statusIndicators = new ArrayList<>(healthIndicators.values());
		pingIndicators = new ArrayList<>();
		// For ping.optional="db, mail" the split gives [db, mail], so those beans stay out of
		// ping. The empty default gives only an empty string and excludes no named bean.
		for (Map.Entry<String, HealthIndicator> entry : healthIndicators.entrySet()) {
			beanNames.put(entry.getValue(), entry.getKey());
			// The property lists whole bean names, separated by commas or spaces.
			if (!Arrays.asList(optionalIndicators.split("[\\s,]+")).contains(entry.getKey())) {
				pingIndicators.add(entry.getValue());
			}
		}
		
	}
	
	public WebEndpointResponse<String> ping() {
		return getResponseForHealthIndicators(pingIndicators);
	}
	
	public WebEndpointResponse<Map<String, Health>> getPingHealth() {
		return getHealth(pingIndicators);
	}
	
	public WebEndpointResponse<String> status() {
		return getResponseForHealthIndicators(statusIndicators);
	}
	
	public WebEndpointResponse<Map<String, Health>> getStatusHealth() {
		return getHealth(statusIndicators);
	}
	
	protected WebEndpointResponse<String> getResponseForHealthIndicators(List<HealthIndicator> indicators) {
		for (HealthIndicator indicator : indicators) {
			// Stops at the first indicator that is not UP, so later indicators are not called. An
			// empty list reports UP.
			if (!Status.UP.equals(indicator.health().getStatus())) {
				LOG.warn("Returning 'DOWN' due to {}", indicator.health());
				return new WebEndpointResponse<String>("DOWN", HttpStatus.SERVICE_UNAVAILABLE.value());
			}
		}
		return new WebEndpointResponse<String>("UP", HttpStatus.OK.value());
	}

	protected WebEndpointResponse<Map<String, Health>> getHealth(List<HealthIndicator> indicators) {
		Map<String, Health> healths = new HashMap<>();
		int status = HttpStatus.OK.value();
		// Every indicator is called so the map is complete, and one health that is not UP sets the
		// code to 503.
		for (HealthIndicator indicator : indicators) {
			Health health = indicator.health();
			// Keyed by the bean name, as ping.optional names them.
			healths.put(beanNames.get(indicator), health);
			if (!Status.UP.equals(health.getStatus())) {
				status = HttpStatus.SERVICE_UNAVAILABLE.value();
			}
		}
		return new WebEndpointResponse<Map<String, Health>>(healths, status);
	}
	
	/**
	 * Returns the field itself, so changing this list changes what later checks use.
	 */
	public List<HealthIndicator> getPingIndicators() {
		return pingIndicators;
	}

	public List<HealthIndicator> getStatusIndicators() {
		return statusIndicators;
	}
	
}
