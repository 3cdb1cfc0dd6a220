/*
 * Contract for the handler behind the adapter servlet mapping: GET and POST requests from adapters
 * arrive here with the raw servlet request and response, and the handler writes its answer to the
 * response.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the requests that adapters send to the messenger.
 */
public interface IAdapterServlet {

    void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
