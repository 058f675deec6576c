/*
 * Serves a bundled web UI as static files from the classpath folder /isb-ui/ under the endpoint
 * path "/". Spring calls setApplicationContext first, which sets up the shared
 * ResourceHttpRequestHandler. Each later GET goes to handle, which rewrites the request path and
 * passes the request to that handler. With the isb.ui property unset the bean is still created.
 */
package net.evtatia.isb;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeansException;
import org.springframework.boot.actuate.endpoint.Endpoint;
import org.springframework.boot.actuate.endpoint.mvc.MvcEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

@Component
@ConditionalOnProperty(name = "isb.ui", matchIfMissing = true)
public class UIEndpoint implements MvcEndpoint, ApplicationContextAware {
    /**
     * Mount path returned by getPath; handle also strips this many leading characters from each
     * request path.
     */
    private String path = "/";

    /**
     * One handler for every request, configured once in setApplicationContext.
     */
    private ResourceHttpRequestHandler handler = new ResourceHttpRequestHandler();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        List<Resource> locations = new ArrayList<>();
        locations.add(new ClassPathResource("/isb-ui/"));
        handler.setApplicationContext(applicationContext);
        handler.setLocations(locations);

        try {
            // Sets up the handler after its locations are set. If this throws, the stack trace is
            // printed and context startup goes on.
            handler.afterPropertiesSet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestMapping(value = "/**", method = RequestMethod.GET)
    public ModelAndView handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String reqPath = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);

        // Removes a leading "/manage" (7 characters) but keeps the slash, e.g. "/manage/app.js"
        // becomes "/app.js".
        if (reqPath.startsWith("/manage/")) {
            reqPath = reqPath.substring(7);
        }

        // Strips the mount path, so "/app.js" becomes "app.js" and a bare "/" becomes "".
        reqPath = reqPath.substring(this.path.length());

        if ("".equals(reqPath)) reqPath = "index.html";

        // Any path starting with "ui" is answered with the UI's index page, e.g. "ui/settings"
        // becomes "/index.html".
        if (reqPath.startsWith("ui")) reqPath = "/index.html";

        // The resource handler reads the file path from this request attribute, so the rewritten
        // value must be stored here before the call.
        request.setAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE, reqPath);
        handler.handleRequest(request, response);

        // Null tells Spring MVC that the response has already been written.
        return null;
    }

    @Override
    public Class<? extends Endpoint<?>> getEndpointType() {
        return null;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public boolean isSensitive() {
        return true;
    }
}
