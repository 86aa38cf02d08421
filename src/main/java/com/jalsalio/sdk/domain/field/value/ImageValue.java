/*
 * An image field value: file id, name and a set of links of three sizes. toAttachment turns it
 * into a finished ChatAttachment whose local path comes from the file id, and getPushData sends
 * only the file id.
 */
package com.jalsalio.sdk.domain.field.value;

import com.bratelin.config.Config;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.tools.HBUtils;

import java.util.HashMap;

import bratelin.api.file.FileResult;

public class ImageValue extends AbstractValue {

	private String fileId;
	private String name;
	/**
	 * Starts as an empty LinkBean, so the link getters in toAttachment have an object to read.
	 */
	private FileResult.LinkBean link = new FileResult.LinkBean();

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FileResult.LinkBean getLink() {
		return link;
	}

	/**
	 * The attachment the gallery shows for this image.
	 */
	public ChatAttachment toAttachment() {
		ChatAttachment attachment = new ChatAttachment();
		attachment.setFileId(fileId);
		attachment.setName(name);
		// The local path is Config.SDCARD_CACHE_FILE_PATH followed by HBUtils.stringToMD5 of the
		// file id, so the same file id always maps to the same cache path.
		attachment.setLocalLink(Config.SDCARD_CACHE_FILE_PATH + HBUtils.stringToMD5(fileId));
		attachment.setAttachStatus(ChatAttachment.AttachStatus.FINISH);
		// Medium becomes the permalink, source the source link and small the thumbnail; with no
		// link these stay as the attachment left them.
		if (link != null) {
			attachment.setPermalink(link.getMedium());
			attachment.setSourceLink(link.getSource());
			attachment.setThumbnailLink(link.getSmall());
		}
		return attachment;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> data = new HashMap<>();
		data.put("value", fileId);
		return data;
	}
}
