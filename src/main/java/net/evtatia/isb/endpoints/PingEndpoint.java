/*
 * Exposes an actuator read operation with the id ping that reports each non-optional health
 * indicator by bean name, with HTTP 503 when any is not UP and 200 otherwise.
 */
package net.evtatia.isb.endpoints;

import java.util.Map;

import net.evtatia.isb.utils.PingStatusHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.boot.actuate.endpoint.web.WebEndpointResponse;
import org.springframework.boot.actuate.health.Health;
import org.springframework.stereotype.Component;

@Component
@Endpoint(id = "ping")
public class PingEndpoint {

	@Autowired
	private PingStatusHelper pingStatusHelper;
	
	@ReadOperation
	public WebEndpointResponse<Map<String, Health>> ping() {
		return pingStatusHelper.getPingHealth();
	}
	
}
