/*
 * Carries userId and jwtKey, which EMMThread serializes into request headers.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

public class HttpRequestHeadVO {
    public String userId;
    public String jwtKey;

    public HttpRequestHeadVO(String userId, String jwtKey) {
        this.userId = userId;
        this.jwtKey = jwtKey;
    }
}
