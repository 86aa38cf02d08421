/*
 * Holds icon-font glyph codes as HTML-style hexadecimal character-reference strings, and maps
 * attachment file names to one of them. Every icon constant here starts with COMMON_PREFIX.
 * Several names share one code, so code that compares icon strings cannot tell those names apart.
 * getAttachIcon pairs FILE_EXTEND_NAME with FILE_ICON by position, shifted by one, and falls back
 * to the first FILE_ICON entry.
 */
package com.bratelin.config;

/**
 * 字体图标Tff辅助类
 */
public class TTFConfig {

	/**
	 * PREFIX and COMMON_PREFIX are only the leading text shared by the codes below; neither is a
	 * complete glyph code.
	 */
	public static final String	PREFIX										= "&#x";
	public static final String	COMMON_PREFIX								= "&#xe";

	public static final String	FILTER										= "&#xe60b";
	public static final String	PENCIL										= "&#xe640";
	public static final String	LEFT_ARROW									= "&#xe60d";
	public static final String	UP_ARROW									= "&#xe621";
	public static final String	DOWN_ARROW									= "&#xe60a";
	public static final String	RIGHT_ARROW									= "&#xe618";
	public static final String	ROUND										= "&#xe619";
	public static final String	ADD											= "&#xe600";
	public static final String	CHECKMARK_FILLING							= "&#xe606";
	public static final String	CLAER										= "&#xe607";
	public static final String	CHECKED_MARK									= "&#xe605";
	/**
	 * Same code as ROUND, so both names draw the same glyph.
	 */
	public static final String	RECORDING_ICON								= "&#xe619";
	public static final String	WEIXIN_ICON									= "&#xe63d";
	// attachment
	public static final String	ATTACHMENT									= "&#xe625";
	/**
	 * Extension groups in a fixed order, where group index i selects FILE_ICON[i + 1]. Any group
	 * added, removed or reordered here must be matched in FILE_ICON, which must stay exactly one
	 * entry longer (nine groups, ten icons now).
	 */
	public static final String[][]	FILE_EXTEND_NAME							= { { "doc", "docx", "docm" }, { "gif", "jpg", "png", "jpeg" }, { "key" }, { "mindnode" }, { "pdf" }, { "xls" }, { "txt" }, { "zip" }, { "csv" } };
	/**
	 * Entry 0 is the fallback for unmatched names, and entries 1 to 9 line up with the groups
	 * above; entry 0 has the same code as ADD.
	 */
	public static final String[]	FILE_ICON									= { "&#xe600", "&#xe601", "&#xe602", "&#xe603", "&#xe604", "&#xe605", "&#xe606", "&#xe607", "&#xe608", "&#xe609" };
	public static final String	LOCK										= "&#xe91c";

	/**
	 * Scans groups in array order and returns on the first matching suffix, so earlier groups win.
	 * String.endsWith is case-sensitive and needs no dot: "report.pdf" hits group 4 and returns
	 * FILE_ICON[5], while "photo.PNG" matches nothing and gets FILE_ICON[0]. A null fileName
	 * throws NullPointerException on the first endsWith call.
	 */
	public static String getAttachIcon(String fileName) {
		for (int i = 0; i < FILE_EXTEND_NAME.length; i++) {
			for (int j = 0; j < FILE_EXTEND_NAME[i].length; j++) {
				if (fileName.endsWith(FILE_EXTEND_NAME[i][j])) {
					return FILE_ICON[i + 1];
				}
			}
		}
		// Also returned for an empty name, since no extension is a suffix of "".
		return FILE_ICON[0];
	}

	public static final String	MEMBER_FILLING	= "&#xe611";
	public static final String	LOCATION	= "&#xe948";
	public static final String	CATEGORY_ICON	= "&#xe612";
	public static final String	MESSAGE		= "&#xe613";
	public static final String	ROUND_SMALL	= "&#xe61a";
	public static final String	SEARCH_LIST	= "&#xe61c";
	public static final String	SEARCH		= "&#xe61b";
	public static final String	RADIO_SELECTED	= "&#xe620";
	/**
	 * Same code as CHECKMARK_FILLING.
	 */
	public static final String	RADIO_SELECTED2	= "&#xe606";
	public static final String	CHECK_SELECTED	= "&#xe90f";
	public static final String	CHECK_UN_SELECTED	= "&#xe90e";
	public static final String	RADIO_UN_SELECTED	= "&#xe61d";
	public static final String	WORK_HOME		= "&#xe623";
	public static final String	CONTACT			= "&#xe63b";
	public static final String	CHECK			= "&#xe636";
	public static final String	CHECKED			= "&#xe637";
	public static final String	EXCLAMATION_MARK	= "&#xe63a";
	public static final String	CLOCK				= "&#xe63e";
	public static final String	NUMBER				= "&#xe63f";
	public static final String	PC_ICON				= "&#xe928";
	public static final String	SHAREING_ICON		= "&#xe946";
	public static final String	SHARE_ICON			= "&#xe949";
	public static final String	NUMBER_LIST			= "&#xe630";
	public static final String	TANHAO				= "&#xe62c";
	public static final String	WIFI				= "&#xe62d";
	
	//state
	public static final String NO_NOTIFICATION	  	  = "&#xe615";
	public static final String ADD_ROUND_BG			  = "&#xe601";
	public static final String DEL					  = "&#xe62b";
	public static final String NO_AVAILABLE_WORKSPACE = "&#xe95f";
	/**
	 * Shares its code with NO_SPACE further down.
	 */
	public static final String NO_AVAILABLE_TABLE	  = "&#xe95e";
	/**
	 * Same code as SEARCH.
	 */
	public static final String EMPTY_SEARCH			  = "&#xe61b";
	
	//底部计数 回复 @ 
	public static final String ITEM_BOTTOM_AT		  = "&#xe926";
	public static final String ITEM_BOTTOM_STREAM	  = "&#xe91f";
	public static final String ITEM_BOTTOM_COMMENT	  = "&#xe922";
	
	//分享
	public static final String SHARE_LOOK_ONLY		  = "&#xe93a";
	public static final String SHARE_LOOK_AND_UPDATE  = "&#xe93b";
	public static final String SHARE_UPDATE_PART	  = "&#xe93c";
	public static final String SHARE_UPDATE			  = "&#xe94a";
	
	//order
	public static final String ORDER_UP_ICON		  = "&#xe61e";
	public static final String ORDER_DOWN_ICON		  = "&#xe988";
	
	//order + arrow
	public static final String ORDER_ARROW_UP		  = "&#xe914";
	public static final String ORDER_ARROW_DOWN		  = "&#xe915";
	


	//仪表盘
	public static final String NO_SPACE 		 	= "&#xe95e";
	public static final String COUNT			 	= "&#xe986";
	public static final String WIDGET_TABLE_ORDER_UP    = "&#xe98a";
	public static final String WIDGET_TABLE_ORDER_DOWN	= "&#xe98b";
	public static final String DEPARTMENT		 	= "&#xe984";
	public static final String NO_FILE		 	 	= "&#xe98f";
	//关联
	public static final String RELATION		 	 	= "&#xe91b";
	
	public static final String TEXT			 = "&#xe911";
	public static final String ADD_SPACE			 = "&#xe638";
	public static final String EMPTY_ICON			 = "&#xe905";
	public static final String PAUSE_ICON			 = "&#xe939";
	public static final String RETRY_ICON			 = "&#xe95b";
	public static final String RIGHT_ARROW_2		 = "&#xe925";
	
	
}
