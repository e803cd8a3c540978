/*
 * Serializable tenant record from the tenant list bundle; SplashActivity uses host for the site
 * URL, inst as the cookie, and name and tenantid for config.
 */
package com.cyvonia.ssc.android.phone.home.bean;

import java.io.Serializable;

/**
 * 租户列表实体类
 */
public class Tenant implements Serializable {

    public String inst;

    public String tenantid;

    public String name;

    public String host;

    public Tenant(String tenantid, String name, String host, String inst) {
        this.tenantid = tenantid;
        this.name = name;
        this.host = host;
        this.inst = inst;
    }
}
