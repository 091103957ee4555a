/*
 * Runs Generic1Filter in an embedded Jetty, with a content servlet behind it and a postprocessor
 * servlet at /post, and checks each job over HTTP.
 */
package com.cj.generic1flt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class Generic1FilterTest implements Generic1Const
{
  static Server server;

  /** the postprocessor's body for /page/a?stop */
  static final String POSTPROCESSED="\u00e9 /page/a <P>CHAIN</P> text/html";

  // ----------------------------------------------------------------- start
  static String start(Generic1Filter filter, String postprocessor, EnumSet<DispatcherType> types)
      throws Exception
  {
    // Port 0 lets the server pick a free port; start then reads the bound port back from the first
    // connector to build the base URL.
    server=new Server(0);
    ServletContextHandler ctx=new ServletContextHandler();
    FilterHolder fh=new FilterHolder(filter);
    if(postprocessor!=null)
    {
      // The postprocessor is set only when one is given; a null postprocessor leaves the filter
      // with no POSTPROCESSOR init parameter.
      fh.setInitParameter(POSTPROCESSOR, postprocessor);
    }
    ctx.addFilter(fh, "/*", types);
    ctx.addServlet(new ServletHolder(new HttpServlet()
    {
      protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
      {
        res.setContentType("text/html");
        // The chain writes plain ASCII bytes, so the postprocessor can decode them as US-ASCII and
        // uppercase them, e.g. "<p>chain</p>" becomes "<P>CHAIN</P>" in POSTPROCESSED.
        res.getOutputStream().write("<p>chain</p>".getBytes(StandardCharsets.US_ASCII));
      }
    }), "/page/*");
    ctx.addServlet(new ServletHolder(new HttpServlet()
    {
      protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
      {
        // The filter passes the chain's wrapper under WRAPPER_CHAIN; getData flushes its writer
        // first, so the chain's output is complete here.
        PostResponseWrapper pw=(PostResponseWrapper)req.getAttribute(WRAPPER_CHAIN);
        if(req.getParameter("stop")!=null)
        {
          // Setting STOP_CHAIN is what makes the filter send this servlet's output instead of the
          // chain's, as the first two tests compare.
          req.setAttribute(STOP_CHAIN, "yes");
        }
        // The charset in this content type becomes the wrapper writer's encoding, so the é in the
        // body is written as UTF-8.
        res.setContentType("text/plain;charset=UTF-8");
        res.getWriter().print("\u00e9 "+req.getAttribute(ORIGINAL_URI)+" "
            +new String(pw.getData(), StandardCharsets.US_ASCII).toUpperCase()+" "+pw.getContentType());
      }
    }), "/post");
    server.setHandler(ctx);
    server.start();
    return "http://localhost:"+((ServerConnector)server.getConnectors()[0]).getLocalPort();
  }

  static HttpResponse<String> get(String url) throws Exception
  {
    // BodyHandlers.ofString decodes with the Content-Type charset, falling back to UTF-8, so the é
    // in POSTPROCESSED compares as one character.
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
        HttpResponse.BodyHandlers.ofString());
  }

  static void assertBody(HttpResponse<String> r, String contentType, String body)
  {
    assertEquals(200, r.statusCode());
    assertEquals(contentType, r.headers().firstValue("Content-Type").orElse(null));
    assertEquals(body, r.body());
  }

  @AfterEach
  void stop() throws Exception
  {
    server.stop();
  }

  // ----------------------------------------------------------------- jobs
  @Test
  void chainOutputWithoutStopChain() throws Exception
  {
    String base=start(new Generic1Filter(), "/post", EnumSet.of(DispatcherType.REQUEST));
    assertBody(get(base+"/page/a"), "text/html", "<p>chain</p>");
  }

  @Test
  void postprocessorOutputWithStopChain() throws Exception
  {
    String base=start(new Generic1Filter(), "/post", EnumSet.of(DispatcherType.REQUEST));
    assertBody(get(base+"/page/a?stop"), "text/plain;charset=utf-8", POSTPROCESSED);
  }

  @Test
  void passesThroughWithoutPostprocessor() throws Exception
  {
    String base=start(new Generic1Filter(), null, EnumSet.of(DispatcherType.REQUEST));
    // With no postprocessor, the stop parameter has no effect and the chain's body and content
    // type reach the client unchanged.
    assertBody(get(base+"/page/a?stop"), "text/html", "<p>chain</p>");
  }

  @Test
  void failsWithoutDispatcher() throws Exception
  {
    // The postprocessor path has no leading slash, and the test expects the request to end in
    // status 500.
    String base=start(new Generic1Filter(), "post", EnumSet.of(DispatcherType.REQUEST));
    assertEquals(500, get(base+"/page/a").statusCode());
  }

  @Test
  void forwardDoesNotReenter() throws Exception
  {
    // With FORWARD also mapped, a forwarded dispatch passes the filter again; the same expected
    // body as with REQUEST alone shows the output is postprocessed once.
    String base=start(new Generic1Filter(), "/post",
        EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD));
    assertBody(get(base+"/page/a?stop"), "text/plain;charset=utf-8", POSTPROCESSED);
  }

  @Test
  void setFilterConfigConfiguresOnlyOnFirstCall() throws Exception
  {
    // a container that calls setFilterConfig instead of init, after another instance was
    // configured; a second call with null, if it were taken, would fail the filter's requests
    Generic1Filter filter=new Generic1Filter()
    {
      public void init(FilterConfig fc) throws ServletException
      {
        // Another instance is initialised with the same config before this one gets it through
        // setFilterConfig.
        new Generic1Filter().init(fc);
        setFilterConfig(fc);
        setFilterConfig((FilterConfig)null);
      }
    };
    String base=start(filter, "/post", EnumSet.of(DispatcherType.REQUEST));
    assertBody(get(base+"/page/a?stop"), "text/plain;charset=utf-8", POSTPROCESSED);
  }
}
