/*
 * Stand-in for Spring Boot 2's WebEndpointResponse, which cannot sit beside Spring Boot 1.5's
 * actuator. It is a ResponseEntity, so Spring MVC writes its body with its HTTP status.
 */
package org.springframework.boot.actuate.endpoint.web;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class WebEndpointResponse<T> extends ResponseEntity<T> {

	public WebEndpointResponse(T body, int status) {
		super(body, HttpStatus.valueOf(status));
	}

}
