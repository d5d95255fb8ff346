/*
 * Abstract base for config post-handlers: it leaves postHandle from IConfigPostHanlder to
 * subclasses and only holds a settable discard strategy for temporary files, injected through the
 * setter.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.posthandler;

import com.ericsson.cms.prepack.configmigration.filediscardstrategy.IFileDiscardStrategy;

public abstract class ConfigPostHandlerBase implements IConfigPostHanlder{

	private IFileDiscardStrategy tempFileDiscardStrategy;

	public IFileDiscardStrategy getTempFileDiscardStrategy() {
		return tempFileDiscardStrategy;
	}

	public void setTempFileDiscardStrategy(
			IFileDiscardStrategy tempFileDiscardStrategy) {
		this.tempFileDiscardStrategy = tempFileDiscardStrategy;
	}
	
}
