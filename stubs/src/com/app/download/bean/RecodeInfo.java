/*
 * A small working replacement of the record kept by the maker's download library
 * (com.app.download, the original cannot be had), written from what the app's callers use.
 */
package com.app.download.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The seeds the download manager knows in this run, one per save file.
 */
public class RecodeInfo {
	private final List<FileSeed> seeds = new ArrayList<FileSeed>();

	/**
	 * The known seed for this URL, or null. A finished seed whose file is gone is forgotten.
	 */
	public synchronized FileSeed isExisted(String url) {
		if (url == null) {
			return null;
		}
		for (int i = seeds.size() - 1; i >= 0; i--) {
			FileSeed seed = seeds.get(i);
			if (url.equals(seed.getURL())) {
				if (seed.isState(8) && !new File(seed.getAbsolutePath()).exists()) {
					seeds.remove(i);
					return null;
				}
				return seed;
			}
		}
		return null;
	}

	/** A copy of the list of known seeds. */
	public synchronized List<FileSeed> getSeeds() {
		return new ArrayList<FileSeed>(seeds);
	}

	/** Adds the seed, replacing a known seed for the same file. */
	synchronized void add(FileSeed seed) {
		FileSeed old = find(seed);
		if (old == seed) {
			return;
		}
		if (old != null) {
			seeds.remove(old);
		}
		seeds.add(seed);
	}

	synchronized void remove(FileSeed seed) {
		seeds.remove(seed);
	}

	/** The known seed with the same URL and the same save file, or null. */
	synchronized FileSeed find(FileSeed seed) {
		for (FileSeed s : seeds) {
			if (s.getAbsolutePath().equals(seed.getAbsolutePath())
					&& (s.getURL() == null ? seed.getURL() == null : s.getURL().equals(seed.getURL()))) {
				return s;
			}
		}
		return null;
	}
}
