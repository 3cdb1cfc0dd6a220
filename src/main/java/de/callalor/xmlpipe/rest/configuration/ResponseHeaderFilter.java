/*
 * A servlet filter that adds "Cache-Control: no-store" to every response, and also a
 * Strict-Transport-Security header when HSTS is turned on. init reads that switch from the
 * messenger properties, using the key callalor.messenger.rest.hsts with a default of false.
 * doFilter then applies the headers before passing the request on down the chain.
 */
package de.callalor.xmlpipe.rest.configuration;

import de.seldadex.xmlpipe.config.IMessengerProperties;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Component
public class ResponseHeaderFilter implements Filter {
	/**
	 * Stays false until init has read the property.
	 */
	private boolean useHsts;

	public ResponseHeaderFilter() {
		useHsts = false;
	}


	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The cast assumes the filter runs only for HTTP requests.
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		httpServletResponse.setHeader("Cache-Control", "no-store");
		if (useHsts) {
			// 63072000 seconds is 730 days (63072000 / 86400), about two years.
			httpServletResponse.setHeader("Strict-Transport-Security", "max-age=63072000");
		}
		// The headers are set before the chain runs, so they are in place before any part of the
		// response can be committed.
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		ApplicationContext ctx = WebApplicationContextUtils
				.getRequiredWebApplicationContext(filterConfig.getServletContext());
		IMessengerProperties messengerProperties = ctx.getBean(IMessengerProperties.class);
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
		// including a typo, leaves HSTS off.
		useHsts = Boolean.parseBoolean(messengerProperties.getProperty("callalor.messenger.rest.hsts", "false"));
	}


	@Override
	public void destroy() {
		// do nothing
	}
}
