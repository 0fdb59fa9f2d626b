/*
 * Stand-in for the BPM platform's model property, a row of APP_ACT_COE_PAL_PROP.
 */
package com.actionsoft.apps.coe.pal.pal.repository.model;

public class PALRepositoryPropertyModel {

	private final String propertyId;
	private final String propertyValue;

	public PALRepositoryPropertyModel(String propertyId, String propertyValue) {
		this.propertyId = propertyId;
		this.propertyValue = propertyValue;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public String getPropertyValue() {
		return propertyValue;
	}
}
