package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;

/**
 * Base of the commands on one kind of title document: knows the index and the document type
 * name of that kind.
 */
public abstract class BaseTitleCommand implements ElasticSearchConnection.Command {

	protected final ElasticSearchIndexType indexType;
	protected final String indexName;
	protected final String typeName;

	protected BaseTitleCommand(ElasticSearchIndexType indexType) {
		this(indexType, ElasticSearchUtil.getElasticSearchTypeName(indexType));
	}

	protected BaseTitleCommand(ElasticSearchIndexType indexType, String typeName) {
		this.indexType = indexType;
		this.indexName = ElasticSearchUtil.getElasticSearchIndexName(indexType);
		this.typeName = typeName;
	}
}
