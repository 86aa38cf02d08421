/*
 * Loads chat image attachments into list rows and holds back display while the list scrolls.
 * loadImage ties a fileId to its ImageView and ProgressBar and queues a background load, which
 * uses a local file if present, else downloads the thumbnail, first fetching the links through
 * FileAPI when no permalink is known. Loaded drawables are cached by fileId and announced to
 * notifyHandler, which refreshes the adapter or shows an error icon; while scrolling, fileIds wait
 * in a queue that restore replays.
 */
package com.bratelin.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.config.Config;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.network.APIQueue;
import com.bratelin.network.DownLoadHttpClient;
import com.bratelin.network.LoadManager;
import com.bratelin.tools.BitmapUtil;
import com.bratelin.tools.BitmapUtils;
import com.bratelin.tools.HBUtils;

import bratelin.api.file.FileAPI;
import bratelin.api.network.APIDataListener;
import bratelin.api.network.HBHttpResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 管理聊天图片图片加载的类
 */
public class AttachmentManager implements OnScrollListener {

	/**
	 * Adapter whose rows are being filled; passing a different one to loadImage drops every cache
	 * and pending view.
	 */
	private BaseAdapter currentAdapter;

	/**
	 * Maps each pending FileAPI listener to its fileId, so the failure callback can find which
	 * file failed.
	 */
	private HashMap<APIDataListener, String> queueListener = new HashMap<APIDataListener, String>();
	private static AttachmentManager mManager;
	private final String FILE_ID_KEY = "fileId";

	/**
	 * fileId to the ImageView still waiting for it; a fileId with no entry here gets no refresh
	 * when its image arrives.
	 */
	private HashMap<String, ImageView> loadViewCacheMap = new HashMap<String, ImageView>();
	private HashMap<String, ProgressBar> loadingViewMap = new HashMap<String, ProgressBar>();

	/**
	 * Reverse of loadViewCacheMap: the fileId each ImageView was last bound to, used to unbind a
	 * reused row view from its old file.
	 */
	private HashMap<ImageView, String> removeOldLoadMap = new HashMap<ImageView, String>();

	/**
	 * False while the list is touched or flinging; loaded images are then cached and queued
	 * instead of announced.
	 */
	private boolean isAllowLoad = true;

	// 已加载过的图片的缓存队列
	private HashMap<String, Drawable> cacheDrawableList = new HashMap<String, Drawable>();

	// 等待重新开始加载的队列
	private ArrayList<String> waitLoadQuque = new ArrayList<String>();

	public void lock() {
		isAllowLoad = false;
	}

