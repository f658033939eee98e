package com.garrevik.nextfashion.communication;

/**
 * Outcome of a hand-built SOAP post: the HTTP code, the result text and the body: the result text
 * on 200, the text after "OK" for other codes.
 */
public class Response {

    private int responseCode;
    private String errorString = "";
    private String responseBody;

    public Response() {
    }

    public Response(int responseCode, String errorString) {
        this.responseCode = responseCode;
        this.errorString = errorString;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
