package com.sysavio.content.contentclass.util;

/**
 * Combines a content class's metadata constraints with a partner's for ingest: the same rules as
 * for viewing (the partner's defaults win; the partner's provider name and id become the provider
 * fields' defaults), so an ingested title gets what the title screens show.
 */
public class ContentClassIngestMerger extends ContentClassUIMerger {
}
