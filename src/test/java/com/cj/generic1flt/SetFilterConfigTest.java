/*
 * setFilterConfig configures each filter instance only on its first call.
 */
package com.cj.generic1flt;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class SetFilterConfigTest
{
  @AfterEach
  void stop() throws Exception
  {
    Generic1FilterTest.server.stop();
  }

  @Test
  void onlyFirstCallConfigures() throws Exception
  {
    // a container that calls setFilterConfig instead of init, after another instance was
    // configured; a second call with null, if it were taken, would fail the filter's requests
    Generic1Filter filter=new Generic1Filter()
    {
      public void init(FilterConfig fc) throws ServletException
      {
        new Generic1Filter().init(fc);
        setFilterConfig(fc);
        setFilterConfig((FilterConfig)null);
      }
    };
    String base=Generic1FilterTest.start(filter, "/post", EnumSet.of(DispatcherType.REQUEST));
    Generic1FilterTest.assertBody(Generic1FilterTest.get(base+"/page/a?stop"),
        "text/plain;charset=utf-8", Generic1FilterTest.POSTPROCESSED);
  }
}
