/*
 * Carries the result of a client update check; isNeedWarning starts as true, and callers learn
 * whether an update exists from isUpdate.
 */
package com.jalladex.custom.net.entity;

import util.StringUtils;

import java.io.Serializable;

public class ClientUpdateInfo implements Serializable {
    public boolean isNeedWarning = true;
    public String desc;
    public String url;
    public String size;
    public String version;
    /**
     * 1 需要更新 否则不用更新
     */
    public String current_version_status;

    /**
     * The answer comes from StringUtils.isNotEmpty(url) alone; version and current_version_status
     * are not consulted.
     */
    public boolean isUpdate() {
        return StringUtils.isNotEmpty(url);
    }

    public boolean isAvailable() {
        return true;
    }
}