	/**
	 * Replays queued fileIds oldest first, only when an adapter is set; with none, the queue is
	 * kept.
	 */
	public synchronized void restore() {
		isAllowLoad = true;
		if(currentAdapter != null) {
			while (waitLoadQuque.size() > 0) {
				String url = waitLoadQuque.remove(0);
				restoreLoad(url);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			restore();
			break;
		// 当用户滚动时
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			lock();
			break;
		// 当开始滚动
		case OnScrollListener.SCROLL_STATE_FLING:
			lock();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Deprecated
	public interface OnFileAttachmentListener {
		void onSuccess(Bitmap bitmap);

		void onFailed(HBException e);
	}

	public static AttachmentManager getInstance() {
		if (mManager == null)
			mManager = new AttachmentManager();
		return mManager;
	}

	public AttachmentManager() {
	}

	/**
	 * 优化图片加载，用于在聊天的界面显示图片加载时
	 * 
	 * @param chatAttachment
	 * @param imageView
	 * @param progressBar
	 * @param adapter
	 */
	public synchronized void loadImage(final ChatAttachment chatAttachment,
			final ImageView imageView, final ProgressBar progressBar,
			final BaseAdapter adapter) {
		// A new adapter clears all state and skips the cache check, then still binds this view and
		// starts a load below.
		if (currentAdapter != adapter) {
			currentAdapter = adapter;
			waitLoadQuque.clear();
			cacheDrawableList.clear();
			loadingViewMap.clear();
			loadViewCacheMap.clear();
			queueListener.clear();

		} else {
			if (chatAttachment == null) {
				return;
			}

			// Cache hit: the drawable is shown at once and no load or binding happens.
			Drawable tempDrawable = cacheDrawableList.get(chatAttachment
					.getFileId());
			if (tempDrawable != null) {
				if (tempDrawable != null) {
					imageView.setImageDrawable(tempDrawable);
					progressBar.setVisibility(View.GONE);
					return;
				}
			}

			progressBar.setVisibility(View.VISIBLE);
			loadingViewMap.put(chatAttachment.getFileId(), progressBar);
			imageView.setImageDrawable(null);
		}

		// If this view was bound to another fileId, as when a list row is reused, that fileId
		// loses its view so a late result does not refresh through it.
		if (removeOldLoadMap.get(imageView) != null) {
			loadViewCacheMap
					.remove(removeOldLoadMap.remove(imageView));
		}
		removeOldLoadMap.put(imageView, chatAttachment.getFileId());

		// A load for this fileId is already running: only rebind it to the newest view and bar,
		// without starting a second load.
		if (loadViewCacheMap.get(chatAttachment.getFileId()) != null) {
			loadViewCacheMap.put(chatAttachment.getFileId(), imageView);
			loadingViewMap.put(chatAttachment.getFileId(), progressBar);
			return;
		} else {
			loadViewCacheMap.put(chatAttachment.getFileId(), imageView);
			loadingViewMap.put(chatAttachment.getFileId(), progressBar);
		}

		APIQueue.getInstance().executeLow(new Runnable() {

			@Override
			public void run() {
				loadImageThread(chatAttachment, imageView, adapter);
			}
		});

	}

	private synchronized void loadImageThread(final ChatAttachment chatAttachment,
			final ImageView imageView, BaseAdapter adapter) {

		final String fileId = chatAttachment.getFileId();

		// Stop if a local copy exists; otherwise a known permalink means the thumbnail can be
		// downloaded directly, else the links are fetched first.
		if (isExistsAndLoadFile(chatAttachment)) {
			return;
		}

		if (chatAttachment.getPermalink() != null) {
			downloadImage(chatAttachment);

		} else {
			getFileAttachment(fileId, chatAttachment.getToken());
		}
	}

	/**
	 * 获取附件信息并下载图片
	 * 
	 * @param fileId
	 * @param token
	 */
	public void getFileAttachment(final String fileId, String token) {
		synchronized (mManager) {
			FileAPI api = new FileAPI(new APIDataListener() {

				@Override
				public void onResult(HBHttpResult result) {
					removeListener(this);

					ChatAttachment ca = FileAPI.parsingJson(result
							.getContentString());
					// The local path is built from the fileId in the reply and stored on the
					// record, so downloadImage writes there and isExistsAndLoadFile later reads
					// it.
					final String LOCAL_LINK = createFilePath(ca.getFileId());

					// 这里要判断数据库存不存在该条数据
					ChatAttachment dbCa = ChatAttachmentManager.getInstance()
							.getChatAttachmentByFileId(fileId);
					// An existing database row keeps its other fields and only gets the new links
					// and path; otherwise a new row is saved, and either way the download follows.
					if (dbCa != null) {
						dbCa.setThumbnailLink(ca.getThumbnailLink());
						dbCa.setPermalink(ca.getPermalink());
						dbCa.setSourceLink(ca.getSourceLink());
						dbCa.setLocalLink(LOCAL_LINK);
						// 数据库更新
						dbCa.update();
						downloadImage(dbCa);
					} else {
						ChatAttachment newCa = new ChatAttachment();
						newCa.setFileId(fileId);
						newCa.setThumbnailLink(ca.getThumbnailLink());
						newCa.setPermalink(ca.getPermalink());
						newCa.setSourceLink(ca.getSourceLink());
						newCa.setLocalLink(LOCAL_LINK);
						ChatAttachmentManager.getInstance()
								.saveChatAttachment(newCa);
						downloadImage(newCa);
					}
				}

				@Override
				public void onFailed(HBException e) {
					e.printStackTrace();
					switch (e.getErrorCode()) {
					case 3000011: {
						break;
					}
					}

					Message msg = new Message();
					// The failed fileId is recovered from the listener map, its view unbound from
					// both maps, and a what=1 message sent to show the error icon.
					String tempFileId = removeListener(this);

					ImageView tempImageView = loadViewCacheMap
							.remove(tempFileId);
					msg.obj = tempImageView;
					removeOldLoadMap.remove(tempImageView);
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString(FILE_ID_KEY, tempFileId);
					msg.setData(bundle);
					notifyHandler.sendMessage(msg);
				}
			});
			// 放入请求队列
			putListener(api.popListener(), fileId);
			api.getFileAttachment(fileId, token).request();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created the manager; what 0 means an image is cached, what 1 a failure.
	 */
	private Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String tempFileId = msg.getData().getString(FILE_ID_KEY);
			synchronized (AttachmentManager.this) {
				if (msg.what == 0) {
					// Only a fileId still bound to a view triggers notifyDataSetChanged; the
					// rebuilt row then calls loadImage again and hits the drawable cache.
					if (loadViewCacheMap.get(tempFileId) != null) {
						removeOldLoadMap.remove(loadViewCacheMap
								.remove(tempFileId));
						currentAdapter.notifyDataSetChanged();
						if (loadingViewMap.get(tempFileId) != null) {
							loadingViewMap.remove(tempFileId).setVisibility(
									View.GONE);
						}
					}
				} else {
					if (loadingViewMap.get(tempFileId) != null) {
						loadingViewMap.remove(tempFileId).setVisibility(View.GONE);
					}
					// msg.obj is null when the view was already unbound, so only the progress bar
					// is hidden.
					if (msg.obj != null) {
						((ImageView) msg.obj)
								.setImageResource(R.drawable.icon_image_error);
					}
				}
			}
		}
	};

	private void downloadImage(final ChatAttachment model) {
		if (isExistsAndLoadFile(model)) {
			return;
		}

		// The fileId goes in as the third argument, and both callbacks below treat their flag as
		// that fileId.
		LoadManager.sharedLoadTaskManager().addTask(model.getThumbnailLink(),
				model.getLocalLink(), model.getFileId(),
				new DownLoadHttpClient.OnImageDownloadListener() {

					@Override
					public void onProgress(int downloadSize, int totalSize) {
					}

					@Override
					public void downloadSucceed(String url, String flag) {
						// 图片下载保存成功
						synchronized (mManager) {
							// Decodes the saved file at the createFilePath location for the
							// fileId, redraws it with a corner value of 4.0, writes it back over
							// the same path and recycles the bitmap, then loads it via the
							// database record.
							String fname = Config.SDCARD_CACHE_FILE_PATH
									+ HBUtils.stringToMD5(flag);
							Bitmap b = BitmapFactory.decodeFile(fname);
							if (b != null) {
								b = BitmapUtil
										.getRoundedCornerBitmap(b, 4.0F);
								if (b != null) {
									BitmapUtils.saveBitmap(fname, b);
									b.recycle();
								}
							}
							isExistsAndLoadFile(ChatAttachmentManager
									.getInstance().getChatAttachmentByFileId(
											flag));
						}
					}

					@Override
					public void downloadFileError(HBException e, String url,
							String flag) {
						// 图片下载失败

						Message msg = new Message();
						ImageView tempImageView = loadViewCacheMap.remove(flag);
						msg.obj = tempImageView;
						removeOldLoadMap.remove(tempImageView);
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString(FILE_ID_KEY, flag);
						msg.setData(bundle);
						notifyHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 判断图片是否存在本地
	 * 
	 * @param model
	 * @return
	 */
	private boolean isExistsAndLoadFile(ChatAttachment model) {
		// Drawable.createFromPath returns null when the file is missing or cannot be decoded,
		// giving false so the caller downloads; a decoded drawable is cached even while locked,
		// and only its announcement waits in waitLoadQuque.
		if (model != null) {
			String FILE_NAME = model.getLocalLink();

			Drawable tempDrawable = Drawable
					.createFromPath(FILE_NAME);
			if (tempDrawable != null) {
				cacheDrawableList.put(model.getFileId(), tempDrawable);
				if (isAllowLoad) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = loadViewCacheMap.get(model.getFileId());
					Bundle bundle = new Bundle();
					bundle.putString(FILE_ID_KEY, model.getFileId());
					msg.setData(bundle);
					notifyHandler.sendMessage(msg);
				} else {
					waitLoadQuque.add(model.getFileId());
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Example: fileId "abc" maps to SDCARD_CACHE_FILE_PATH followed by stringToMD5("abc"); a null
	 * or empty fileId only prints a stack trace and the path is still built.
	 */
	public String createFilePath(String fileID) {
		if (fileID == null || "".equals(fileID)) {
			try {
				throw new HBException("");
			} catch (HBException e) {
				e.printStackTrace();
			}
		}
		return Config.SDCARD_CACHE_FILE_PATH
				+ HBUtils.stringToMD5(fileID);
	}

	private void putListener(APIDataListener key, String fileId) {
		synchronized (mManager) {
			queueListener.put(key, fileId);
		}
	}

	private String removeListener(APIDataListener key) {
		synchronized (mManager) {
			return queueListener.remove(key);
		}
	}

	/**
	 * url holds a fileId here. A cached drawable with a bound view is shown and the bar hidden; a
	 * bound view without a drawable is cleared and its bar shown; with no view the bar is hidden.
	 * The view is unbound each time.
	 */
	private void restoreLoad(String url) {
		if (isAllowLoad) {
			Drawable tempDrawable = cacheDrawableList.get(url);
			ImageView tempImageView = loadViewCacheMap.remove(url);
			if (tempDrawable != null && tempImageView != null) {
				tempImageView.setImageDrawable(tempDrawable);
				if (loadingViewMap.get(url) != null) {
					loadingViewMap.remove(url).setVisibility(View.GONE);
				}

			} else if (tempImageView != null) {
				tempImageView.setImageDrawable(null);
				if (loadingViewMap.get(url) != null) {
					loadingViewMap.get(url).setVisibility(View.VISIBLE);
				}

			} else {
				if (loadingViewMap.get(url) != null) {
					loadingViewMap.remove(url).setVisibility(View.GONE);
				}
			}
		}
	}

}
