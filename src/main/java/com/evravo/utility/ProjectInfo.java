/*
 * Mutable bean for one sport-type filter entry: its name, its sport type id and an int image id.
 * Every field stays at its default until a setter is called.
 */
package com.evravo.utility;

/**
 * One sport type of the home list's filter.
 */
public class ProjectInfo {
	private String name;
	private int sport_type_id;
	private int imageId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSport_type_id() {
		return sport_type_id;
	}

	public void setSport_type_id(int sport_type_id) {
		this.sport_type_id = sport_type_id;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
}
