/*
 * Read-only holder of an access token, a name and an ID-card number; toString prints the name and
 * id_card but leaves access_token out.
 */
package com.baidu.model;

/** The verification request that the page hands to plugin_startFaceRecognize. */
public class AccessTokenEntity {
    private String access_token;
    private String name;
    private String id_card;

    public String getAccess_token() { return access_token; }

    public String getName() { return name; }

    public String getId_card() { return id_card; }

    @Override
    public String toString() {
        return "AccessTokenEntity{name=" + name + ", id_card=" + id_card + "}";
    }
}
