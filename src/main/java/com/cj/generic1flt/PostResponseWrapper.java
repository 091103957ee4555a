/*
 * Response wrapper that Generic1Filter hands to the filter chain and to the postprocessor: what
 * is written to it stays in its own buffer, and the filter later sends one wrapper's data itself.
 */
package com.cj.generic1flt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class PostResponseWrapper extends HttpServletResponseWrapper
{
  private final ByteArrayOutputStream data=new ByteArrayOutputStream();
  private PrintWriter writer;
  private String contentType;

  private final ServletOutputStream out=new ServletOutputStream()
  {
    public void write(int b) { data.write(b); }
    public void write(byte[] b, int off, int len) { data.write(b, off, len); }
    public boolean isReady() { return true; }
    public void setWriteListener(WriteListener wl) { }
  };

  public PostResponseWrapper(HttpServletResponse response)
  {
    super(response);
  }

  // ----------------------------------------------------------------- getData
  /**
   * gets all that was written to this wrapper so far.<p>
   * The writer's text is flushed first, so it is included in the response's character encoding.
   * @return the bytes written
   */
  public byte[] getData()
  {
    if(writer!=null)
    {
      writer.flush();
    }
    return data.toByteArray();
  }

  /**
   * the stream into this wrapper's buffer; closing it does not end the real response.<p>
   */
  public ServletOutputStream getOutputStream()
  {
    return out;
  }

  /**
   * a writer into this wrapper's buffer, in the response's character encoding.<p>
   */
  public PrintWriter getWriter() throws IOException
  {
    if(writer==null)
    {
      writer=new PrintWriter(new OutputStreamWriter(data, getCharacterEncoding()));
    }
    return writer;
  }

  // ----------------------------------------------------------------- content type
  /**
   * keeps the content type in this wrapper; the filter sets only the chosen one.<p>
   */
  public void setContentType(String type)
  {
    contentType=type;
  }

  public String getContentType()
  {
    return contentType;
  }

  /**
   * the charset of this wrapper's content type, else the real response's.<p>
   */
  public String getCharacterEncoding()
  {
    int i= contentType==null ? -1 : contentType.toLowerCase().indexOf("charset=");
    return i<0 ? super.getCharacterEncoding() : contentType.substring(i+8).trim();
  }

  /**
   * not passed on: the body that the filter sends may be the other wrapper's.<p>
   */
  public void setContentLength(int len)
  {
  }

  public void setContentLengthLong(long len)
  {
  }
}
