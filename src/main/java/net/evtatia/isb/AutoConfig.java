/*
 * Sets up the library's Spring wiring: component scanning from this package down, a Web MVC hook
 * that serves bundled Swagger UI files, and an extra property source holding the JVM start time.
 * Both the resource mapping and SwaggerConfig depend on isb.swagger, which defaults to on.
 */
package net.evtatia.isb;

import java.lang.management.ManagementFactory;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
@ComponentScan
public class AutoConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(AutoConfig.class);

	public AutoConfig() {
		logger.info("ISB AutoConfig ON");
	}

	@Bean
	WebMvcConfigurerAdapter webMvcConfigurerAdapter(
			@Value("${isb.swagger:true}") final boolean enableSwagger) {
		// The flag is captured when this bean is created and read only when Spring asks for
		// resource handlers.
		return new WebMvcConfigurerAdapter() {
			@Override
			public void addResourceHandlers(ResourceHandlerRegistry registry) {
				if (enableSwagger) {
					// A request for /swagger/index.html resolves to isb-swagger/index.html on the
					// classpath; with the flag false no mapping is added.
					registry.addResourceHandler("/swagger/**")
							.addResourceLocations("classpath:/isb-swagger/");
				}
			}
		};
	}
	
	/**
	 * Store the ISB startup time which is merged in to the /info endpoint information
	 */
	@Autowired
	public void setInfoProperties(ConfigurableEnvironment env) {
		Properties props = new Properties();
		// This is when the JVM started, in milliseconds since the epoch, not when this method
		// runs.
		props.put("info.isb.startTime", ManagementFactory.getRuntimeMXBean().getStartTime());
		// addFirst gives this source top precedence, so it wins over any other source defining
		// info.isb.startTime.
		env.getPropertySources().addFirst(new PropertiesPropertySource("extra-info-props", props));
	}

}
