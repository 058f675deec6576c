/*
 * Starts the example application on a random port once for each nested class, each with its own
 * properties, and checks the library's HTTP answers. Enclosed runs every nested class.
 * ExampleClient gives them the autowired TestRestTemplate and assertAnswer. Defaults checks the
 * start log, info, health, metrics, UI and Swagger. HealthDown and PingOptional force disk-space
 * health down. SwitchedOff turns the library's parts off and expects 404 on their paths.
 */
package net.evtatia.example;

import static org.assertj.core.api.Assertions.assertThat;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.codahale.metrics.SharedMetricRegistries;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The library's jobs, reached over HTTP in the example application, one context per set of
 * properties.
 */
@RunWith(Enclosed.class)
public class ExampleApplicationTests {

	@RunWith(SpringRunner.class)
	public abstract static class ExampleClient {

		@Autowired
		protected TestRestTemplate rest;

		/**
		 * The body only has to contain the fragment, not equal it, and as(path) names the failing
		 * path in the assertion message.
		 */
		protected void assertAnswer(String path, int status, String body) {
			ResponseEntity<String> response = rest.getForEntity(path, String.class);
			assertThat(response.getStatusCodeValue()).as(path).isEqualTo(status);
			assertThat(response.getBody()).as(path).contains(body);
		}
	}

	@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
	public static class Defaults extends ExampleClient {

		/**
		 * A class rule keeps capturing for the whole class, so it also holds the log written while
		 * the context starts.
		 */
		@ClassRule
		public static OutputCapture output = new OutputCapture();

		@Test
		public void startLogShowsAutoConfigOn() {
			assertThat(output.toString()).contains("ISB AutoConfig ON");
		}

		@Test
		public void infoHasJvmStartTime() {
			// The "isb" entry renders as a one-key map, so comparing its toString against the
			// JVM's own start time checks both the key and the value.
			Map<?, ?> info = rest.getForObject("/manage/info", Map.class);
			assertThat(info.get("isb").toString())
					.isEqualTo("{startTime=" + ManagementFactory.getRuntimeMXBean().getStartTime() + "}");
		}

		@Test
		public void healthIsUpWhenEveryIndicatorIs() {
			assertAnswer("/ping", 200, "{\"diskSpaceHealthIndicator\":{\"status\":\"UP\"");
			assertAnswer("/status", 200, "{\"diskSpaceHealthIndicator\":{\"status\":\"UP\"");
			assertAnswer("/manage/health/ping", 200, "UP");
			assertAnswer("/manage/health/status", 200, "UP");
			assertAnswer("/manage/health/info", 200, "{\"ping\":1,\"status\":1}");
		}

		@Test
		public void isbMetricsListsSpringThenSharedThenPublicMetrics() {
			// The counter is incremented once in the shared "example" registry before the listing
			// is read, so it must show count=1.
			SharedMetricRegistries.getOrCreate("example").counter("jobs").inc();
			rest.getForObject("/ping", String.class);
			List<Map<String, Object>> metrics = rest.getForObject("/manage/isb_metrics", List.class);
			List<String> registries = new ArrayList<>();
			for (Map<String, Object> metric : metrics) {
				String registry = (String) metric.get("registry");
				// Each registry name is recorded only when it differs from the previous metric's.
				// For example, spring, spring, example becomes [spring, example].
				// doesNotHaveDuplicates then proves each registry's metrics are listed together.
				if (registries.isEmpty() || !registries.get(registries.size() - 1).equals(registry)) {
					registries.add(registry);
				}
				// Every metric outside the spring and example registries must be a Gauge.
				if (!"spring".equals(registry) && !"example".equals(registry)) {
					assertThat(metric.get("type")).isEqualTo("Gauge");
				}
			}
			assertThat(registries).startsWith("spring", "example", "SystemPublicMetrics")
					.doesNotHaveDuplicates().doesNotContain("MetricReaderPublicMetrics");
			assertThat(metrics.toString()).contains("{type=Counter, registry=example, name=jobs, metric={count=1}}");
		}

		@Test
		public void uiServesItsPage() {
			String page = rest.getForObject("/manage/index.html", String.class);
			assertThat(page).contains("/manage/isb_metrics");
			// The root path and a UI route such as /manage/ui/settings must return the same page
			// as index.html, while an unknown page gives 404.
			assertAnswer("/manage/", 200, page);
			assertAnswer("/manage/ui/settings", 200, page);
			assertThat(rest.getForEntity("/manage/missing.html", String.class).getStatusCodeValue()).isEqualTo(404);
		}

		@Test
		public void swaggerListsTheLibraryApis() {
			assertAnswer("/api-docs", 200, "/default/ping-status-endpoint");
			assertAnswer("/swagger/index.html", 200, "fetch('/api-docs')");
		}
	}

	/**
	 * A threshold of Long.MAX_VALUE bytes exceeds any free disk space, so the disk-space indicator
	 * reports DOWN.
	 */
	@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
			"management.health.diskspace.threshold=9223372036854775807", "ping.optional=diskSpaceHealthIndicator2" })
	public static class HealthDown extends ExampleClient {

		@Test
		public void anIndicatorNotUpGivesDownAnd503() {
			// ping still checks it: ping.optional only names a bean whose name contains its name
			assertAnswer("/ping", 503, "{\"diskSpaceHealthIndicator\":{\"status\":\"DOWN\"");
			assertAnswer("/status", 503, "{\"diskSpaceHealthIndicator\":{\"status\":\"DOWN\"");
			assertAnswer("/manage/health/ping", 503, "DOWN");
			assertAnswer("/manage/health/status", 503, "DOWN");
		}
	}

	/**
	 * Both names are full bean names separated by a comma and a space, so diskSpaceHealthIndicator
	 * is dropped from ping.
	 */
	@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
			"management.health.diskspace.threshold=9223372036854775807", "ping.optional=redisHealthIndicator, diskSpaceHealthIndicator" })
	public static class PingOptional extends ExampleClient {

		@Test
		public void optionalIndicatorIsLeftOutOfPingOnly() {
			// With its only indicator dropped, ping answers an empty map with 200, while /status
			// still includes the DOWN indicator and gives 503.
			assertAnswer("/ping", 200, "{}");
			assertAnswer("/status", 503, "DOWN");
			assertAnswer("/manage/health/ping", 200, "UP");
			assertAnswer("/manage/health/info", 200, "{\"ping\":0,\"status\":1}");
		}
	}

	/**
	 * Each property switches off one part: the UI, Swagger, the metrics listing, and the ping and
	 * status health endpoints.
	 */
	@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = { "isb.ui=false", "isb.swagger=false",
			"isb.metrics=false", "net.evtatia.isb.ping=false" })
	public static class SwitchedOff extends ExampleClient {

		@Test
		public void switchedOffPartsAreNotServed() {
			for (String path : new String[] { "/manage/", "/manage/index.html", "/api-docs", "/swagger/index.html",
					"/manage/isb_metrics", "/manage/health/ping", "/manage/health/status", "/manage/health/info" }) {
				assertThat(rest.getForEntity(path, String.class).getStatusCodeValue()).as(path).isEqualTo(404);
			}
		}
	}
}
