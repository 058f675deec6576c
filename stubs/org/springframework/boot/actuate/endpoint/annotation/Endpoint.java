/*
 * Stand-in for Spring Boot 2's @Endpoint, which cannot sit beside Spring Boot 1.5's actuator.
 * A bean annotated @Endpoint(id = "x") is a REST controller mapped at "/x".
 */
package org.springframework.boot.actuate.endpoint.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@RestController
@RequestMapping
public @interface Endpoint {

	@AliasFor(annotation = RequestMapping.class, attribute = "path")
	String id();

}
