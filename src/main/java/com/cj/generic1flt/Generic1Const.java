/*
 * Shared constants for the postprocessing filter: the init-parameter name that holds the
 * postprocessor path, and request-attribute keys through which the filter marks a forwarded
 * request, records its URI, exposes the chain's response wrapper and lets the postprocessor choose
 * which output is sent.
 */
package com.cj.generic1flt;

/**
 * Generic1Filter implements this interface, so it uses these names unqualified.
 */
public interface Generic1Const {


/**
 * version of this code
 */
final public static String VERSION="ver. 1.2";

/**
 * copyright of this code
 */
final public static String CPR="(c) Samplecorp info@samplecorp.example ";

/**
 * initial parameter name for the postprocessor
 */
final public static String POSTPROCESSOR = "postprocessor";

/**
 * internal key to remember the original request URI
 */
final public static String ORIGINAL_URI="cjgnrc1fltr2004rgnlr";

/**
 * internal request attribute to signal a new invocation
 */
final public static String INJECT_CHAIN="cjgnrc1fltr2004jct";

/**
 * internal request attribute: the response wrapper used by the inner filter
 * chain. <p>
 * The postprocessor can get this wrapper. To get the wrapper use:
 * <pre>
 *  Object ow;
 *  ow=request.getAttribute(Generic1Const.WRAPPER_CHAIN);
 *  if(ow==null)
 *    throw new ServletException();
 *  PostResponseWrapper pw;
 *  pw=(PostResponseWrapper)ow;
 * </pre>
 */
public final static String WRAPPER_CHAIN="cjgnrc1fltr2004wrpp";


/**
 * a postprocessor can return its own data by setting the attribute STOP_CHAIN to
 * a non null value. The data written by the postprocessor will be returned
 * and the data created by the filter chain is discarded by the Generic1Filter.
 */
final public static String STOP_CHAIN="cjgnrc1fltr2004stp";

}
