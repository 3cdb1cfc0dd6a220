/*
 * A Spring HttpServletBean that only forwards: GET and POST requests go unchanged to the injected
 * IAdapterServlet, which writes the response. Any other HTTP method keeps the inherited
 * HttpServlet handling. Requests go straight to the adapter servlet, not through a Spring MVC
 * dispatcher.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HttpServletBean;

public class AdapterDispatcherServlet extends HttpServletBean
{
    private static final long serialVersionUID = 8806390254885738913L;
    
    private final IAdapterServlet adapterServlet;
    
    public AdapterDispatcherServlet(IAdapterServlet adapterServlet)
    {
        this.adapterServlet = adapterServlet;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        adapterServlet.doGet(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    { 
        adapterServlet.doPost(req, resp);
    }

}
