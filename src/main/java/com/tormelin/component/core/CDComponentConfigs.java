/*
 * Mutable set of the app's identity values, filled by chained setters that each return this. The
 * fields are package-private so CDComponent reads them directly. Unset strings stay null and unset
 * numbers stay 0, and calling a setter again replaces the value. Because CDComponent keeps the
 * object it is given, changes made after init are seen by its getters.
 */
package com.tormelin.component.core;

/**
 * The app identity the components are set up with.
 */
public class CDComponentConfigs {
    String appId;
    String productX;
    String coreVersion;
    int serverProtocolVersion;
    int langId;
    String channel;
    String guid;
    String xguid;

    public CDComponentConfigs setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public CDComponentConfigs setProductX(String productX) {
        this.productX = productX;
        return this;
    }

    public CDComponentConfigs setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
        return this;
    }

    public CDComponentConfigs setServerProtocolVersion(int serverProtocolVersion) {
        this.serverProtocolVersion = serverProtocolVersion;
        return this;
    }

    public CDComponentConfigs setLangId(int langId) {
        this.langId = langId;
        return this;
    }

    public CDComponentConfigs setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public CDComponentConfigs setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public CDComponentConfigs setXguid(String xguid) {
        this.xguid = xguid;
        return this;
    }
}
