/*
 * Lists configuration keys, each carrying the setting name under which its value is cached.
 */
package com.ericsson.cms.epgmgmt.config;

public enum ConfigruationKeyEnum {
    SMTP_SERVER("mail_smtp_host"), SMTP_PORT("mail_smtp_port"), SMTP_FROM_ADDRESS("mail_from"),

    PLUGIN_LOG_PATH("pluginSeparatedLogPath"),

    SCHEDULE_TIMEZONE("scheduleTimeZone"),

    SCHEDULE_TIME_MAX_DAYS("scheduleTimeDaysNumberSetting"),

    TASK_JOB_ALIVE_TIME("taskJobLogAliveTime"), ACTIVITYlOG_ALIVE_TIME("alarmActivityLogAliveTime"),

    WORK_FOLDER("workfolder"),

    WORK_MINIMUM_MEMORY("minimum.free.memory"),

    IMAGE_STORE_LOCATION("image.store.location"),

    CRAWLER_PROXY_HOST("crawler.proxy.host"), CRAWLER_PROXY_PORT("crawler.proxy.port"), CRAWLER_PROXY_USER("crawler.proxy.user"), CRAWLER_PROXY_PWD("crawler.proxy.pwd");

    private ConfigruationKeyEnum(String text) {
        this.text = text;
    }

    private String text;

    public String getValue() {
        return this.text;
    }

    /**
     * Returns the setting name rather than the constant name, so getStringKey in ChangeReceiver
     * yields "workfolder" for WORK_FOLDER, which is the key looked up in the cache.
     */
    public String toString() {
        return this.text;
    }
}
