/*
 * Runs the rest of the filter chain into one response wrapper, then forwards the same request to a
 * postprocessor path taken from an init parameter, with a second wrapper as the response. Request
 * attributes set before the forward mark the request as handled and hand the original URI and the
 * first wrapper to the postprocessor. Afterwards the bytes of one wrapper are written to the real
 * response, chosen by whether the postprocessor set STOP_CHAIN. init or setFilterConfig must run
 * before doFilter, since config and postprocessor come only from them.
 */
package com.cj.generic1flt;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Generic1Filter implements javax.servlet.Filter,Generic1Const
{

 

  

  private  FilterConfig config;
  /**
   * Once this instance's init or setFilterConfig clears it, setFilterConfig does nothing.
   */
  private boolean no_init=true;
  
// ----------------------------------------------------------------- init 
 public void  init(FilterConfig fc) 
       throws ServletException
    {
        config=fc;
        no_init=false;
        initRoute();
        System.out.println("Generic postprocessor "+CPR+VERSION);
    }
 
  // ----------------------------------------------------------------- destroy
  /**
   * called by the web container to indicate to a filter that it is being taken
   * out of service.<p>
   */
  public void destroy() 
  {
    config=null;
  }

  // --------------------------------------------------------------getFilterConfig
  /**
      gets this Filter's FilterConfig object.
      @return FilterConfig
      <p>
    */
  public FilterConfig getFilterConfig() { return config; }
  
  public void setFilterConfig(String qry)
  {
  }
  /** sets this Filter's FilterConfig object (only once).
   *  @param   c FilterConfig
   *  <p>
   */
  public void setFilterConfig(FilterConfig c)
  { 
	    // Only the first call sets config and runs initRoute; later calls, and calls after init,
	    // are ignored.
	    if(no_init)
	    {
	        no_init=false;
	        config=c;
	        initRoute();
	        System.out.println("Generic postprocessor "+CPR+VERSION);
	    }
  }

  /**
      runs the chain into a wrapper, forwards to the postprocessor and
      writes either the chain's or the postprocessor's output
      <p>
   */
  public void doFilter(ServletRequest request, ServletResponse  response,
                       FilterChain chain) throws IOException, ServletException 
  {
	  String done = (String) request.getAttribute(INJECT_CHAIN);
      String rq = ((HttpServletRequest) request).getRequestURI();
      // Without a postprocessor, or when INJECT_CHAIN is already set (as on the forwarded pass if
      // it runs through this filter again), the request goes through the chain unchanged, which
      // stops the forward from recursing.
      if(postprocessor != null && done == null )
      {
     	 PostResponseWrapper pres= new PostResponseWrapper(((HttpServletResponse)response));
     	 PostResponseWrapper fakePres= new PostResponseWrapper(((HttpServletResponse)response));
     	 chain.doFilter(request, pres);
     	 
     	 
    	 
     	 // Set after the chain has run, so the chain never sees them, and before the forward, so
     	 // the postprocessor does.
     	 request.setAttribute(INJECT_CHAIN,"yes"); // prevent reentry
     	 request.setAttribute(ORIGINAL_URI, rq); // remember the original URI
     	 request.setAttribute(WRAPPER_CHAIN, pres); // allow reuse of the wrapper
     	                                            // used by the doFilter

     	 
         RequestDispatcher rd=config.getServletContext().getRequestDispatcher(postprocessor);

         // The servlet context returns null when it cannot give a dispatcher for the path.
         if(rd==null)
         {
         	throw new ServletException("could not get postprocessor "+postprocessor);
         }


	     rd.forward(request,fakePres); // postprocessor output goes to a separate wrapper
	     
	     
         OutputStream out0 = response.getOutputStream();
         byte[] dta=null;
         String contentType=null;
         
         
         // Any non-null STOP_CHAIN value set by the postprocessor selects its output; otherwise
         // the chain's data and content type are sent.
         if(request.getAttribute(STOP_CHAIN)==null) // use original data?
         {
        	 dta = pres.getData();
             contentType = pres.getContentType();
         } else
         {
        	 dta = fakePres.getData();
             contentType = fakePres.getContentType();
         }


         // A null content type leaves the response's type as it is.
         if(contentType!=null)
         {
          	response.setContentType(contentType);
         }
         out0.write(dta);
         out0.flush();
         // Closing the stream ends the response, so nothing further can be written to it.
         out0.close();
     	 
      } else
      {
          chain.doFilter(request, response);
      }
      	
   }

   /**
    * Context-relative path passed to getRequestDispatcher, which requires it to begin with a
    * slash; set only by initRoute.
    */
   private String postprocessor;
  
 // ------------------------------ initRoute
 //                                
 public void initRoute() 
 {   
		// Needs config already set; a null result makes doFilter pass every request straight
		// through the chain.
		postprocessor = this.config.getInitParameter(POSTPROCESSOR);
		
		
		if(postprocessor == null)
		{
			System.out.println("Generic postprocessor: could not get initial parameter "+POSTPROCESSOR);
		}
   }
    
}
