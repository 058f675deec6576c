/*
 * Stand-in for Spring Boot 2's @ReadOperation, which cannot sit beside Spring Boot 1.5's actuator.
 * The annotated method answers GET at its @Endpoint's path.
 */
package org.springframework.boot.actuate.endpoint.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@RequestMapping(method = RequestMethod.GET)
public @interface ReadOperation {

}
