/*
 * Actuator MVC endpoint under "/health" with three non-sensitive GET routes. /ping and /status
 * pass the helper's responses back unchanged. /info reports how many ping and status indicators
 * the helper holds. The helper is field-injected, so a route can only be handled once injection
 * has finished.
 */
package net.evtatia.isb.ping;

import net.evtatia.isb.utils.PingStatusHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.endpoint.Endpoint;
import org.springframework.boot.actuate.endpoint.mvc.MvcEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Configuration
@ConditionalOnProperty(name = "net.evtatia.isb.ping", matchIfMissing = true)
public class PingStatusEndpoint implements MvcEndpoint {
    @Autowired
    private PingStatusHelper pingStatusHelper;

    @Override
    public String getPath() {
        return "/health";
    }

    @Override
    public boolean isSensitive() {
        // False lets the routes be reached without the access rules for sensitive endpoints.
        return false;
    }

    @Override
    public Class<? extends Endpoint> getEndpointType() {
        // Null: this endpoint is not backed by an Endpoint type.
        return null;
    }

    @RequestMapping(value = "/ping", method = RequestMethod.GET)
    public ResponseEntity<String> ping() {
        return pingStatusHelper.ping();
    }

    @RequestMapping(value = "/status", method = RequestMethod.GET)
    public ResponseEntity<String> status() {
        return pingStatusHelper.status();
    }

    @RequestMapping(value = "/info", method = RequestMethod.GET)
    public ResponseEntity<Info> info() {
        // A new Info is built on each request, so the counts are current. They are serialised
        // through the getters as "ping" and "status".
        return new ResponseEntity(new Info(), HttpStatus.OK);
    }

    /**
     * Inner class so its constructor can use the enclosing endpoint's helper.
     */
    class Info {
        private int ping;
        private int status;

        public Info() {
            this.ping = pingStatusHelper.getPingIndicators().size();
            this.status = pingStatusHelper.getStatusIndicators().size();
        }

        public int getPing() {
            return ping;
        }

        public int getStatus() {
            return status;
        }
    }
}
