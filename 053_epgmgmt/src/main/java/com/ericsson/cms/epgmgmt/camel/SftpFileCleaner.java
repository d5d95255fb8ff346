/*
 * Deletes processed files on an SFTP server by reusing Camel's SFTP consumer. clean builds a
 * custom endpoint from the URI whose operations delete each file, and its done file, in place of
 * retrieving it. The consumer is created with its scheduler off and given the exception handler
 * bound to the exchange's job. It is then started, run for one poll and returned.
 * createEndpointInCamelWay resolves the include option against the exchange before the consumer is
 * created.
 */
package com.ericsson.cms.epgmgmt.camel;

import com.ericsson.cms.epgmgmt.camel.processor.DeleteSourceFileExceptionHandler;
import com.ericsson.cms.epgmgmt.job.Job;
import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.Expression;
import org.apache.camel.builder.ExpressionBuilder;
import org.apache.camel.component.file.remote.RemoteFileConsumer;
import org.apache.camel.component.file.remote.RemoteFileOperations;
import org.apache.camel.component.file.remote.SftpConfiguration;
import org.apache.camel.component.file.remote.SftpEndpoint;
import org.apache.camel.component.file.remote.SftpOperations;
import org.apache.camel.component.file.remote.SftpRemoteFile;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.util.URISupport;

/**
 * This class is used to clean the process file
 *
 */
public class SftpFileCleaner extends RemoteFileCleaner {
	/**
	 * Overwritten on every clean call with the handler bean, which then carries that call's job.
	 */
	DeleteSourceFileExceptionHandler deleteFileExceptionHandler;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RemoteFileConsumer<?> clean(Exchange exchange, String uri) throws Exception {
		Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);

		SftpDeleteEndpoint sftpDeleteEndpoint = createEndpointInCamelWay(exchange, uri);
		RemoteFileConsumer<?> consumer = sftpDeleteEndpoint.createConsumer(new DeleteSourceFileProcessor());
		// With the scheduler off, polling does not repeat on its own; the single run() below
		// performs the one poll.
		consumer.setStartScheduler(false);

		deleteFileExceptionHandler = (DeleteSourceFileExceptionHandler) applicationContext.getBean("deleteFileExceptionHandler");
		// Binding the job lets failures during this poll be reported against the job that
		// triggered the cleanup.
		deleteFileExceptionHandler.setJob(job);
		consumer.setExceptionHandler(deleteFileExceptionHandler);

		consumer.start();
		consumer.run();
		return consumer;
	}

	protected SftpDeleteEndpoint createEndpointInCamelWay(Exchange exchange, String uri) throws URISyntaxException, Exception {
		String baseUri = getBaseUri(uri);
		// The configuration comes from getBaseUri's form of the URI, while the query parameters
		// are parsed from the full URI below.
		SftpConfiguration config = new SftpConfiguration(new URI(baseUri));

		URI u = new URI(uri);
		Map<String, Object> parameters = URISupport.parseParameters(u);

		SFtpComponentExt SftpDeleteComponent = new SFtpComponentExt(new DefaultCamelContext());
		SftpDeleteEndpoint sftpDeleteEndpoint = new SftpDeleteEndpoint(uri, SftpDeleteComponent, config);

		// The parameters are applied to both the configuration and the endpoint, so options for
		// either one take effect.
		SftpDeleteComponent.updateProperties(sftpDeleteEndpoint.getConfiguration(), parameters);
		SftpDeleteComponent.updateProperties(sftpDeleteEndpoint, parameters);
		// This must run after the parameters are applied, because the include value comes from the
		// URI.
		sftpDeleteEndpoint.filterFileName(exchange);

		return sftpDeleteEndpoint;
	}

	class SftpDeleteEndpoint extends SftpEndpoint {
		public SftpDeleteEndpoint(String uri, SFtpComponentExt component, SftpConfiguration configuration) {
			super(uri, component, configuration);
		}

		@Override
		public RemoteFileOperations<SftpRemoteFile> createRemoteFileOperations() {
			// Because the endpoint supplies these operations, every file the consumer would
			// download is deleted instead.
			SftpOperationsDelete operations = new SftpOperationsDelete();
			operations.setEndpoint(this);
			return operations;
		}

		public void filterFileName(Exchange exchange) {
			if (Strings.isNullOrEmpty(getInclude())) {
				return;
			}
			// The include is treated as a Simple expression, so placeholders are replaced with
			// values taken from this exchange.
			Expression expression = ExpressionBuilder.simpleExpression(getInclude());
			String finalInclue = expression.evaluate(exchange, String.class);
			setInclude(finalInclue);
		}
	}

	class SftpOperationsDelete extends SftpOperations {
		public boolean retrieveFile(String name, Exchange exchange, long size) {
			// The file's delete result is combined with the done file's result, so true means both
			// succeeded. The done file is still deleted even when deleting the file itself failed.
			boolean isDeleted = super.deleteFile(name);

			String doneFileName = SftpFileCleaner.this.getDoneFileName(name);
			if (super.existsFile(doneFileName)) {
				isDeleted = super.deleteFile(doneFileName) && isDeleted;
			}
			return isDeleted;
		}

	}
}
