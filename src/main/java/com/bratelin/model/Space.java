/*
 * Describes a space: its ids, order, role, privacy, organisation and rights. Creation and start
 * times are kept twice, as strings and as long timestamps, and the two forms are set separately.
 * The full constructor fills only the timestamps, so the string times stay null until their
 * setters run. setDaoSession, delete, update and refresh have empty bodies.
 */
package com.bratelin.model;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.SpaceDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Space implements Serializable {

	private static final long serialVersionUID = -1410218894108951192L;

	/**
	 * A separate field from spaceId; the one-argument constructor sets only this one.
	 */
	private Long id;

	private Integer spaceId;
	private Boolean autoJoin;

	private String createdOn;

	/**
	 * A primitive, so it reads 0 when set by neither the full constructor nor its setter.
	 */
	private long createdOnTimestamp;

	private Integer spaceOrder;
	private String role;
	private String privacy;
	private String name;
	private Integer orgId;

	private List<String> rights;

	private String startedOn;

	private long startedOnTimestamp;

	private String type;

	/**
	 * Transient, so Java serialization skips these fields, and nothing in this class assigns them.
	 */
	private transient DaoSession daoSession;

	private transient SpaceDao myDao;

	/**
	 * The long parameters named createdOn and startedOn go into the timestamp fields, not into the
	 * String fields of the same names. rights is stored as the list passed in.
	 */
	public Space(Long id, Integer spaceId, Boolean autoJoin, long createdOn, Integer spaceOrder, String role,
	String privacy, String name, Integer orgId, ArrayList<String> rights, long startedOn, String type) {
		this.id = id;
		this.spaceId = spaceId;
		this.autoJoin = autoJoin;
		this.createdOnTimestamp = createdOn;
		this.spaceOrder = spaceOrder;
		this.role = role;
		this.privacy = privacy;
		this.name = name;
		this.orgId = orgId;
		this.rights = rights;
		this.startedOnTimestamp = startedOn;
		this.type = type;
	}

	public Space() {
	}

	public Space(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getSpaceId() {
		return this.spaceId;
	}

	public void setSpaceId(Integer spaceId) {
		this.spaceId = spaceId;
	}

	public Boolean getAutoJoin() {
		return this.autoJoin;
	}

	public void setAutoJoin(Boolean autoJoin) {
		this.autoJoin = autoJoin;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public Integer getSpaceOrder() {
		return this.spaceOrder;
	}

	public void setSpaceOrder(Integer spaceOrder) {
		this.spaceOrder = spaceOrder;
	}

	public String getRole() {
		return this.role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getPrivacy() {
		return this.privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getOrgId() {
		return this.orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public List<String> getRights() {
		return rights;
	}

	public void setRights(List<String> rights) {
		this.rights = rights;
	}

	public String getStartedOn() {
		return startedOn;
	}

	public void setStartedOn(String startedOn) {
		this.startedOn = startedOn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getCreatedOnTimestamp() {
		return createdOnTimestamp;
	}

	public void setCreatedOnTimestamp(long createOnTimestamp) {
		this.createdOnTimestamp = createOnTimestamp;
	}

	public long getStartedOnTimestamp() {
		return startedOnTimestamp;
	}

	public void setStartedOnTimestamp(long startedOnTimestamp) {
		this.startedOnTimestamp = startedOnTimestamp;
	}

	/**
	 * Discards the given session, so daoSession stays unset.
	 */
	public void setDaoSession(DaoSession daoSession) {
	}

	public void delete() {
	}

	public void update() {
	}

	public void refresh() {
	}
}
