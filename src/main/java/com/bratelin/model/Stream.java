/*
 * Holds one stream entry: its ids, object and action, creation time, and a feed flag with a space
 * id. Data, creator, app and space are each kept twice, as a string and as a typed object. No
 * method converts between the two forms, and getData, getCreatedBy, getApp and getSpace return
 * only what was set, without parsing the strings. The class has two constructors and no
 * no-argument one, and refresh does nothing.
 */
package com.bratelin.model;

import java.io.Serializable;

public class Stream implements Serializable {

	private static final long serialVersionUID = 6718098542191922701L;

	private Long id;

	private Integer streamId;
	private String object;
	private String objectAction;

	private String createdOn;

	/**
	 * Filled from the full constructor's long createdOn argument, while the createdOn string is
	 * left for its setter.
	 */
	private long createdOnTimeStamp;

	private String dataString;
	private String createdByString;
	private String appString;
	private String spaceString;
	/**
	 * A boxed Boolean, so it can be null as well as true or false.
	 */
	private Boolean isFeed;
	private Integer spaceId;

	private StreamData data;

	private CreatedBy createdBy;

	private App app;

	private Space space;

	/**
	 * The typed data, createdBy, app and space objects stay null here, even when the matching
	 * strings are given.
	 */
	public Stream(Long id, Integer streamId, String object, String objectAction,
			long createdOn, String dataString, String createdByString,
			String appString, String spaceString, Boolean isFeed,
			Integer spaceId) {
		this.id = id;
		this.streamId = streamId;
		this.object = object;
		this.objectAction = objectAction;
		this.createdOnTimeStamp = createdOn;
		this.dataString = dataString;
		this.createdByString = createdByString;
		this.appString = appString;
		this.spaceString = spaceString;
		this.isFeed = isFeed;
		this.spaceId = spaceId;
	}

	/**
	 * Sets only id, so every other object field stays null and createdOnTimeStamp reads 0.
	 */
	public Stream(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getStreamId() {
		return this.streamId;
	}

	public void setStreamId(Integer streamId) {
		this.streamId = streamId;
	}

	public String getObject() {
		return this.object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getObjectAction() {
		return this.objectAction;
	}

	public void setObjectAction(String objectAction) {
		this.objectAction = objectAction;
	}

	public String getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getDataString() {
		return this.dataString;
	}

	public void setDataString(String dataString) {
		this.dataString = dataString;
	}

	public String getCreatedByString() {
		return createdByString;
	}

	public void setCreatedByString(String createdByString) {
		this.createdByString = createdByString;
	}

	public String getAppString() {
		return this.appString;
	}

	public void setAppString(String appString) {
		this.appString = appString;
	}

	public String getSpaceString() {
		return this.spaceString;
	}

	public void setSpaceString(String spaceString) {
		this.spaceString = spaceString;
	}

	/**
	 * Returns the stored object only; a dataString that was set is not turned into a StreamData
	 * here.
	 */
	public StreamData getData() {
		return data;
	}

	public void setData(StreamData data) {
		this.data = data;
	}

	public CreatedBy getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(CreatedBy createdBy) {
		this.createdBy = createdBy;
	}

	public Boolean getIsFeed() {
		return this.isFeed;
	}

	public void setIsFeed(Boolean isFeed) {
		this.isFeed = isFeed;
	}

	public Integer getSpaceId() {
		return this.spaceId;
	}

	public void setSpaceId(Integer spaceId) {
		this.spaceId = spaceId;
	}

	public void refresh() {
	}

	public long getCreatedOnTimeStamp() {
		return createdOnTimeStamp;
	}

	public void setCreatedOnTimeStamp(long createdOnTimeStamp) {
		this.createdOnTimeStamp = createdOnTimeStamp;
	}

	public App getApp() {
		return app;
	}

	public void setApp(App app) {
		this.app = app;
	}

	public Space getSpace() {
		return space;
	}

	public void setSpace(Space space) {
		this.space = space;
	}

}
