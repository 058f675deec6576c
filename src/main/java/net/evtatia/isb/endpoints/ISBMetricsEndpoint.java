/*
 * Gathers metrics into one flat list of records, each holding a type, a source name, a metric name
 * and the metric object. invoke reads three sources in this order and appends to one list. First
 * is the injected registry, labelled "spring". Next is every registry in SharedMetricRegistries,
 * labelled by its own name. Last is each PublicMetrics bean, labelled by its class's simple name,
 * with every value wrapped as a gauge. Duplicate names across sources are all kept.
 */
package net.evtatia.isb.endpoints;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.SharedMetricRegistries;
import com.codahale.metrics.Timer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.endpoint.Endpoint;
import org.springframework.boot.actuate.endpoint.PublicMetrics;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "isb.metrics", matchIfMissing = true)
public class ISBMetricsEndpoint implements Endpoint<Collection<ISBMetricsEndpoint.MetricInfo>> {
    /**
     * Registry injected by Spring; invoke reports it under the label "spring".
     */
    private MetricRegistry registry;
    private List<PublicMetrics> publicMetrics;

    @Autowired
    public ISBMetricsEndpoint(MetricRegistry registry, List<PublicMetrics> publicMetrics) {
        this.registry = registry;
        this.publicMetrics = publicMetrics;
    }

    /**
     * A new list is built on each call, so the result reflects the registries and beans at that
     * moment.
     */
    @Override
    public Collection<MetricInfo> invoke() {
        Collection<MetricInfo> retVal = new ArrayList<>();

        processRegistry("spring", this.registry, retVal);

        for (String registryName : SharedMetricRegistries.names()) {
            // Names come from names(), so getOrCreate returns the registry already stored under
            // that name.
            processRegistry(registryName, SharedMetricRegistries.getOrCreate(registryName), retVal);
        }

        for (PublicMetrics publicMetricsBean : publicMetrics) {
            processPublicMetrics(publicMetricsBean, retVal);
        }

        return retVal;
    }

    @Override
    public String getId() {
        return "isb_metrics";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSensitive() {
        return true;
    }

    /**
     * Adds one record per entry, with the type taken from the metric's class.
     */
    private void processRegistry(String registryName, MetricRegistry registry, Collection<MetricInfo> metrics) {
        for (Map.Entry<String, Metric> entry : registry.getMetrics().entrySet()) {
            metrics.add(new MetricInfo(registryName, entry.getKey(), entry.getValue()));
        }
    }

    private void processPublicMetrics(PublicMetrics publicMetrics, Collection<MetricInfo> metrics) {
        String registryName = publicMetrics.getClass().getSimpleName();

        // A bean whose class has exactly this simple name, in any package, adds nothing.
        if ("MetricReaderPublicMetrics".equals(registryName))
            return;

        for (org.springframework.boot.actuate.metrics.Metric<?> metric : publicMetrics.metrics()) {
            MetricInfo info = new MetricInfo();

            info.setType("Gauge");
            info.setRegistry(registryName);
            info.setName(metric.getName());
            // The value is read once here, so the gauge returns this fixed value, not a live
            // reading.
            info.setMetric(new SimpleGauge(metric.getValue()));

            metrics.add(info);
        }
    }

    /**
     * One result record; it is exposed through its getters.
     */
    public static class MetricInfo {
        private String type;
        private String registry;
        private String name;
        private Metric metric;

        public MetricInfo() {
        }

        public MetricInfo(String registry, String name, Metric metric) {
            this.type = metricType(metric);
            this.registry = registry;
            this.name = name;
            this.metric = metric;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRegistry() {
            return registry;
        }

        public void setRegistry(String registry) {
            this.registry = registry;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Metric getMetric() {
            return metric;
        }

        public void setMetric(Metric metric) {
            this.metric = metric;
        }

        /**
         * Checks run in this order and the first match wins. Any other metric is labelled with its
         * class's simple name, e.g. a Counter gives "Counter".
         */
        public String metricType(Metric metric) {
            if (metric instanceof Gauge)
                return "Gauge";
            if (metric instanceof Timer)
                return "Timer";
            if (metric instanceof Meter)
                return "Meter";
            if (metric instanceof Histogram)
                return "Histogram";

            return metric.getClass().getSimpleName();
        }
    }

    /**
     * Gauge returning the value it was built with; an inner class, so each instance also holds a
     * reference to the endpoint.
     */
    class SimpleGauge implements Gauge<Object> {
        private Object value;

        public SimpleGauge (Object value) {
            this.value = value;
        }

        @Override
        public Object getValue() {
            return this.value;
        }
    }
}
