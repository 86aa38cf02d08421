/*
 * Holds one notification as flat fields, with string forms of the user, data, creator and ref that
 * the lazy getters parse through JsonParser on first access and cache in object fields.
 * converterDataToString writes those cached objects back into the strings, so the string and
 * object forms stay in step only when it is called after changes. The full constructor turns
 * integer sync and submit-fail codes into enum values. Equality looks only at the notification id,
 * and the persistence hooks have empty bodies.
 */
package com.bratelin.model;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.User;
import com.jalsalio.sdk.JsonParser;

import java.io.Serializable;

public class Notification implements Serializable {
	private Long notificationId;
	private String viewedOn;
	private String createdOn;
	private boolean starred;
	private boolean system;
	private boolean isTop; //true为置顶
	private String textShort;
	private String text;
	private String type;
	private String subType;
	private String dataString;
	private String userString;
	private String createdByString;
	private Long createdOnLong;
	private Long viewedOnLong;
	private String ref;
	
	/**
	 * Its values 0 to 3 are the same codes the full constructor maps from its sync argument.
	 */
	public enum NotificationSyncType {

		SYNC(0), OUTSYNC(1), TAIL(2), BREAK(3);

		private int value;

		NotificationSyncType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Stays null after the no-argument constructor, or when the full constructor gets a sync code
	 * outside 0 to 3.
	 */
	private NotificationSyncType sync;

	public enum SyncType {

		SYNC(0), TAIL(1);

		private int value;

		SyncType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
	
	/**
	 * NORMAL carries -1, but the constructor maps only 0 and 1, so a code of -1 leaves
	 * submitFailType null rather than NORMAL.
	 */
	public enum SubmitFailType{
		NORMAL(-1),SINGLE(0),ALL(1);
		
		private int value;
		private SubmitFailType(int value){
			this.value = value;
		}
		
		public int getValue(){
			return value;
		}
	}
	
	private SubmitFailType submitFailType;

	private static final long serialVersionUID = -6093568406270347109L;

	private User user;
	private Data data;
	private CreatedBy createdBy;
	private Notifications.Ref refModel;

	/**
	 * Subject and Data are inner classes, not static ones, so building one directly in code needs
	 * an enclosing Notification instance.
	 */
	public class Subject implements Serializable {
		private String itemId;
		private String itemName;
		private String[] messages;

		public String getItemId() {
			return itemId;
		}

		public void setItemId(String itemId) {
			this.itemId = itemId;
		}

		public String getItemName() {
			return itemName;
		}

		public void setItemName(String itemName) {
			this.itemName = itemName;
		}

		public String[] getMessages() {
			return messages;
		}

		public void setMessages(String[] message) {
			this.messages = message;
		}
	}

	public class Data implements Serializable {
		private Subject subject;

		public Subject getSubject() {
			return subject;
		}

		public void setSubject(Subject subject) {
			this.subject = subject;
		}
	}

	/**
	 * The Boolean arguments are unboxed into primitive fields, so passing null for starred, system
	 * or isTop throws NullPointerException.
	 */
	public Notification(Long notificationId, String viewedOn, String createdOn,
			Boolean starred, Boolean system, Boolean isTop, String textShort,
			String text, String type, String subType, String dataString,
			String userString, String createdByString, Long createdOnLong,
			Long viewedOnLong, String ref, int sync, int submitFailType) {
		this.notificationId = notificationId;
		this.viewedOn = viewedOn;
		this.createdOn = createdOn;
		this.starred = starred;
		this.system = system;
		this.isTop = isTop;
		this.textShort = textShort;
		this.text = text;
		this.type = type;
		this.subType = subType;
		this.dataString = dataString;
		this.userString = userString;
		this.createdByString = createdByString;
		this.createdOnLong = createdOnLong;
		this.viewedOnLong = viewedOnLong;
		this.ref = ref;
		// For example, sync 2 gives TAIL, while sync 7 matches no branch and leaves the field
		// null.
		if (sync == 0) {
			this.sync = NotificationSyncType.SYNC;
		} else if (sync == 1) {
			this.sync = NotificationSyncType.OUTSYNC;
		} else if (sync == 2) {
			this.sync = NotificationSyncType.TAIL;
		} else if (sync == 3) {
			this.sync = NotificationSyncType.BREAK;
		}
		if(submitFailType == 0){
			this.submitFailType = SubmitFailType.SINGLE;
		}else if(submitFailType == 1){
			this.submitFailType = SubmitFailType.ALL;
		}
	}

