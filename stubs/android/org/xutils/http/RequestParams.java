// Stand-in for the xUtils HTTP client's request parameters: URL, headers, parameters,
// timeouts and an optional file to save the response to.
package org.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private static final int DEFAULT_TIMEOUT_MS = 15000;

    private final String url;
    // Headers and parameters are kept in order as {name, value} pairs
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> params = new ArrayList<String[]>();
    private int connectTimeout = DEFAULT_TIMEOUT_MS;
    private int readTimeout = DEFAULT_TIMEOUT_MS;
    private String saveFilePath;
    private boolean autoResume;

    public RequestParams(String url) {
        this.url = url;
    }

    // Adds a header; an earlier header of the same name is kept.
    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    // Sets a header, replacing any earlier header of the same name.
    public void setHeader(String name, String value) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i)[0].equalsIgnoreCase(name)) {
                headers.remove(i);
            }
        }
        headers.add(new String[] {name, value});
    }

    // Adds a parameter: query string for GET, form body for POST. Null values are skipped.
    public void addBodyParameter(String name, String value) {
        // Only string values are accepted; xUtils also takes File and other values here and sends
        // them as multipart.
        if (name == null || value == null) {
            return;
        }
        params.add(new String[] {name, value});
    }

    // Connect timeout in milliseconds.
    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    // Read timeout in milliseconds.
    public void setReadTimeout(int ms) {
        readTimeout = ms;
    }

    // Saves the response body to this file; the callback then gets the File.
    public void setSaveFilePath(String path) {
        saveFilePath = path;
    }

    // Auto-resume flag; stored only, a download always starts from the beginning.
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    // Read by RequestRunner.

    String getUrl() {
        return url;
    }

    List<String[]> getHeaders() {
        return headers;
    }

    List<String[]> getParams() {
        return params;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    int getReadTimeout() {
        return readTimeout;
    }

    String getSaveFilePath() {
        return saveFilePath;
    }
}
