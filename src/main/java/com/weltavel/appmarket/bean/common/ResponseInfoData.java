/*
 * Carries a server response's status code and payload, both as raw strings. Data is left unparsed
 * for the caller to decode.
 */
package com.weltavel.appmarket.bean.common;

/**
 *
 * Info: 统一的请求后的字段
 *
 **/
public class ResponseInfoData {
    private String StatusCode;
    private String Data;

    public String getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(String statusCode) {
        StatusCode = statusCode;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    @Override
    public String toString() {
        return "ResponseInfo [StatusCode=" + StatusCode + ", Data=" + Data
                + "]";
    }
}
