/*
 * Models an item whose nested data (fields, creator, modifier and app) is held as JSON strings for
 * storage and decoded into objects on first access. converterObjectToString goes the other way: it
 * encodes the held objects back into those strings and derives createdOnLong from createdOn, so it
 * has to run before the strings are saved. FilterResult, FilterData and PushData carry filter
 * results, filter requests and pushed field values. Equality and hashing use itemId alone.
 */
package com.bratelin.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.ItemDao;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.internal.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Item implements Serializable {

	public static class FilterResult {
	    public static class Count {
	        
	        /**
	         * Final and set to null, so only reflection, as used by JSON deserialization, can give
	         * it a value; otherwise 0 is passed to Utils.getNative as the fallback.
	         */
	        private final Integer items = null;
	        
	        public Integer getCounts() {
	            return Utils.getNative(items, 0);
	        }
	    }
	    
	    private final Count counts = null;
	    private final List<Item> results = null;
	    
	    public Count getCounts() {
	        return counts;
	    }
	    
	    public List<Item> getResults() {
	        // Returns a copy, so callers may change it without touching the result, and an absent
	        // list gives an empty list, never null.
	        return results != null ? new ArrayList<Item>(results) : new ArrayList<Item>();
	    }
	    
	 }
    /**
     * Data structure that holds information used to request filtering of Items.
     */
    public static class FilterData {
        public static final transient int DEFAULT_LIMIT  = 10;
        public static final transient int DEFAULT_OFFSET = 0;
        private String sort_by ;
        private boolean sort_desc ;
        private HashMap<String, Object> filters;
        private int limit;
        private int offset;
        
        
        public String getSort_by() {
            return sort_by;
        }

        public void setSort_by(String sort_by) {
            this.sort_by = sort_by;
        }

        public boolean isSort_desc() {
            return sort_desc;
        }

        public void setSort_desc(boolean sort_desc) {
            this.sort_desc = sort_desc;
        }

        public HashMap<String, Object> getFilters() {
            return filters;
        }
        public void setFilters(HashMap<String, Object> filters) {
            this.filters = filters;
        }
        public int getLimit() {
            return Utils.getNative(limit, 0);
        }
        public void setLimit(int limit) {
            this.limit = limit;
        }
        public int getOffset() {
            return Utils.getNative(offset, DEFAULT_OFFSET);
        }
        public void setOffset(int offset) {
            this.offset = offset;
        }

    }
    
    /**
     * Data structure that maps pushable fields to an id belonging to an already created item.
     */
    public static class PushData implements Serializable {
		private Map<String, Object> fields;
        private String itemId;
        private String title;
        
        public Map<String, Object> getFields() {
            return fields;
        }
        public void setFields(Map<String, Object> fields) {
            this.fields = fields;
        }
        public String getItemId() {
            return itemId;
        }
        public void setItemId(String item_id) {
            this.itemId = item_id;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
       
        
    }
    
    
    /**
     * Boxed, so unlike App's id it can be null, as it is after the single-argument constructor.
     */
    private Long id;
	private String itemId ;
	private String createdOn;
	private String fieldsString;
    private String title ;
    private String modifiedByString ;
    private String createdByString ;
    private String lastEventOn ;
    private int appItemId ;
    private String appString ;
    private Long createdOnLong ;
    /**
     * Decoded copy of fieldsString; once it is filled, setFieldsString no longer changes what
     * getFields returns.
     */
    private List<Field> fields ;
    private CreatedBy modifiedBy ;
    private CreatedBy createdBy ;
    private App app; 
    private String openUrl;
    private transient DaoSession daoSession;
    private transient ItemDao myDao;

	/**
	 * Only itemId is set, which is all that equals and hashCode use.
	 */
	public Item( String itemId) {
		this.itemId = itemId;
	}

	public Item(Long id, String itemId, String createdOn, String fieldsString,
			String title, String modifiedByString, String createdByString,
			String lastEventOn, Integer appItemId, String appString,
			Long createdOnLong) {
		this.id = id;
		this.itemId = itemId;
		this.createdOn = createdOn;
		this.fieldsString = fieldsString;
		this.title = title;
		this.modifiedByString = modifiedByString;
		this.createdByString = createdByString;
		this.lastEventOn = lastEventOn;
		// Unboxes appItemId, so a null argument throws NullPointerException.
		this.appItemId = appItemId;
		this.appString = appString;
		this.createdOnLong = createdOnLong;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getFieldsString() {
		return this.fieldsString;
	}

	public void setFieldsString(String fieldsString) {
		this.fieldsString = fieldsString;
	}
	 public List<Field> getFields() {
	     // The TypeToken passes the generic List<Field> type to the parser; the result is cached,
	     // and a null result is parsed again on the next call.
	     if (fields == null) {
	        Type type = new TypeToken<List<Field>>(){}.getType();
	        fields = JsonParser.fromJson(fieldsString, type);
	     }
         return fields;
     }
	
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getModifiedByString() {
		return this.modifiedByString;
	}

	public void setModifiedByString(String modifiedByString) {
		this.modifiedByString = modifiedByString;
	}
	
    public CreatedBy getModifiedBy() {
        if (modifiedBy == null) {
            // Uses a new Gson instance, while getCreatedBy and getApp decode with JsonParser; each
            // one caches only a non-null result.
            Gson gson = new Gson();
            modifiedBy = gson.fromJson(modifiedByString, CreatedBy.class);
        }
        return modifiedBy;
    }

	public String getCreatedByString() {
		return this.createdByString;
	}

	public void setCreatedByString(String createdByString) {
		this.createdByString = createdByString;
	}
	
    public CreatedBy getCreatedBy() {
        if (createdBy == null) {
            createdBy = JsonParser.fromJson(createdByString, CreatedBy.class);
        }
        return createdBy;
    }

	public String getLastEventOn() {
		return this.lastEventOn;
	}

	public void setLastEventOn(String lastEventOn) {
		this.lastEventOn = lastEventOn;
	}

	public Integer getAppItemId() {
		return this.appItemId;
	}

	public void setAppItemId(Integer appItemId) {
		this.appItemId = appItemId;
	}

	public String getAppString() {
		return this.appString;
	}

	public void setAppString(String appString) {
		this.appString = appString;
	}
	
	public Long getCreatedOnLong() {
        return createdOnLong;
    }

    public void setCreatedOnLong(Long createdOnLong) {
        this.createdOnLong = createdOnLong;
    }
    
    

    /** To-one relationship, resolved on first access. */
    public App getApp() {
        if (app == null) {
            // Decoded from appString on the first call and then kept, so later changes to
            // appString are not seen here.
            app = JsonParser.fromJson(appString, App.class);
        }
        return app;
    }

	// KEEP METHODS - put your custom methods here
    public void converterObjectToString(){
    	appString = JsonParser.toJson(app);
    	createdByString = JsonParser.toJson(createdBy);
    	fieldsString = JsonParser.toJson(fields);
    	modifiedByString = JsonParser.toJson(modifiedBy);
    	createdOnLong = HBUtils.conertToTimeStamp(createdOn);
    }
    
    
    public void setDaoSession(DaoSession daoSession) {
    }
    
    public void delete(){
    }
    
    public void update(){
    }
    
    public void refresh(){
    }
    
    // KEEP METHODS END

	@Override
	public int hashCode() {
		// Consistent with equals: items with equal itemId share a hash, and a null itemId hashes
		// to 0.
		return itemId != null ? itemId.hashCode() : 0;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof Item){
			Item item  =(Item)o;
			// When the argument's itemId is null the result is false; otherwise it is compared
			// with this item's itemId, so a null id here also gives false.
			if(item.itemId!=null){
				return item.itemId.equals(this.itemId);
			}
		}
		return false;
	} 
	
	
	
}
