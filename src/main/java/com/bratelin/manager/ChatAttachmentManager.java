/*
 * Stores and looks up chat attachment records through DBManager, reached through one lazily
 * created instance. saveAttacht first looks for a stored record with the same file id. If one
 * exists, it copies the new values onto that record and updates it; otherwise it inserts a new
 * row. saveChatAttachment and saveAttachtList insert without that check. The file id, local link
 * and chat id lookups call DBManager directly.
 */
package com.bratelin.manager;

import android.content.Context;

import com.bratelin.base.App;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.ChatAttachment;

import java.util.ArrayList;

public class ChatAttachmentManager extends BaseXMPPManager{
	private static ChatAttachmentManager mObj = null;
	
	private ChatAttachmentManager(Context context) {

	}
	
	public static ChatAttachmentManager getInstance() {

		if (mObj == null) {
			mObj = new ChatAttachmentManager(App.getInstance().getApplicationContext());
		}
		return mObj;
	}
	
	/**
	 * 保存附件信息
	 * @param chatAttacht	保存的聊天附件信息
	 */
	public void saveAttacht(ChatAttachment chatAttacht) {
	    // A non-null match means a row with this file id already exists, so it is overwritten in
	    // place instead of being inserted a second time.
	    ChatAttachment storedAttachment = getChatAttachmentByFileId(chatAttacht.getFileId()) ;
		if(storedAttachment!=null){
			fixRepeatAttach(storedAttachment,chatAttacht);
		}else {
			DBManager.getInstance().insertAttachment(chatAttacht);
		}
	}
	public void saveChatAttachment(ChatAttachment chatAttacht) {
		   DBManager.getInstance().insertAttachment(chatAttacht);	    
	}
	//保存附件列表信息
	public void saveAttachtList(ArrayList<ChatAttachment> chatAttachList){
		DBManager.getInstance().insertAttachmentList(chatAttachList);
	}
	
	//根据文件file_id获取聊天文件的信息
	public ChatAttachment getChatAttachmentByFileId(String fild_id){
		return DBManager.getInstance().queryAttachMentByFileId(fild_id);
	}
	
	/**
	 * 根据本地路径查找聊天附件，如果有返回聊天附件的值，如果没有返回null
	 */
	public ChatAttachment getChatAttachmentByLocallink(String locallink){		
		return DBManager.getInstance().queryAttachMentByLoaclLink(locallink);
	}
	//chatID查询聊天附件信息
	public ArrayList<ChatAttachment> getChatAttachmentBySid(String id){
		// The cast needs DBManager to return an ArrayList; any other List type throws
		// ClassCastException here.
		return (ArrayList<ChatAttachment>) DBManager.getInstance().queryAttachMentBySid(id);
	}
	@Override
	public void onDestroy() {
	}
	
	public void clearManager() {
		DBManager.getInstance().clearAttachMent();
	}
	
	/**
	 * Copies the file id, source link, local link, name and permalink onto the stored attachment
	 * and saves them through its own update(), so the stored record keeps its identity.
	 */
	private void fixRepeatAttach(ChatAttachment storedAttachment,ChatAttachment newAttachment){
		storedAttachment.setFileId( newAttachment.getFileId());
		storedAttachment.setSourceLink(newAttachment.getSourceLink());
		storedAttachment.setLocalLink(newAttachment.getLocalLink());
		storedAttachment.setName(newAttachment.getName());
		storedAttachment.setPermalink(newAttachment.getPermalink());
		storedAttachment.update();
	}
}
