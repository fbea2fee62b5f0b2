package com.teldelor.hatimiraq;

import java.util.ArrayList;
import java.util.List;

// Holds the text fields and tags of one track.
final class TrackDetails
{
	final MetadataPanel panel;

	String title;
	String artist;
	String album;
	String genre;
	List tags;

	// ----------------------------------------------------------------------
	// Constructor.
	// ----------------------------------------------------------------------
	private TrackDetails(MetadataPanel panel)
	{
		this.panel = panel;
		this.title = "";
		this.artist = "";
		this.album = "";
		this.genre = "";
		// Text fields start empty and tags start as an empty list.
		this.tags = new ArrayList();
	}

	// Package-level entry point to the private constructor.
	TrackDetails(MetadataPanel panel, byte unused)
	{
		// The byte argument is ignored.
		this(panel);
	}
}
