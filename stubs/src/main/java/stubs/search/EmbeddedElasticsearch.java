// Stands in for the Elasticsearch 5 cluster of the title index.
package stubs.search;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.reindex.ReindexPlugin;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeValidationException;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * An in-process node of the served
 * elasticsearch jars, reachable by transport client on 127.0.0.1 (no HTTP). Its index template
 * stores every field (the searches read stored fields), indexes a metadata field's text (a key
 * "/ASSET/...") as its whole value in lower case, as the query builders' term, prefix and wildcard
 * queries look it up, and gives other text fields a keyword "raw" sub-field. The title indices are made if missing. Data lives under the given home folder.
 */
public final class EmbeddedElasticsearch {

    private static final String TEMPLATE = "/stubs/search/title-index-template.json";

    private final Node node;

    private EmbeddedElasticsearch(Node node) {
        this.node = node;
    }

    /** A node with the transport plug-in and the reindex module (delete-by-query) on the class path. */
    private static final class TransportNode extends Node {
        TransportNode(Settings settings) {
            super(InternalSettingsPreparer.prepareEnvironment(settings, null),
                Arrays.asList(Netty4Plugin.class, ReindexPlugin.class));
        }
    }

    /** Starts a one-node cluster of the name on 127.0.0.1:port and puts the index template. */
    public static EmbeddedElasticsearch start(File home, String clusterName, int port)
        throws NodeValidationException, IOException {
        Settings settings = Settings.builder().put("path.home", home.getAbsolutePath())
            .put("cluster.name", clusterName).put("node.name", "cms-embedded")
            .put("network.host", "127.0.0.1").put("transport.type", "netty4")
            .put("transport.tcp.port", port).put("http.enabled", false).build();
        // The node's own assertions (on with -ea, as in tests) fail on cgroup v2 hosts when it
        // probes the OS; they are left off for its packages.
        EmbeddedElasticsearch.class.getClassLoader().setPackageAssertionStatus("org.elasticsearch", false);
        Node node = new TransportNode(settings);
        node.start();
        byte[] template;
        try (InputStream in = EmbeddedElasticsearch.class.getResourceAsStream(TEMPLATE)) {
            template = org.apache.commons.io.IOUtils.toByteArray(in);
        }
        node.client().admin().indices().preparePutTemplate("cms-titles").setSource(template, XContentType.JSON).get();
        // the title indices an installed cluster holds (a search of a missing one fails "no such index")
        for (com.ericsson.cms.search.ElasticSearchIndexType type : com.ericsson.cms.search.ElasticSearchIndexType.values()) {
            String index = com.ericsson.cms.search.util.ElasticSearchUtil.getElasticSearchIndexName(type);
            if (!node.client().admin().indices().prepareExists(index).get().isExists()) {
                node.client().admin().indices().prepareCreate(index).get();
            }
        }
        node.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get();
        return new EmbeddedElasticsearch(node);
    }

    public void stop() throws IOException {
        node.close();
    }
}
