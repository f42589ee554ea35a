package com.pelvolix.loader.ORMLite;

/**
 * One song of the cart: its number, name, singer and price level.
 */
public class Song {
	private int idx;
	private String name;
	private String singername;
	private int vollevel;

	/**
	 * Plain holder: the values are stored as given, with no check, so name and singername may be
	 * null.
	 */
	public Song(int idx, String name, String singername, int vollevel) {
		this.idx = idx;
		this.name = name;
		this.singername = singername;
		this.vollevel = vollevel;
	}

	public int getIdx() {
		return idx;
	}

	public String getName() {
		return name;
	}

	public String getSingername() {
		return singername;
	}

	public int getVollevel() {
		return vollevel;
	}
}
