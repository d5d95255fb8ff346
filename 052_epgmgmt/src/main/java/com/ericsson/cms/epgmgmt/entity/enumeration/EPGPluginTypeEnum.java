/*
 * Names the kind of plugin a task or partner needs, mapping task types and partner type text to
 * Provider or Publisher; each display text equals its constant name.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum EPGPluginTypeEnum {
    Provider("Provider"), Publisher("Publisher"), Enhancer("Enhancer");
    private String text;

    private EPGPluginTypeEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }

    public static EPGPluginTypeEnum getPluginType(TaskTypeEnum taskType) {
        // INGEST gives Provider, EXPORT gives Publisher, and null gives null.
        return TaskTypeEnum.isIngest(taskType) ? Provider : TaskTypeEnum.isExport(taskType) ? Publisher : null;
    }

    public static EPGPluginTypeEnum getPluginType(String type) {
        // Matching ignores case; Enhancer, any other text and null all give null.
        if (Provider.toString().equalsIgnoreCase(type)) {
            return Provider;
        }
        if (Publisher.toString().equalsIgnoreCase(type)) {
            return Publisher;
        }
        return null;
    }

    public static String convertByParnterType(String partnerType) {
        // Any text that contains provider in any case, such as EPG Provider, gives Provider;
        // everything else, EPG Receiver included, gives Publisher. A null argument throws
        // NullPointerException.
        return partnerType.toLowerCase().contains(Provider.toString().toLowerCase()) ? Provider.toString() : Publisher
                .toString();
    }

    public static boolean isPublisher(String type) {
        return Publisher.toString().equals(type);
    }

    public boolean isProvider() {
        return this.equals(Provider);
    }

    public boolean isPublisher() {
        return this.equals(Publisher);
    }
}
