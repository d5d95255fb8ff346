/*
 * Serves per-profile image and cache settings that are read once from a YAML file, and falls back
 * to built-in defaults for any setting it cannot find. A single lazily created instance loads the
 * file into a map from profile name to that profile's key/value settings. Each public getter
 * passes a profile name and a key to getConfigListFromProfile or getConfigObjectFromProfile, which
 * look the value up in that map. A missing file, a blank or unknown profile, or a missing key all
 * lead to the default value. getImageProfile reads a profile name from a subscription profile
 * fetched through meManager.
 */
package com.ericsson.cms.me.config;

import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;
import com.mirovio.cms.service.api.kube.helper.YamlHelper;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeSetting {

    private static final Logger log = LoggerFactory.getLogger(MeSetting.class);

    /**
     * Returned as the same list instance whenever a profile has no ratios, so every caller shares
     * it and must not modify it.
     */
    private static final List<String> DEFAULT_IMAGEASPECTRATIO = Arrays.asList("4:3", "3:4", "2:3", "16:9", "3:2", "1:1");

    /**
     * Default priority orders keyed by ProviderEnum name. Each image-list getter reads one of
     * these maps with provider.name() when the profile has no value for its key. The same pattern
     * applies to the five maps below.
     */
    private static final Map<String, List<String>> DEFAULT_MOVIEKEYARTIMAGEPRIORITYMAP = new HashMap<String, List<String>>() {{
        put(ProviderEnum.fyi.name(), Arrays.asList("PRKA", "PREP", "CRCG", "SRGN", "PRGN"));
        put(ProviderEnum.gracenote.name(), Arrays.asList("Iconic", "Key Art", "Scene Still"));
    }};

    private static final Map<String, List<String>> DEFAULT_MOVIEPOSTERIMAGEPRIORITYMAP = new HashMap<String, List<String>>() {{
        put(ProviderEnum.fyi.name(), Arrays.asList("PRMP", "PRBA", "SRBA", "SNBA", "PRMT", "SRGN", "PRGN", "SRSC"));
        put(ProviderEnum.gracenote.name(), Arrays.asList("VOD Art", "Box Art", "Poster Art", "Poster", "Staple"));
    }};

    private static final Map<String, List<String>> DEFAULT_EPISODEKEYARTIMAGEPRIORITYMAP = new HashMap<String, List<String>>() {{
        put(ProviderEnum.fyi.name(), Arrays.asList("PRKA", "PREP", "SNKA", "SRKA", "CRCG", "PRGN"));
        put(ProviderEnum.gracenote.name(), Arrays.asList("Iconic", "Episode"));
    }};

    private static final Map<String, List<String>> DEFAULT_EPISODEPOSTERIMAGEPRIORITYMAP = new HashMap<String, List<String>>() {{
        put(ProviderEnum.fyi.name(), Arrays.asList("SRSC", "SNSC", "SRBA", "PRBA", "SNBA", "CRCG", "PRGN"));
        put(ProviderEnum.gracenote.name(), Arrays.asList("Poster Art", "Poster", "Banner-L1", "Banner", "Banner-LO", "Banner-L1T", "Banner-L2T"));
    }};

    private static final Map<String, List<String>> DEFAULT_SERIESKEYARTIMAGEPRIORITYMAP = new HashMap<String, List<String>>() {{
        put(ProviderEnum.fyi.name(), Arrays.asList("SRKA", "SNKA", "PRKA", "PREP", "CRCG", "SRGN", "SNGN", "PRGN"));
        put(ProviderEnum.gracenote.name(), Arrays.asList("Iconic", "Cast in Character", "Cast Ensemble"));
    }};

    private static final Map<String, List<String>> DEFAULT_SERIESPOSTERIMAGEPRIORITYMAP = new HashMap<String, List<String>>() {{
        put(ProviderEnum.fyi.name(), Arrays.asList("SRSC", "SRBA", "SNSC", "SNBA", "PRKA", "PREP", "CRCG", "SRGN", "SNGN", "PRGN"));
        put(ProviderEnum.gracenote.name(), Arrays.asList("Poster Art", "Poster", "Banner-L1", "Banner", "Banner-LO", "Staple", "Banner-L2", "Banner-L3"));
    }};

    /**
     * Used when MaximumCacheResultLimit is absent or is not an Integer.
     */
    private static final Integer DEFAULT_MAXIMUMCACHERESULTLIMIT = 10;

    private static final Boolean DEFAULT_ENABLEPOSTERIMAGEFILTERINGBYLANGUAGE = false;

    private final IMEManager meManager;

    public enum ProviderEnum {
        fyi,
        gracenote
    }

    /**
     * Runs once, through the holder class, and this is the only place the file is read, so later
     * edits to it are not seen. The YAML root is cast unchecked to a map whose top-level keys are
     * profile names. If the file is missing or reading throws IOException, map stays null,
     * checkLoaded fails, and every getter returns its default.
     */
    private MeSetting() {
        String filePath = "/opt/cms/me/me.setting.yaml";
        File file = new File(filePath);
        this.meManager = (IMEManager) InjectionUtil.injectInstance("cms/MEManager/local");

        if (file.exists()) {
            try {
                this.map = (Map) YamlHelper.load(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            } catch (IOException e) {
                log.error("fail to load me setting", e);
            }
        } else {
            log.warn("{} is not exists", filePath);
        }
    }

    /**
     * The holder class is initialized on the first call, which runs the constructor then. JVM
     * class-initialization locking means concurrent first calls still build only one instance.
     */
    public static MeSetting getInstance() {
        return MeConfigInstanceHolder.INSTANCE;
    }

    private static final class MeConfigInstanceHolder {
        static final MeSetting INSTANCE = new MeSetting();
    }

    /**
     * Maps profile name to (setting key to raw YAML value). It stays null unless the constructor
     * loaded the file.
     */
    private Map<String, Map<String, Object>> map;

    private boolean checkLoaded() {
        return this.map != null;
    }

    /**
     * Reads a comma-separated string from the profile, so "16:9, 1:1" yields [16:9, 1:1]. An empty
     * result means the six default ratios are returned.
     */
    public List<String> getImageAspectRatio(String profile) {
        List<String> list = getConfigListFromProfile(profile, "ImageAspectRatio");
        if (list.isEmpty()) {
            list = DEFAULT_IMAGEASPECTRATIO;
        }
        return list;
    }

    public List<String> getMovieKeyArtImagePriorityList(String profile, ProviderEnum provider) {
        // The key is the provider constant's name, a dot and the setting name, for example
        // "<provider>.MovieKeyArtImagePriorityList". The five getters below build their keys the
        // same way.
        List<String> list = getConfigListFromProfile(profile, provider + ".MovieKeyArtImagePriorityList");
        if (list.isEmpty()) {
            list = DEFAULT_MOVIEKEYARTIMAGEPRIORITYMAP.get(provider.name());
        }
        return list;
    }

    public List<String> getMoviePosterImagePriorityList(String profile, ProviderEnum provider) {
        List<String> list = getConfigListFromProfile(profile, provider + ".MoviePosterImagePriorityList");
        if (list.isEmpty()) {
            list = DEFAULT_MOVIEPOSTERIMAGEPRIORITYMAP.get(provider.name());
        }
        return list;
    }

    public List<String> getEpisodeKeyArtImagePriorityList(String profile, ProviderEnum provider) {
        List<String> list = getConfigListFromProfile(profile, provider + ".EpisodeKeyArtImagePriorityList");
        if (list.isEmpty()) {
            list = DEFAULT_EPISODEKEYARTIMAGEPRIORITYMAP.get(provider.name());
        }
        return list;
    }

    public List<String> getEpisodePosterImagePriorityList(String profile, ProviderEnum provider) {
        List<String> list = getConfigListFromProfile(profile, provider + ".EpisodePosterImagePriorityList");
        if (list.isEmpty()) {
            list = DEFAULT_EPISODEPOSTERIMAGEPRIORITYMAP.get(provider.name());
        }
        return list;
    }

    public List<String> getSeriesKeyArtImagePriorityList(String profile, ProviderEnum provider) {
        List<String> list = getConfigListFromProfile(profile, provider + ".SeriesKeyArtImagePriorityList");
        if (list.isEmpty()) {
            list = DEFAULT_SERIESKEYARTIMAGEPRIORITYMAP.get(provider.name());
        }
        return list;
    }

    public List<String> getSeriesPosterImagePriorityList(String profile, ProviderEnum provider) {
        List<String> list = getConfigListFromProfile(profile, provider + ".SeriesPosterImagePriorityList");
        if (list.isEmpty()) {
            list = DEFAULT_SERIESPOSTERIMAGEPRIORITYMAP.get(provider.name());
        }
        return list;
    }


    /**
     * A present value that is not a Boolean makes the cast throw ClassCastException. That
     * exception is caught here, so the default false is returned with a warning. An absent value
     * returns false with no warning.
     */
    public Boolean isEnablePosterImageFilteringByLanguage(String profile) {
        try {
            Object isEnabledObj = getConfigObjectFromProfile(profile, "EnablePosterImageFilteringByLanguage");
            return (isEnabledObj != null) ? (Boolean) isEnabledObj : DEFAULT_ENABLEPOSTERIMAGEFILTERINGBYLANGUAGE;
        } catch (Exception e) {
            log.warn("Parameter EnablePosterImageFilteringByLanguage convert to boolean failed. Default value={} will be used.", DEFAULT_ENABLEPOSTERIMAGEFILTERINGBYLANGUAGE);
            return DEFAULT_ENABLEPOSTERIMAGEFILTERINGBYLANGUAGE;
        }
    }

    /**
     * A present value that is not an Integer, such as a String, fails the cast, and the default 10
     * is returned with a warning.
     */
    public Integer getMaximumCacheResultLimit(String profile) {
        try {
            Object limitObj = getConfigObjectFromProfile(profile, "MaximumCacheResultLimit");
            return (limitObj != null) ? (Integer) limitObj : DEFAULT_MAXIMUMCACHERESULTLIMIT;
        } catch (Exception e) {
            log.warn("Parameter MaximumCacheResultLimit convert to int failed. Default value={} will be used.", DEFAULT_MAXIMUMCACHERESULTLIMIT);
            return DEFAULT_MAXIMUMCACHERESULTLIMIT;
        }
    }


    /**
     * Only a String value is split: a non-blank string is split on commas and each part is
     * trimmed. String.split drops trailing empty parts, so "a, b," gives [a, b], while "a,,b"
     * keeps an empty middle element. A non-String value, a blank string or a missing key gives an
     * empty list, which every caller treats as a signal to use its default.
     */
    private List<String> getConfigListFromProfile(String profile, String key) {
        Object res = getConfigObjectFromProfile(profile, key);
        if (res instanceof String) {
            String str = (String) res;
            if (StringUtils.isNotBlank(str)) {
                String[] ratios = str.split(",");
                return Arrays.stream(ratios).map(String::trim).collect(Collectors.toList());
            }
        }
        return Collections.emptyList();
    }

    /**
     * Returns null for a blank profile, an unloaded file, an unknown profile or a missing key.
     * Callers cannot tell these cases apart and fall back to defaults in all of them.
     */
    private Object getConfigObjectFromProfile(String profile, String key) {
        if(StringUtils.isBlank(profile)) {
           return null;
        }

        if (checkLoaded() && this.map.get(profile) != null) {
            return this.map.get(profile).get(key);
        }

        return null;
    }

    /**
     * Fetches the subscription profile by id through meManager and returns the value of the first
     * non-null parameter named "Setting Profile", or "DEFAULT" if there is none. The result can be
     * passed as the profile argument of the getters above. "DEFAULT" only finds settings if the
     * YAML file has a profile with that name.
     */
    public String getImageProfile(Long profileId) {
        SubscriptionProfile profile = this.meManager.getSubscriptionProfile(profileId);
        Optional<SubscriptionProfileParam> first = profile.getParams().stream().filter(p -> Objects.nonNull(p) && "Setting Profile".equals(p.getName())).findFirst();
        return first.isPresent() ? first.get().getValue() : "DEFAULT";
    }
}
