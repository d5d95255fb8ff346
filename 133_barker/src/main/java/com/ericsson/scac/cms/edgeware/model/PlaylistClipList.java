/*
 * Wraps a growable list of playlist clips; addPlaylistClip appends to whatever list is current, so
 * after setPlaylistClips it appends to the caller's list, and after a null set it throws
 * NullPointerException.
 */
package com.ericsson.scac.cms.edgeware.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The clips of the playlist, in playing order.
 */
public class PlaylistClipList {

	private List<PlaylistClip> playlistClips = new ArrayList<PlaylistClip>();

	public List<PlaylistClip> getPlaylistClips() {
		return playlistClips;
	}

	public void setPlaylistClips(List<PlaylistClip> playlistClips) {
		this.playlistClips = playlistClips;
	}

	public void addPlaylistClip(PlaylistClip item) {
		playlistClips.add(item);
	}
}
