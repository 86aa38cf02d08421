/*
 * Models an app record: identity, space, status, display settings, ordering and field definitions.
 * It is serializable, and a Gson annotation maps the JSON key order to appOrder. getPushable
 * builds one map from the Field list by letting each field write its push data into it.
 * Subscription and AppConfig hold subscription and configuration values. setDaoSession keeps the
 * session and the DAO it yields in transient fields, which serialization leaves out.
 */
package com.bratelin.model;

import com.google.gson.annotations.SerializedName;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.TableDao;
import com.jalsalio.sdk.domain.field.Field;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class App implements Serializable{
	private static final long serialVersionUID = -3548314497400798193L;
	/**
	 * A non-static inner class, so creating a Subscription needs an enclosing App instance.
	 */
	public  class Subscription {
        
        private int ref_id ;
        private String subscription_id ;
        private String started_on  ;
        
        public String getSubscription_id() {
            return subscription_id;
        }
        
        public void setSubscription_id(String subscription_id) {
            this.subscription_id = subscription_id;
        }
        
        public String getStarted_on() {
            return started_on;
        }
        
        public void setStarted_on(String started_on) {
            this.started_on = started_on;
        }
        
        public int getRef_id() {
            return ref_id;
        }
        
        public void setRef_id(int ref_id) {
            this.ref_id = ref_id;
        }
        
    }
	
    public enum Status {active, inactive, deleted, undefined} ;
	
	/**
	 * A primitive, so getId boxes it and never returns null, while setId(null) throws
	 * NullPointerException on unboxing.
	 */
	private long id ;
	private int appId ;
	private String status ;
	private int spaceId ;
	private String name ;
	private String itemName ;
	private boolean pinned ;
	private boolean subscribed ;
	private String spaceName ;
	private String fieldsString;
    private int iconId ;
    private String iconColor  ;
    private int viewId ;
    /**
     * Gson reads and writes this field under the JSON key order, although its accessors are named
     * for appOrder.
     */
    @SerializedName("order")
    private int appOrder ;
    private List<Field> fields ;
    private boolean allowComments ;
    private Space space ;
    
    /**
     * Visits the fields in list order, and each one writes into the same map; fields must be set
     * first, because a null list throws NullPointerException in the loop.
     */
    public HashMap<String, Object> getPushable(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Field field:fields) {
            field.getPushData(map);
        }
        return map;
    }
    
    /**
     * Static nested, so it can be built without an App; allowComments is a Boolean and stays null
     * until it is set, unlike App's primitive flag.
     */
    public static class AppConfig implements Serializable{
	private static final long serialVersionUID = 1229796955117730762L;
		private int iconId ;
        private String iconColor  ;
        private int defaultViewId ;
        private Boolean allowComments ;
    
        public int getIconId() {
            return iconId;
        }
        
        public void setIconId(int iconId) {
            this.iconId = iconId;
        }
        
        public String getIconColor() {
            return iconColor;
        }
        
        public void setIconColor(String iconColor) {
            this.iconColor = iconColor;
        }
        
        public int getDefaultViewId() {
            return defaultViewId;
        }
        
        public void setDefaultViewId(int defaultViewId) {
            this.defaultViewId = defaultViewId;
        }
        
        public Boolean getAllowComments() {
            return allowComments;
        }
        
        public void setAllowComments(boolean allowComments) {
            this.allowComments = allowComments;
        }
        
    }

    private AppConfig config ;
    
	public App() {
	}
	
	public App(long id) {
		this.id = id;
	}

	/**
	 * Sets the stored columns only; fields, space and config are left null.
	 */
	public App(long id, int appId, String status, int spaceId, String name,
			String itemName, boolean pinned, boolean subscribed,
			String spaceName, String fieldsString, int iconId,
			String iconColor, int viewId, int appOrder, boolean allowComments) {
		this.id = id;
		this.appId = appId;
		this.status = status;
		this.spaceId = spaceId;
		this.name = name;
		this.itemName = itemName;
		this.pinned = pinned;
		this.subscribed = subscribed;
		this.spaceName = spaceName;
		this.fieldsString = fieldsString;
		this.iconId = iconId;
		this.iconColor = iconColor;
		this.viewId = viewId;
		this.appOrder = appOrder;
		this.allowComments = allowComments;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The getters box the int fields, and the setters unbox their arguments, so setAppId,
	 * setSpaceId, setPinned or setSubscribed with null throws NullPointerException.
	 */
	public Integer getAppId() {
		return this.appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getSpaceId() {
		return this.spaceId;
	}

	public void setSpaceId(Integer spaceId) {
		this.spaceId = spaceId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getItemName() {
		return this.itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public boolean getPinned() {
		return this.pinned;
	}

	public void setPinned(Boolean pinned) {
		this.pinned = pinned;
	}

	public boolean getSubscribed() {
		return this.subscribed;
	}

	public void setSubscribed(Boolean subscribed) {
		this.subscribed = subscribed;
	}

	public String getSpaceName() {
		return this.spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getFieldsString() {
		return this.fieldsString;
	}

	public void setFieldsString(String fieldsString) {
		this.fieldsString = fieldsString;
	}
	
	public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }
    

    public AppConfig getConfig() {
		return config;
	}

	public void setConfig(AppConfig config) {
		this.config = config;
	}

	public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public int getAppOrder() {
        return appOrder;
    }

    public void setAppOrder(int order) {
        this.appOrder = order;
    }

    public boolean getAllowComments() {
        return allowComments;
    }

    public void setAllowComments(boolean allowComments) {
        this.allowComments = allowComments;
    }

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

	// KEEP METHODS - put your custom methods here
    public void delete(){
    }
    
    public void update(){
    }
    
    public void refresh(){
    }
    
    /**
     * Transient, so a deserialized App has no session or DAO until setDaoSession is called again.
     */
    private transient DaoSession daoSession; 
    private transient TableDao myDao;
    /**
     * The DAO comes from the session, and a null session sets both fields to null.
     */
    public void setDaoSession(DaoSession daoSession) { 
            this.daoSession = daoSession; 
            myDao = daoSession != null ? this.daoSession.getAppDao() : null; 
    } 
    // KEEP METHODS END

}
