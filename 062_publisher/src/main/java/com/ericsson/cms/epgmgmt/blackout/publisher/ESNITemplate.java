package com.ericsson.cms.epgmgmt.blackout.publisher;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/**
 * ESNI templates, this class contains the ESNI messages for blackout per node.
 */
public class ESNITemplate {

    /**
     * The constant AudienceId defines the audience ID for all devices.
     */
    public static final String AudienceId = "/audience/allDevices";
    /**
     * The constant AudienceTemplate defines the audience template for all devices.
     */
    public static final String AudienceTemplate = "<Audience match=\"ANY\" id=\"%s\" description=\"All Devices audience for blackout\" lastUpdated=\"%s\"/>";
    /**
     * The constant ViewingPolicyId defines the viewing policy ID for all devices.
     */
    public static final String ViewingPolicyId = "/viewingpolicy/allDevices/blackout";
    /**
     * The constant ViewingPolicyTemplate defines the viewing policy template for all devices.
     */
    public static final String ViewingPolicyTemplate =
            "<ViewingPolicy id=\"%s\" lastUpdated=\"%s\">\n" +
            "    <Audience xlink:href=\"%s\"></Audience>\n" +
            "    <action:Content>urn:scte:224:action:blackout</action:Content>\n" +
            "</ViewingPolicy>";
    /**
     * The constant PolicyId defines the policy id for all devices.
     */
    public static final String PolicyId = "/policy/allDevices/blackout";
    /**
     * The constant PolicyTemplate defines the policy template for all devices.
     */
    public static final String PolicyTemplate =
            "<Policy id=\"%s\" lastUpdated=\"%s\" >\n" +
            "    <ViewingPolicy xlink:href=\"%s\"></ViewingPolicy>\n" +
            "</Policy>";
    /**
     * The constant MediaId defines the media id by channel.
     */
    public static final String MediaId = "/media/%s";
    /**
     * The constant MediaTemplate defines the media template by channel.
     */
    public static final String MediaTemplate =
            "<Media id=\"%s\" description=\"Live channel mediaId %s\" lastUpdated=\"%s\">\n" +
            "    <AltID description=\"Blackout channel Id\">%s</AltID>%s\n" +
            "</Media>";
    /**
     * The constant ApplyMediaPointTemplate defines the applyMediaPoint template by channel media id.
     */
    public static final String ApplyMediaPointTemplate =
            "\n    <MediaPoint matchTime=\"%s\" id=\"/mediapoint/scheduleId/%s/start\" lastUpdated=\"%s\">\n" +
            "        <Apply>\n" +
            "            <Policy xlink:href=\"%s\"></Policy>\n" +
            "        </Apply>\n" +
            "    </MediaPoint>";
    /**
     * The constant RemoveMediaPointTemplate defines the removeMediaPoint template by channel media id.
     */
    public static final String RemoveMediaPointTemplate =
            "\n    <MediaPoint matchTime=\"%s\" id=\"/mediapoint/scheduleId/%s/end\" lastUpdated=\"%s\">\n" +
            "        <Remove>\n" +
            "            <Policy xlink:href=\"%s\"></Policy>\n" +
            "        </Remove>\n" +
            "    </MediaPoint>";

    /**
     * Gets resource route by joining the baseUrl and the resourceId.
     *
     * @param baseUrl    The node base url
     * @param resourceId The resourceId of the ESNI resource like: /audience, /viewingpolicy, /media ...
     * @return The resource route
     */
    public static String getResourceRoute(String baseUrl, String resourceId) {
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("baseUrl can't be null or empty");
        }

        if (resourceId == null || resourceId.trim().isEmpty()) {
            throw new IllegalArgumentException("resourceId can't be null or empty");
        }

        if (baseUrl != null && !baseUrl.trim().isEmpty() && baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        // The resourceId is appended as is, so callers must pass ids that start with "/" like the
        // constants AudienceId or PolicyId, otherwise the host and path run together.
        return baseUrl + resourceId;
    }

    /**
     * Gets audience request body.
     * The Audience resource defines subscribers, partners and devices.
     *
     * @param audienceId The audience id
     * @return The audience request body
     */
    public static String getAudienceRequestBody(String audienceId) {
        // The lastUpdated value is taken from the clock on every call in UTC, so two bodies built
        // for the same audience differ in that attribute. OffsetDateTime.toString drops zero
        // seconds, giving forms like "2020-01-01T10:00Z".
        return String.format(AudienceTemplate, audienceId, OffsetDateTime.now(ZoneOffset.UTC).toString());
    }

