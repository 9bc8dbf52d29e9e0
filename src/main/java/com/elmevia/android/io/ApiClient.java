package com.elmevia.android.io;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.elmevia.android.model.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Calls the search API at the base URL in AppSettings. Blocking: call it off the main thread.
 */
public class ApiClient {
  public static final int POST = 1;

  public static class Response {
    /** The answer's text, or null when none could be read. */
    public final String body;

    Response(String body) {
      this.body = body;
    }
  }

  /** Sends params form-encoded: in the body for POST (1), in the query for any other method. */
  public static Response request(Context context, int method, String path,
      Map<String, String> params) {
    Uri.Builder form = new Uri.Builder();
    for (Map.Entry<String, String> param : params.entrySet()) {
      form.appendQueryParameter(param.getKey(), param.getValue());
    }
    String query = form.build().getEncodedQuery();
    String url = AppSettings.getInstance().getBaseUrl() + path;
    HttpURLConnection connection = null;
    try {
      if (method != POST && query != null) {
        url = url + "?" + query;
      }
      connection = (HttpURLConnection) new URL(url).openConnection();
      if (method == POST) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write((query == null ? "" : query).getBytes("UTF-8"));
        out.close();
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; ) {
        bytes.write(buffer, 0, n);
      }
      in.close();
      return new Response(bytes.toString("UTF-8"));
    } catch (IOException e) {
      Log.w("ApiClient", "No answer from " + url, e);
      return new Response(null);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
