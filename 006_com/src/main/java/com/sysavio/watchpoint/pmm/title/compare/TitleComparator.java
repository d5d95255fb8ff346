/*
 * Compares two titles by passing their metadata assets to the IAssetCompareService given at
 * construction. The outcome is wrapped in an ITitleCompareReport whose values are fixed when
 * compare returns.
 */
package com.sysavio.watchpoint.pmm.title.compare;

import com.sysavio.metadatamanager.IAssetCompareService;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;

/**
 * Compares two titles by their metadata: a title against a missing one (null, or without
 * metadata) is always different.
 */
public class TitleComparator
{
	private final IAssetCompareService assetCompareService;

	public TitleComparator(IAssetCompareService assetCompareService)
	{
		this.assetCompareService = assetCompareService;
	}

	public ITitleCompareReport compare(Title title1, Title title2)
	{
		// When either title or either metadata asset is missing, no asset comparison runs and the
		// asset report is null. The titles then differ only if they are different references:
		// compare(null, null) is not different, but two distinct titles without metadata are.
		boolean missing = title1 == null || title2 == null || title1.getAsset() == null || title2.getAsset() == null;
		final IAssetCompareReport assets = missing ? null : assetCompareService.compareAssets(title1.getAsset(), title2.getAsset());
		final boolean different = missing ? title1 != title2 : assets.isDifferent();
		return new ITitleCompareReport()
		{
			@Override
			public boolean isDifferent()
			{
				return different;
			}

			@Override
			public IAssetCompareReport getAssetCompareReport()
			{
				return assets;
			}
		};
	}

	public boolean isDifferent(Title title1, Title title2)
	{
		return compare(title1, title2).isDifferent();
	}
}
