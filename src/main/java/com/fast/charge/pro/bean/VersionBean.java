/*
 * A plain holder for the fields parsed from the update check's reply.
 */
package com.fast.charge.pro.bean;

/**
 * The update server's answer: ret is 200 on success, and msg then holds the newest versionCode.
 */
public class VersionBean {
    public int ret;
    public int msg;
}
