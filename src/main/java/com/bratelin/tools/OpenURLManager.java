package com.bratelin.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.bratelin.manager.ChatAttachmentManager;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.ui.activity.WebActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class OpenURLManager {

	/**
	 * Single shared instance, created by the first getInstance call and kept for the life of the
	 * process.
	 */
	private static OpenURLManager mObj = null;
	private static HashMap<String, String> viewslist;// 应该打开哪个activity/fragment
	private static HashMap<String, String> firewalllist;// 防火墙

	private OpenURLManager(Context context) {

	}

	/**
	 * The application context passed here is not kept by the constructor, so the instance holds no
	 * context of its own.
	 */
	public static OpenURLManager getInstance() {
		if (mObj == null) {
			mObj = new OpenURLManager(App.getInstance()
					.getApplicationContext());
		}
		return mObj;
	}

	/**
	 * Both fields point at the activity given to doAction only while that call runs; each branch
	 * sets them by casting, and doAction resets both to null before returning.
	 */
	private ItemViewListener mItemViewListener;
	private ItemEditListener mItemEditListener;

	/*
	 * ItemViewActivity接口
	 */
	public interface ItemViewListener {
		/**
		 * Implemented by the activity passed to doAction. Each method gets the parsed query
		 * parameters, for example field_id, with the module and function keys removed in most
		 * branches.
		 */
		void showItemContact(HashMap<String, String> data);

		void modifyContact(HashMap<String, String> data);

		void showItemRichText(HashMap<String, String> data);

		void modifyRichText(HashMap<String, String> data);

		void showItemLargeText(HashMap<String, String> data);

		void modifyLargeText(HashMap<String, String> data);

		void showItemImage(HashMap<String, String> data);

		void modifyImage(HashMap<String, String> data);

		void modifySmallText(HashMap<String, String> data);

		void modifyCategory(HashMap<String, String> data);

		void modifyNumber(HashMap<String, String> data);

		void modifyEmbed(HashMap<String, String> data);

		void showAddSublist(HashMap<String, String> data);

		void modifyDate(HashMap<String, String> data);

		void modifyRelationship(HashMap<String, String> data);

		void modifySublist(HashMap<String, String> data);

		void replyComment(HashMap<String, String> data);

		void modifyFile(HashMap<String, String> data);

	}

	/*
	 * ItemEditListener接口
	 */
	public interface ItemEditListener {
		/**
		 * Implemented by the activity passed to doAction for add, modify, delete and reupload
		 * links; each method receives the parsed query parameters of the link.
		 */
		void deleteSublist(HashMap<String, String> data);

		void deleteRelationship(HashMap<String, String> data);

		void modifyImage(HashMap<String, String> data);

		void modifyLargeText(HashMap<String, String> data);

		void modifyRichText(HashMap<String, String> data);

		void modifySmallText(HashMap<String, String> data);

		void deleteImage(HashMap<String, String> data);

		void modifyContact(HashMap<String, String> data);

		void deleteContact(HashMap<String, String> data);

		void modifyNumber(HashMap<String, String> data);

		void modifyEmbed(HashMap<String, String> data);

		void modifyFile(HashMap<String, String> data);

		void deleteFile(HashMap<String, String> data);

		void showSelectFileView(HashMap<String, String> data);

		void showSelectPhotoView(HashMap<String, String> data);
		
		void showSelectCategory(HashMap<String, String> data);

		void showSelectDateView(HashMap<String, String> data);

		void showAddRelationship(HashMap<String, String> data);

		void modifySublist(HashMap<String, String> data);

		void updateFile(HashMap<String, String> data);
	}

	// 设置防火墙,虚假的数据
	private String isFireWall(String url) {
		// The map is built on the first call; get returns null for any URL that is not listed,
		// which openUrl treats as allowed.
		if (firewalllist == null) {
			firewalllist = new HashMap<String, String>();
			firewalllist.put("file:///android_asset/html/### ",
					"noEffectiveLink");

		}
		return firewalllist.get(url);
	}

	private String getOpenViewPackageString(String module, String function) {
		// The key joins both parts with an underscore, e.g. module "user" and function "view" give
		// "user_view".
		String key = module + "_" + function;
		if (viewslist == null) {
			viewslist = new HashMap<String, String>();

		}
		return viewslist.get(key);
	}

	public void openUrl(String url, Activity currentActivity) {

		// A null URL, or one whose firewall entry is "noEffectiveLink", is dropped without opening
		// anything.
		if ((url != null)
				&& ((isFireWall(url) == null) || (!isFireWall(url)
						.equals("noEffectiveLink")))) {

			if (!TextUtils.isEmpty(Config.HOST) && url.contains(Config.HOST)) {

				// The URL is split at every '?', and only the segment after the first one is
				// examined.
				String[] spilturl = url.split("[?]");
				if (spilturl.length > 1) {
					String finalurl = splitParams(spilturl[1]);
					if (!finalurl.equals("")) {
						doAction(finalurl, currentActivity);
					} else {
						openWebLink(currentActivity, url);
					}
				} else {
					openWebLink(currentActivity, url);
				}

			} else if (url.startsWith("bratelin://")) {
				// local
				doAction(url, currentActivity);
			} else {
				// open web link
				openWebLink(currentActivity, url);
			}

		}
	}

	public void doAction(String url, Activity currentActivity)

	{
		// The activity is required both to start intents and to serve as the listener for the
		// callbacks.
		if (currentActivity == null) {

			throw new RuntimeException("当前的Activity不能为空");
		}
		// With no '?' in the URL the map is empty, so module is null and nothing is dispatched;
		// only the listener fields are cleared.
		HashMap<String, String> data = parseLoaclParams(url);
		String module = data.get("module");
		String function = data.get("function");

		// function cannot be null here, because parseLoaclParams always stores module and function
		// together.
		if ((module != null) && !module.equals("") && !function.equals("")) {

			if (function.equals("view")) {

				if (module.equals("item")) {
					// open item

					String itemId = data.get("item_id");
					// field_id is the key that splitParams produces for host links, so those links
					// also reach this branch.
					if (itemId == null) {
						itemId = data.get("field_id");
					}

					Intent intent = new Intent(currentActivity,
							ItemActivity.class);
					intent.putExtra("EXTRA_APP_ID", 0);
					intent.putExtra("EXTRA_ITEM_VIEW_TYPE", false);
					// parseInt throws NumberFormatException when neither key is present or the
					// value is not numeric; nothing here catches it.
					intent.putExtra("EXTRA_ITEM_ID",
							Integer.parseInt(itemId));
					currentActivity.startActivityForResult(intent, 0);

				} else if (module.equals("table"))

				{
					// openTable
					String tableId = data.get("table_id");
					// table_id must be a parseable integer; the table screen is started by
					// ItemListActivity's own helper.
					ItemListActivity.startForOpenTable(currentActivity,
							Integer.parseInt(tableId));

				} else if (module.equals("space"))

				{
					// These keys are read in camel case, unlike the snake_case keys used by the
					// other branches.
					String spaceId = data.get("spaceId");
					String spaceName = data.get("spaceName");
					Intent intent = new Intent();
					intent.putExtra("intentSpaceId", Integer.valueOf(spaceId));
					intent.putExtra("intentSpaceName", spaceName);
					intent.setClass(currentActivity, SpaceActivity.class);
					currentActivity.startActivityForResult(intent, 0);

				} else if (module.equals("user"))

				{
					String openViewPackage = getOpenViewPackageString(module,
							function);
					Intent intent = new Intent();

				} else if (module.equals("contact"))

				{
					// The cast throws ClassCastException if the activity does not implement
					// ItemViewListener. module and function are removed so that the listener
					// receives only the query parameters.
					mItemViewListener = (ItemViewListener) currentActivity;
					data.remove("function");
					data.remove("module");
					mItemViewListener.showItemContact(data);

				} else if (module.equals("richText"))

				{

					mItemViewListener = (ItemViewListener) currentActivity;
					data.remove("function");
					data.remove("module");
					mItemViewListener.showItemRichText(data);

				} else if (module.equals("largeText"))

				{

					mItemViewListener = (ItemViewListener) currentActivity;
					data.remove("function");
					data.remove("module");
					mItemViewListener.showItemLargeText(data);

				} else if (module.equals("image"))

				{
					mItemViewListener = (ItemViewListener) currentActivity;
					data.remove("function");
					data.remove("module");
					mItemViewListener.showItemImage(data);

				}

			} else if (function.equals("download"))

			{
				if (module.equals("file")) {
					// Declared final so that the confirm handler below can read it after doAction
					// has returned.
					final String fileId = data.get("file_id");

					Dialog alertDialog = HBUtils.getDialogBuilder(currentActivity)
							.setTitle("下载文件")
							.setMessage("您确定下载该文件吗？")
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton(
									App.getAppContext().getResources()
											.getString(R.string.confirm),

									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Runs only when the user confirms: it logs an
											// analytics event against the top activity, then
											// queues the download.
											MobclickAgent.onEvent(HBActivityManager.getInstance().getTopActivity(), "download_file");//统计

											// The attachment is looked up by file_id, and its
											// source link becomes the download URI.
											ChatAttachment file = ChatAttachmentManager
													.getInstance()
													.getChatAttachmentByFileId(
															fileId);
											DownloadManager downloadManager = (DownloadManager) currentActivity
													.getSystemService(Context.DOWNLOAD_SERVICE);
											Uri uri = Uri.parse(file
													.getSourceLink());
											DownloadManager.Request request = new DownloadManager.Request(
													uri);
											// 设置下载文件的标题
											request.setTitle(file.getName());
											// 设置下载中及完成后通知栏的提示消息
											request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

											// Both mobile and Wi-Fi are allowed, and the system
											// notification stays visible after completion.
											request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE| DownloadManager.Request.NETWORK_WIFI);
											// enqueue hands the request to the system download
											// service and returns at once.
											downloadManager.enqueue(request);
										}
									})

							.setNegativeButton(
									App.getAppContext().getResources()
											.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										// Cancel adds no action of its own.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}

									}).create();

					alertDialog.show();
				}

			} else if (function.equals("add"))

			{

				if (module.equals("file")) {
					// Unlike the other add branches, file and image pass the map with module and
					// function still present.
					mItemEditListener = (ItemEditListener) currentActivity;
					mItemEditListener.showSelectFileView(data);
				} else if (module.equals("image")) {
					mItemEditListener = (ItemEditListener) currentActivity;
					mItemEditListener.showSelectPhotoView(data);

				} else if (module.equals("relationship")) {
					mItemEditListener = (ItemEditListener) currentActivity;
					data.remove("function");
					data.remove("module");
					mItemEditListener.showAddRelationship(data);
				} else if (module.equals("sublist")) {
					mItemViewListener = (ItemViewListener) currentActivity;
					data.remove("function");
					data.remove("module");
					mItemViewListener.showAddSublist(data);
				}

			} else if (function.equals("modify"))

			{
				// When the activity implements both interfaces, ItemEditListener wins. If it
				// implements neither, the branches below do nothing, except relationship, which
				// casts anyway.
				if (currentActivity instanceof ItemEditListener) {
					mItemEditListener = (ItemEditListener) currentActivity;
				} else if (currentActivity instanceof ItemViewListener) {
					mItemViewListener = (ItemViewListener) currentActivity;
				}
				if (module.equals("date")) {
					data.remove("function");
					data.remove("module");
					if (currentActivity instanceof ItemEditListener) {
						// For date links the edit screen opens a date picker, while the view
						// screen gets modifyDate.
						mItemEditListener.showSelectDateView(data);
					} else if (currentActivity instanceof ItemViewListener) {
						mItemViewListener.modifyDate(data);

					}

				} else if (module.equals("smallText")) {
					data.remove("function");
					data.remove("module");
					if (currentActivity instanceof ItemEditListener) {

						mItemEditListener.modifySmallText(data);
					} else if (currentActivity instanceof ItemViewListener) {
						mItemViewListener.modifySmallText(data);
					}
				} else

				if ("largeText".equals(module)) {

					data.remove("function");
					data.remove("module");
					if (currentActivity instanceof ItemEditListener) {
						mItemEditListener.modifyLargeText(data);
					} else if (currentActivity instanceof ItemViewListener) {

						mItemViewListener.modifyLargeText(data);
					}
				}

				else if ("richText".equals(module)) {

					data.remove("function");
					data.remove("module");
					if (currentActivity instanceof ItemEditListener) {
						mItemEditListener.modifyRichText(data);
					} else if (currentActivity instanceof ItemViewListener) {

						mItemViewListener.modifyRichText(data);
					}

				}

				else if ("sublist".equals(module)) {
					data.remove("function");
					data.remove("module");
					if (currentActivity instanceof ItemEditListener) {
						mItemEditListener.modifySublist(data);
					} else if (currentActivity instanceof ItemViewListener) {

						mItemViewListener.modifySublist(data);
					}

				}

				else if ("image".equals(module)) {
					data.remove("function");
					data.remove("module");
					if (currentActivity instanceof ItemEditListener) {
						mItemEditListener.modifyImage(data);
					} else if (currentActivity instanceof ItemViewListener) {

						mItemViewListener.modifyImage(data);
					}

				} else if ("category".equals(module)) {
					data.remove("function");
					data.remove("module");
					if (currentActivity instanceof ItemEditListener) {
						mItemEditListener.showSelectCategory(data);
					} else if (currentActivity instanceof ItemViewListener) {
						mItemViewListener.modifyCategory(data);
					}
				} else if ("number".equals(module)) {
					data.remove("function");
					data.remove("module");
					if (currentActivity instanceof ItemEditListener) {
						mItemEditListener.modifyNumber(data);
					} else if (currentActivity instanceof ItemViewListener) {
						mItemViewListener.modifyNumber(data);
					}
				} else if ("embed".equals(module)) {
					data.remove("function");
					data.remove("module");
					if (currentActivity instanceof ItemEditListener) {
						mItemEditListener.modifyEmbed(data);
					} else if (currentActivity instanceof ItemViewListener) {
						mItemViewListener.modifyEmbed(data);

					}

				} else if (module.equals("contact")) {

					// The contact and file branches keep the module and function keys in the map
					// they pass on.
					if (currentActivity instanceof ItemEditListener) {
						mItemEditListener.modifyContact(data);
					} else if (currentActivity instanceof ItemViewListener) {
						mItemViewListener.modifyContact(data);
					}

				} else if ("relationship".equals(module)) {
					// This branch casts unconditionally, so an activity without ItemViewListener
					// throws ClassCastException.
					mItemViewListener = (ItemViewListener) currentActivity;
					data.remove("function");
					data.remove("module");
					mItemViewListener.modifyRelationship(data);

				} else if ("file".equals(module)) {
					if (currentActivity instanceof ItemEditListener) {
						mItemEditListener.modifyFile(data);
					} else if (currentActivity instanceof ItemViewListener) {
						mItemViewListener.modifyFile(data);
					}
				}

			} else if (function.equals("delete"))

			{
				// The cast happens before the module check, so an activity lacking
				// ItemEditListener throws even for a module that has no branch.
				mItemEditListener = (ItemEditListener) currentActivity;
				if (module.equals("contact")) {
					data.remove("function");
					data.remove("module");
					mItemEditListener.deleteContact(data);
				} else if (module.equals("image")) {
					data.remove("function");
					data.remove("module");
					mItemEditListener.deleteImage(data);
				} else if (module.equals("file")) {
					data.remove("function");
					data.remove("module");
					mItemEditListener.deleteFile(data);
				} else if (module.equals("relationship")) {
					data.remove("function");
					data.remove("module");
					mItemEditListener.deleteRelationship(data);
				} else if (module.equals("sublist")) {
					data.remove("function");
					data.remove("module");
					mItemEditListener.deleteSublist(data);
				}

			} else if (function.equals("reupload"))

			{
				// Only the file module is handled for reupload; it is passed to updateFile.
				mItemEditListener = (ItemEditListener) currentActivity;

				if (module.equals("file")) {
					data.remove("function");
					data.remove("module");
					mItemEditListener.updateFile(data);
				}

			}

			else if (function.equals("reply")) {
				// Only the comment module is handled; the activity must implement
				// ItemViewListener.
				mItemViewListener = (ItemViewListener) currentActivity;
				if (module.equals("comment")) {
					data.remove("function");
					data.remove("module");
					mItemViewListener.replyComment(data);
				}

			}
		}
		// Clearing both fields means the singleton keeps no reference to the activity once
		// dispatch ends.
		mItemViewListener = null;
		mItemEditListener = null;
	}

	/**
	 * 将链接的查询参数转换为本地 bratelin:// 链接，无法识别时返回空字符串
	 */
	private String splitParams(String params) {

		HashMap<String, String> data = parseLinkParams(params);
		String module = data.get("module");
		String function = data.get("function");
		String id = data.get("field_id");
		String openurl = "";
		// module, function and field_id must all be present; otherwise the empty result makes
		// openUrl open the original URL in the web view.
		if ((module != null) && (function != null) && (id != null)) {
			openurl = "bratelin://" + module + "/" + function + "?field_id="
					+ id;
		} else {
			openurl = "";
		}
		return openurl;
	}

	public void openWebLink(Context mContext, String url) {

		// Opens the URL inside the app's WebActivity, passing it as the "webUrl" extra.
		Intent intent = new Intent();
		intent.setClass(mContext, WebActivity.class);
		intent.putExtra("webUrl", url);
		mContext.startActivity(intent);

	}

	/**
	 * 解析 bratelin://module/function?key=value 形式的本地链接
	 */
	private HashMap<String, String> parseLoaclParams(String params) {
		HashMap<String, String> data = new HashMap<String, String>();
		// Every occurrence of the prefix is removed, then the rest is split at '?'. Without a '?'
		// the method returns an empty map.
		String[] paramsData = params.replace("bratelin://", "").split("[?]");
		if (paramsData.length > 1) {
			// Only the first two path segments are used; "a/b/c" gives module a and function b. A
			// single segment sets both to empty.
			String[] modelData = paramsData[0].split("\\/");

			if (modelData.length > 1) {
				if ((modelData[0] != null) && !modelData[0].equals(""))
					data.put("module", modelData[0]);
				else
					data.put("module", "");
				if ((modelData[1] != null) && !modelData[1].equals(""))
					data.put("function", modelData[1]);
				else
					data.put("function", "");
			} else {
				data.put("module", "");
				data.put("function", "");
			}
			// Each pair keeps only the first two pieces split at '=', so "a=b=c" stores a->b. A
			// later duplicate key overwrites an earlier one, including keys named module or
			// function.
			if (paramsData[1].contains("&")) {
				String[] valuedata = paramsData[1].split("&");
				for (int i = 0; i < valuedata.length; i++) {
					String[] value = valuedata[i].split("=");
					if (value.length > 1)
						data.put(value[0], value[1]);
					else
						data.put(value[0], "");
				}
			} else {
				String[] idData = paramsData[1].split("=");
				if (idData.length > 1) {
					if ((idData[1] != null) && !idData[1].equals(""))
						data.put(idData[0], idData[1]);
					else
						data.put(idData[0], "");
				} else {
					data.put(idData[0], "");
				}
			}

		}
		return data;
	}

	/**
	 * 解析 panel_content=...&content_id=... 形式的查询参数
	 */
	private HashMap<String, String> parseLinkParams(String params) {
		// Only the first two '&' parts are read, in fixed order. Once there are two parts,
		// function is always view. "content_id=12&panel_content=item" yields just {function=view}.
		HashMap<String, String> data = new HashMap<String, String>();
		String[] paramssplit = params.split("&");
		if (paramssplit.length > 1) {
			String[] moduledata = paramssplit[0].split("=");
			String[] iddata = paramssplit[1].split("=");
			data.put("function", "view");
			if ((moduledata[0] != null)
					&& moduledata[0].equals("panel_content")) {// 模块
				// An empty module or id value is left out, which makes splitParams return the
				// empty string.
				if ((moduledata.length > 1) && (moduledata[1] != null) && !moduledata[1].equals("")) {
					data.put("module", moduledata[1]);
				}
			}
			if ((iddata[0] != null) && iddata[0].equals("content_id")) {// 字段ID
				if ((iddata.length > 1) && (iddata[1] != null) && !iddata[1].equals("")) {
					data.put("field_id", iddata[1]);
				}
			}

		}
		return data;
	}
}
