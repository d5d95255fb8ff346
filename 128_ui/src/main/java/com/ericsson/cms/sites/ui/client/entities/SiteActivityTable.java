package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The site activity of one site: one row per site title, each cell a column that the activity
 * screen shows as a widget and the CSV export writes as its text (toString).
 */
public class SiteActivityTable implements IsSerializable {

	private int siteId;
	private String siteName;
	private List<List<Column>> dataRows = new ArrayList<List<Column>>();

	public SiteActivityTable() {
	}

	public SiteActivityTable(int siteId, String siteName) {
		this.siteId = siteId;
		this.siteName = siteName;
	}

	public int getSiteId() {
		return siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public List<List<Column>> getDataRows() {
		return dataRows;
	}

	public void addDataRow(List<Column> dataRow) {
		dataRows.add(dataRow);
	}

	/** A cell of the table. */
	public abstract static class Column implements IsSerializable {
		public abstract Widget getWidget();
	}

	/** Plain text. */
	public static class TextColumn extends Column {
		private String text;

		public TextColumn() {
		}

		public TextColumn(String text) {
			this.text = text;
		}

		@Override
		public Widget getWidget() {
			return new Label(text);
		}

		@Override
		public String toString() {
			return text == null ? "" : text;
		}
	}

	/** Text linking to a history token of the portal, e.g. the site view. */
	public static class HyperlinkColumn extends Column {
		private String text;
		private String token;

		public HyperlinkColumn() {
		}

		public HyperlinkColumn(String text, String token) {
			this.text = text;
			this.token = token;
		}

		@Override
		public Widget getWidget() {
			return new Hyperlink(text, token);
		}

		@Override
		public String toString() {
			return text == null ? "" : text;
		}
	}

	/** The title of the row, shown by its id. */
	public static class TitleThumbnailColumn extends Column {
		private long titleId;

		public TitleThumbnailColumn() {
		}

		public TitleThumbnailColumn(long titleId) {
			this.titleId = titleId;
		}

		@Override
		public Widget getWidget() {
			return new Label(String.valueOf(titleId));
		}

		@Override
		public String toString() {
			return String.valueOf(titleId);
		}
	}

	/** The distribution status of a site title on a distribution site. */
	public static class DistTitleStatusColumn extends Column {
		private UIDistributionStatus status;

		public DistTitleStatusColumn() {
		}

		public DistTitleStatusColumn(UIDistributionStatus status) {
			this.status = status;
		}

		@Override
		public Widget getWidget() {
			return new Label(toString());
		}

		@Override
		public String toString() {
			return status == null ? "" : status.name();
		}
	}

	/** The deployment status of a site title on a tracking site. */
	public static class TrackTitleStatusColumn extends Column {
		private UITrackingStatus status;

		public TrackTitleStatusColumn() {
		}

		public TrackTitleStatusColumn(UITrackingStatus status) {
			this.status = status;
		}

		@Override
		public Widget getWidget() {
			return new Label(toString());
		}

		@Override
		public String toString() {
			return status == null ? "" : status.name();
		}
	}
}
