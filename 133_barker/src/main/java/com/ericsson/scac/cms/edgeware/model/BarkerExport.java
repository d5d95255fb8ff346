/*
 * Gathers every part of the barker export into one object for JSON.marshall, which writes each
 * getter as a property. Under its NON_NULL setting, any part never set is left out of the
 * document. The parts are not linked to each other, so the caller fills each one in turn.
 */
package com.ericsson.scac.cms.edgeware.model;

/**
 * The barker channel export, written as one JSON document.
 */
public class BarkerExport {

	private AssetList assetList;
	private Playlist playlist;
	private Playout playout;
	private Schedule schedule;
	/**
	 * The single playout event and the event list are separate properties, and setting one does
	 * not fill the other.
	 */
	private PlayoutEvent playoutEvent;
	private PlayoutEventList playoutEventList;
	private TitleList titleList;

	public AssetList getAssetList() {
		return assetList;
	}

	public void setAssetList(AssetList assetList) {
		this.assetList = assetList;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public Playout getPlayout() {
		return playout;
	}

	public void setPlayout(Playout playout) {
		this.playout = playout;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public PlayoutEvent getPlayoutEvent() {
		return playoutEvent;
	}

	public void setPlayoutEvent(PlayoutEvent playoutEvent) {
		this.playoutEvent = playoutEvent;
	}

	public PlayoutEventList getPlayoutEventList() {
		return playoutEventList;
	}

	public void setPlayoutEventList(PlayoutEventList playoutEventList) {
		this.playoutEventList = playoutEventList;
	}

	public TitleList getTitleList() {
		return titleList;
	}

	public void setTitleList(TitleList titleList) {
		this.titleList = titleList;
	}
}