    /**
     * Gets viewing policy request body.
     * The ViewingPolicy resource describes a set of Actions that pertain to one Audience.
     *
     * @param viewingPolicyId The viewing policy id
     * @param audienceId      the audience id associated to this viewingPolicy
     * @return The viewing policy request body
     */
    public static String getViewingPolicyRequestBody(String viewingPolicyId, String audienceId) {
        // Argument order follows the template placeholders: id, then lastUpdated, then the
        // audience href. Swapping the last two would put the timestamp into xlink:href.
        return String.format(ViewingPolicyTemplate, viewingPolicyId, OffsetDateTime.now(ZoneOffset.UTC).toString(), audienceId);
    }

    /**
     * Gets policy request body.
     * The Policy resource contains zero to n ViewingPolicies.
     *
     * @param policyId        The policy id
     * @param viewingPolicyId the viewingPolicy id associated to this policy
     * @return The policy request body
     */
    public static String getPolicyRequestBody(String policyId, String viewingPolicyId) {
        // The placeholders run as policy id, lastUpdated, then the viewing policy href. Only one
        // ViewingPolicy link is written, although a Policy may hold several.
        return String.format(PolicyTemplate, policyId, OffsetDateTime.now(ZoneOffset.UTC).toString(), viewingPolicyId);
    }

    /**
     * Gets media request body.
     * The Media resource describes media.
     * The Media resource contains zero to n ViewingPolicyMediapoints,
     * each executing a Remove action to remove ViewingPolicies, and zero to n ViewingAppliedMediapoints,
     * each executing an Apply action to apply ViewingPolicies.
     *
     * @param mediaResourceId The media resource id
     * @param mediaId         The channel media id
     * @param lastUpdatedTime The channel updated time
     * @param channelId       The channel id
     * @param mediaPoints     the media points
     * @return The media request body
     */
    public static String getMediaRequestBody(String mediaResourceId, String mediaId, String lastUpdatedTime, String channelId, StringBuilder mediaPoints) {
        // The mediaPoints builder fills the final %s directly after the AltID element. Each media
        // point template begins with its own newline and indentation, so an empty builder leaves
        // the Media element with only the AltID line. Values are inserted without XML escaping.
        return String.format(MediaTemplate, mediaResourceId, mediaId, lastUpdatedTime, channelId, mediaPoints);
    }

    /**
     * Gets applyMediaPoint request body.
     * The ApplyMediaPoint resource describes an association between a Media and a Policy at a particular time
     * (MatchTime). When the identified Media is matched to a response from EPG Information Service or  EPG Schedule
     * Service at the identified time, then the identified Policy will be associated with that Media. ApplyMediaPoint
     * adds the Policy, it accumulates.  The  purpose of applyMediaPoint and removeMediaPoint is  to be able to reflect
     * a schedule within the service. Each resource calls must be entered in matched pairs to keep the service clean,
     * some of them  should be removed eventually.
     *
     * @param matchTime       The media point match time
     * @param scheduleId      The schedule id
     * @param lastUpdatedTime The ApplyMediaPoint updated time
     * @param policyId        The ApplyMediaPoint policy id
     * @return The applyMediaPoint request body
     */
    public static String getApplyMediaPointRequestBody(String matchTime, String scheduleId, String lastUpdatedTime, String policyId) {
        // The scheduleId becomes part of the id "/mediapoint/scheduleId/<scheduleId>/start", so
        // each schedule gets exactly one apply point, and its remove counterpart uses the same id
        // ending in "/end".
        return String.format(ApplyMediaPointTemplate, matchTime, scheduleId, lastUpdatedTime, policyId);
    }

    /**
     * Gets removeMediaPoint request body.
     * The RemoveMediaPoint resource describes an association between a Media and a Policy at a particular time
     * (MatchTime). When the identified Media is matched to a response from EPG Information Service or  EPG Schedule
     * Service at the identified time, then the identified Policy will be disassociated from that Media.  the  purpose
     * of applyMediaPoint and removeMediaPoint is  to be able to reflect a schedule within the service. Each resource
     * calls must be entered in matched pairs to keep the service clean, some of them  should be removed eventually.
     *
     * @param matchTime       The media point match time
     * @param scheduleId      The schedule id
     * @param lastUpdatedTime The removeMediaPoint updated time
     * @param policyId        The removeMediaPoint policy id
     * @return The removeMediaPoint request body
     */
    public static String getRemoveMediaPointRequestBody(String matchTime, String scheduleId, String lastUpdatedTime, String policyId) {
        // The remove point must reuse the scheduleId and policyId of the matching apply point so
        // that the pair opens and closes the same blackout window.
        return String.format(RemoveMediaPointTemplate, matchTime, scheduleId, lastUpdatedTime, policyId);
    }

}