	public Notification() {
	}

	public Long getNotificationId() {
		return this.notificationId;
	}

	public void setNotificationId(Long notificationId) {
		this.notificationId = notificationId;
	}

	public String getViewedOn() {
		return this.viewedOn;
	}

	public void setViewedOn(String viewedOn) {
		this.viewedOn = viewedOn;
	}

	public String getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * Boxes the primitive field, so it never returns null and reads false until set.
	 */
	public Boolean getStarred() {
		return this.starred;
	}

	public void setStarred(Boolean starred) {
		this.starred = starred;
	}

	public Boolean getSystem() {
		return this.system;
	}

	public void setSystem(Boolean system) {
		this.system = system;
	}

	public Boolean getIsTop() {
		return this.isTop;
	}

	public void setIsTop(Boolean isTop) {
		this.isTop = isTop;
	}

	public String getTextShort() {
		return this.textShort;
	}

	public void setTextShort(String textShort) {
		this.textShort = textShort;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return this.subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getDataString() {
		return this.dataString;
	}

	public void setDataString(String dataString) {
		this.dataString = dataString;
	}

	public String getUserString() {
		return this.userString;
	}

	public void setUserString(String userString) {
		this.userString = userString;
	}

	public String getCreatedByString() {
		return this.createdByString;
	}

	public void setCreatedByString(String createdByString) {
		this.createdByString = createdByString;
	}

	/**
	 * Parses userString only while the cached user is null; later edits to userString are ignored
	 * until setUser(null) clears the cache.
	 */
	public User getUser() {
		if (user == null) {
			user = JsonParser.fromJson(getUserString(), User.class);
		}
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * The same lazy parse and cache as getUser, but applied to dataString.
	 */
	public Data getData() {
		if (data == null) {
			data = JsonParser.fromJson(getDataString(), Data.class);
		}
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public CreatedBy getCreatedBy() {
		if (createdBy == null) {
			createdBy = JsonParser.fromJson(getCreatedByString(),
					CreatedBy.class);
		}
		return createdBy;
	}

	public void setCreatedBy(CreatedBy createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * Ignores the session it receives; delete, update and refresh below are likewise empty and
	 * change nothing.
	 */
	public void __setDaoSession(DaoSession daoSession) {
	}

	/**
	 * Overloads the Boolean setter; a primitive argument picks this one, and both set the same
	 * field.
	 */
	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	/**
	 * Unboxes the Long field, so it throws NullPointerException when createdOnLong was never set,
	 * as after the no-argument constructor.
	 */
	public long getCreatedOnLong() {
		return createdOnLong;
	}

	public void setCreatedOnLong(long createdOnLong) {
		this.createdOnLong = createdOnLong;
	}

	public Long getViewedOnLong() {
		return viewedOnLong;
	}

	public void setViewedOnLong(Long viewedOnLong) {
		this.viewedOnLong = viewedOnLong;
	}

	public void delete() {
	}

	public void update() {
	}

	public void refresh() {
	}

	/**
	 * Serializes from the object fields, so any object never loaded or set is written from null
	 * and replaces its string. Call the lazy getters or setters first if the stored strings must
	 * survive.
	 */
	public void converterDataToString() {
		dataString = JsonParser.toJson(data);
		userString = JsonParser.toJson(user);
		createdByString = JsonParser.toJson(createdBy);
		ref = JsonParser.toJson(refModel);
	}

	// get set

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	/**
	 * Parses ref lazily on first call, the same way the other lazy getters do.
	 */
	public Notifications.Ref getRefModel() {
		if (refModel == null) {
			refModel = JsonParser.fromJson(getRef(), Notifications.Ref.class);
		}
		return refModel;
	}

	public void setRefModel(Notifications.Ref refModel) {
		this.refModel = refModel;
	}

	public NotificationSyncType getSync() {
		return sync;
	}

	public void setSync(NotificationSyncType sync) {
		this.sync = sync;
	}

	public SubmitFailType getSubmitFailType() {
		return submitFailType;
	}

	public void setSubmitFailType(SubmitFailType submitFailType) {
		this.submitFailType = submitFailType;
	}

	/**
	 * Compares ids by intValue. A null id on either side gives false, even when an object is
	 * compared with itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Notification) {
			Notification n = (Notification) o;
			if (notificationId != null && n.getNotificationId() != null
					&& n.getNotificationId().intValue() == notificationId.intValue()) {
				return true;
			}
		}
		return false;
	}
}
