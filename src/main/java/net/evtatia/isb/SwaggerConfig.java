/*
 * Turns on the Swagger plugin unless isb.swagger is false; a missing property counts as enabled,
 * matching AutoConfig's default.
 */
package net.evtatia.isb;

import com.mangofactory.swagger.plugin.EnableSwagger;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "isb.swagger", matchIfMissing = true)
@EnableSwagger
public class SwaggerConfig {
	
}
