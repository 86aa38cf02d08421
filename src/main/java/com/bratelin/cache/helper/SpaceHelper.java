/*
 * Wraps the network SDK's space requests and mirrors their results into a cache backed by greenDAO
 * async operations. Calls that return a changed space mostly serialize it with
 * spaceModelTransformationToDB and queue it for insert; delete and leave remove cached rows. The
 * joined-space loaders pair an asynchronous cache read with a network request. On success they
 * replace the whole cached list and number each space by its position. inserSpaceList records the
 * stored list in mJoined, and mRestListener holds the listener of getAllJoinedSpaces. Both fields
 * are shared by every call on one instance, so loads running at the same time affect each other.
 */
package com.bratelin.cache.helper;

import com.google.gson.reflect.TypeToken;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.InviteDepartmentResult;
import com.bratelin.model2.PaperModel;
import com.bratelin.model2.Space;
import com.bratelin.model2.User;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.provider.DepartmentData;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SpaceHelper extends BaseHelper {
	private static final String TAG = SpaceHelper.class.getName() + " --- ";

	/**
	 * Set by getAllJoinedSpaces so its error path can deliver cached spaces. A successful answer
	 * in that method, or in the network-only getJoined, clears it, and any later cache fallback
	 * then delivers nothing.
	 */
	private DataLoaderCallback<List<Space>> mRestListener;

	/** The joined spaces last stored: what a "not modified" answer stands for, written to the cache or not yet. */
	private List<Space> mJoined;

	/**
	 * The callback is notified before the space is serialized and queued for insert, so the
	 * listener sees the object before its string fields are filled.
	 */
	public void getSpace(int spaceId, final NetDataLoaderCallback<Space> callback, final ErrorListener errorListener) {
		Podio.space.getSpace(spaceId).withResultListener(new Request.ResultListener<Space>() {

			@Override
			public boolean onRequestPerformed(Space content) {
				callback.onLoadDataFinished(content);
				spaceModelTransformationToDB(content);
				insertSpace(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				if (errorListener != null) {
					errorListener.onErrorOccured(getHBException(cause));
				}
				return false;
			}
		});
	}

	/**
	 * A null answer is passed on as null, not as an empty list. A null errorListener drops
	 * failures silently.
	 */
	public void getPapers(String date, final NetDataLoaderCallback<List<PaperModel>> callback, final ErrorListener errorListener) {
		Podio.space.getPapers(date).withResultListener(new Request.ResultListener<PaperModel[]>() {

			@Override
			public boolean onRequestPerformed(PaperModel[] content) {
				if (content != null) {
					callback.onLoadDataFinished(Arrays.asList(content));
				} else {
					callback.onLoadDataFinished(null);
				}
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				if (errorListener != null) {
					errorListener.onErrorOccured(getHBException(cause));
				}
				return false;
			}
		});

	}

	/**
	 * Network only. On success, every cached space is deleted, and the answer is stored in server
	 * order with sort ids 0, 1, 2 and so on. A null answer leaves the cache untouched.
	 */
	public void getJoined(final NetDataLoaderCallback<List<Space>> restListener, final ErrorListener errorListener) {
		Podio.space.getJoinedSpace().withResultListener(new Request.ResultListener<Space[]>() {

			@Override
			public boolean onRequestPerformed(Space[] content) {
				if (content != null) {
					List<Space> spaceList = Arrays.asList(content);
					DBManager.getInstance().deleteAllSpace();
					for (int i = 0; i < spaceList.size(); i++) {
						// Example: the third space in the answer gets sort id 2, so reading by
						// sort id gives back the server's order.
						spaceList.get(i).setSordId(i);
						spaceModelTransformationToDB(spaceList.get(i));
					}
					inserSpaceList(spaceList);
					restListener.onLoadDataFinished(spaceList);
					mRestListener = null;
				} else {
					restListener.onLoadDataFinished(null);
				}

				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * Combined loader. hasValue records that this load has delivered something or that the network
	 * has answered, and it stops any later cache delivery. Network success always reaches
	 * onLoadDataFinished, even after the cache has already shown its list.
	 */
	public void getJoined(final DataLoaderCallback<List<Space>> restListener, final ErrorListener errorListener) {
		final boolean[] hasValue = new boolean[1];
		// the list last stored when this load began: one stored later may be missing from the cache read
		final List<Space> stored = mJoined;
		
		DBManager.getInstance().asyncQueryAllSpaces(new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				List<Space> spaces = (List<Space>) operation.getResult();
				// a cache read that comes after the network's answer, or after another load stored a
				// newer list, is older than that answer or list
				if (!spaces.isEmpty() && !hasValue[0] && mJoined == stored){
					for (Space space : spaces) {
						// Rebuilds rights and creator from their stored JSON strings, since cached
						// rows keep them only in string form.
						spaceModelTransformationToUI(space);
					}
					hasValue[0] = true;
					restListener.onLoadCacheFinished(spaces);
				}				
			}
		});

		Podio.space.getJoinedSpace().withResultListener(new Request.ResultListener<Space[]>() {

			@Override
			public boolean onRequestPerformed(Space[] content) {
				// Set before the answer is checked, so a cache read finishing later is dropped
				// even when the answer is null.
				hasValue[0] = true;
				if (content != null) {
					List<Space> spaceList = Arrays.asList(content);
					DBManager.getInstance().deleteAllSpace();
					for (int i = 0; i < spaceList.size(); i++) {
						spaceList.get(i).setSordId(i);
						spaceModelTransformationToDB(spaceList.get(i));
					}
					// inserSpaceList replaces mJoined. Any earlier load whose cache read is still
					// pending then fails the mJoined == stored check and drops its result.
					inserSpaceList(spaceList);
					restListener.onLoadDataFinished(spaceList);
				} else {
					restListener.onLoadDataFinished(null);
				}

				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				HBException hbException = getHBException(cause);
				// A failure with no HBException before anything was shown is reported as null
				// data, not as an error. Otherwise the error listener is called, with a null
				// exception if the cache already delivered. Not modified means the list last stored,
				// which the cache may not have shown, or even held, yet; once the cache has shown
				// it, it stands, so the list is applied once per load.
				if (hbException == null && mJoined != null && !hasValue[0]) {
					hasValue[0] = true;
					restListener.onLoadDataFinished(mJoined);
				} else if (hbException == null && !hasValue[0]) {
					restListener.onLoadDataFinished(null);
				}else{
					// Reached for any HBException, and also whenever something was already
					// delivered; in that second case hbException may be null.
					errorListener.onErrorOccured(hbException);
				}
				return false;
			}
		});
	}

	/**
	 * With isNeedCache false no cache read is made. With true, the cache delivers only until the
	 * network answers. This form does not consult mJoined, and every failure goes to
	 * errorListener. restListener is checked for null on the cache path only.
	 */
	public void getJoined(boolean isNeedCache, final DataLoaderCallback<List<Space>> restListener, final ErrorListener errorListener) {
		final boolean[] hasValue = new boolean[1];
		if (isNeedCache) {
			DBManager.getInstance().asyncQueryAllSpaces(new AsyncOperationListener() {

				@Override
				public void onAsyncOperationCompleted(AsyncOperation operation) {
					if (restListener != null && !hasValue[0]) {
						List<Space> spaces = (List<Space>) operation.getResult();
						if (!spaces.isEmpty()){
							for (Space space : spaces) {
								spaceModelTransformationToUI(space);
							}
							restListener.onLoadCacheFinished(spaces);
						}						
					}
				}
			});
		}

		Podio.space.getJoinedSpace().withResultListener(new Request.ResultListener<Space[]>() {

			@Override
			public boolean onRequestPerformed(Space[] content) {
				hasValue[0] = true;
				if (content != null) {
					List<Space> spaceList = Arrays.asList(content);
					DBManager.getInstance().deleteAllSpace();
					for (int i = 0; i < spaceList.size(); i++) {
						spaceList.get(i).setSordId(i);
						spaceModelTransformationToDB(spaceList.get(i));
					}
					inserSpaceList(spaceList);
					restListener.onLoadDataFinished(spaceList);
				} else {
					restListener.onLoadDataFinished(null);
				}

				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * The network goes first. Only a failure with no HBException falls back to the cache. The
	 * fallback is delivered through mRestListener, so if a newer call on this instance has
	 * replaced the field, that call's listener receives it.
	 */
	public void getAllJoinedSpaces(final DataLoaderCallback<List<Space>> restListener, final ErrorListener errorListener) {
		mRestListener = restListener;
		Podio.space.getJoinedSpace().withResultListener(new Request.ResultListener<Space[]>() {

			@Override
			public boolean onRequestPerformed(Space[] content) {
				if (content != null) {
					List<Space> spaceList = Arrays.asList(content);
					DBManager.getInstance().deleteAllSpace();
					for (int i = 0; i < spaceList.size(); i++) {
						spaceList.get(i).setSordId(i);
						spaceModelTransformationToDB(spaceList.get(i));
					}
					inserSpaceList(spaceList);
					restListener.onLoadDataFinished(spaceList);
					mRestListener = null;
				} else {
					restListener.onLoadDataFinished(null);
				}

				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				HBException hbException = getHBException(cause);
				if (hbException == null){
					DBManager.getInstance().asyncQueryAllSpaces(new AsyncOperationListener() {

						@Override
						public void onAsyncOperationCompleted(AsyncOperation operation) {
							if (mRestListener != null) {
								List<Space> spaces = (List<Space>) operation.getResult();
								// Unlike the other cache paths, an empty list is still delivered
								// here, without transformation.
								if (!spaces.isEmpty()){
									for (Space space : spaces) {
										spaceModelTransformationToUI(space);
									}
								}								
								mRestListener.onLoadCacheFinished(spaces);
							}
						}
					});
				}else{
					errorListener.onErrorOccured(getHBException(cause));
				}
				return false;
			}
		});
	}

	/**
	 * Like getSpace, the callback runs first and the returned space is cached afterwards.
	 */
	public void updateName(int spaceId, String spaceName, final NetDataLoaderCallback<Space> callback, final ErrorListener errorListener) {
		Podio.space.updateName(spaceId, spaceName).withResultListener(new Request.ResultListener<Space>() {

			@Override
			public boolean onRequestPerformed(Space content) {
				callback.onLoadDataFinished(content);
				spaceModelTransformationToDB(content);
				insertSpace(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	public void inviteCode(int spaceId, String inviteCode, final NetDataLoaderCallback<Space> callback, final ErrorListener errorListener) {
		Podio.space.updateName(spaceId, inviteCode).withResultListener(new Request.ResultListener<Space>() {

			@Override
			public boolean onRequestPerformed(Space content) {
				callback.onLoadDataFinished(content);
				spaceModelTransformationToDB(content);
				insertSpace(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * The invitation result goes only to the callback; nothing is cached.
	 */
	public void bulkInvite(int spaceId, List<DepartmentData> departments, final NetDataLoaderCallback<InviteDepartmentResult> callback, final ErrorListener errorListener) {
		Podio.space.bulkInvite(spaceId, departments).withResultListener(new Request.ResultListener<InviteDepartmentResult>() {

			@Override
			public boolean onRequestPerformed(InviteDepartmentResult content) {
				callback.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * The cache deletion sits inside the null check, so the cached space is removed only when a
	 * callback is supplied. A null errorListener drops failures.
	 */
	public void leave(final int spaceId, final NetDataLoaderCallback<Void> callback, final ErrorListener errorListener) {
		Podio.space.leave(spaceId).withResultListener(new Request.ResultListener<Void>() {

			@Override
			public boolean onRequestPerformed(Void content) {
				if (callback != null) {
					DBManager.getInstance().deleteSpaceBy(spaceId);
					callback.onLoadDataFinished(content);
				}
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				if (errorListener != null) {
					errorListener.onErrorOccured(getHBException(cause));
				}
				return false;
			}
		});
	}

	/**
	 * Same pattern as updateName: notify, then serialize and queue the returned space for insert.
	 */
	public void updateAllowInvite(int spaceId, boolean allowInvite, final NetDataLoaderCallback<Space> callback, final ErrorListener errorListener) {
		Podio.space.updateAllowInvite(spaceId, allowInvite).withResultListener(new Request.ResultListener<Space>() {

			@Override
			public boolean onRequestPerformed(Space content) {
				callback.onLoadDataFinished(content);
				spaceModelTransformationToDB(content);
				insertSpace(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	public void updateAllowInviteCode(int spaceId, boolean allowInviteCode, final NetDataLoaderCallback<Space> callback, final ErrorListener errorListener) {
		Podio.space.updateAllowInviteCode(spaceId, allowInviteCode).withResultListener(new Request.ResultListener<Space>() {

			@Override
			public boolean onRequestPerformed(Space content) {
				callback.onLoadDataFinished(content);
				spaceModelTransformationToDB(content);
				insertSpace(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * Only sends the new order; cached spaces and apps are not reordered here.
	 */
	public void updateAppOrder(int spaceId, List<Long> appIdList, final NetDataLoaderCallback<Void> callback, final ErrorListener errorListener) {
		Podio.space.updateAppOrder(spaceId, appIdList).withResultListener(new Request.ResultListener<Void>() {

			@Override
			public boolean onRequestPerformed(Void content) {
				callback.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * The returned space goes to the callback without being written to the cache.
	 */
	public void hiddenSpaceMember(int spaceId, boolean hidden, final NetDataLoaderCallback<Space> callback, final ErrorListener errorListener) {
		Podio.space.hiddenSpaceMember(spaceId, hidden).withResultListener(new Request.ResultListener<Space>() {

			@Override
			public boolean onRequestPerformed(Space content) {
				callback.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * The user counts as admin when the returned rights list contains the string "update".
	 */
	public void isAdmin(int spaceId, final NetDataLoaderCallback<Boolean> callback, final ErrorListener errorListener) {
		Podio.space.isAdmin(spaceId).withResultListener(new Request.ResultListener<Space>() {

			@Override
			public boolean onRequestPerformed(Space content) {
				callback.onLoadDataFinished(content.getRights().contains("update"));
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * The cached row is passed on without spaceModelTransformationToUI, so rights and creator are
	 * not rebuilt from their strings.
	 */
	public void asyncQuerySpaceById(final int spaceId, final CacheDataLoaderCallback<Space> callback) {
		DBManager.getInstance().asyncQuerySpaceById(spaceId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				Space space = (Space) operation.getResult();
				callback.onLoadCacheFinished(space);
			}
		});
	}

	/**
	 * Also untransformed. The query runs even with a null callback, and its result is then
	 * discarded.
	 */
	public void asyncQueryAllSpaces(final CacheDataLoaderCallback<List<Space>> callback) {
		DBManager.getInstance().asyncQueryAllSpaces(new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				List<Space> spaces = (List<Space>) operation.getResult();
				if (callback != null) {
					callback.onLoadCacheFinished(spaces);
				}
			}
		});
	}

	/**
	 * All four cache deletions are called before the callback, so a listener that reloads does not
	 * find rows that belong to the deleted space.
	 */
	public void delete(final int spaceId, final NetDataLoaderCallback<Void> callback, final ErrorListener errorListener) {
		Podio.space.deleteBy(spaceId).withResultListener(new Request.ResultListener<Void>() {

			@Override
			public boolean onRequestPerformed(Void content) {
				DBManager dbManager = DBManager.getInstance();
				dbManager.deleteSpaceBy(spaceId);
				// 删除数据时要删除所有相关的数据
				dbManager.deleteSpaceMemberBySpaceId(spaceId);
				dbManager.deleteItemStreamBy(spaceId);
				dbManager.deleteAppBy(spaceId);
				callback.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * Unlike the update calls, the space is serialized and queued before notifying, so the
	 * callback sees its string fields filled.
	 */
	public void create(String spaceName, final NetDataLoaderCallback<Space> callback, final ErrorListener errorListener) {
		Podio.space.create(spaceName).withResultListener(new Request.ResultListener<Space>() {

			@Override
			public boolean onRequestPerformed(Space content) {
				spaceModelTransformationToDB(content);
				insertSpace(content);
				callback.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * Same store-then-notify order as create, with the space created under the given company id.
	 */
	public void createCompany(String spaceName, int companyId, final NetDataLoaderCallback<Space> callback, final ErrorListener errorListener) {
		Podio.space.createByCompany(spaceName, companyId).withResultListener(new Request.ResultListener<Space>() {

			@Override
			public boolean onRequestPerformed(Space content) {
				spaceModelTransformationToDB(content);
				insertSpace(content);
				callback.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {

			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	/**
	 * Fills the string and long mirror fields in place and returns the same object. A null source
	 * field leaves its mirror as it was.
	 */
	public Space spaceModelTransformationToDB(Space space) {
		if (space.getRights() != null) {
			space.setRightsString(JsonParser.toJson(space.getRights()));
		}
		if (space.getCreatedBy() != null) {
			space.setCreatedByString(JsonParser.toJson(space.getCreatedBy()));
		}
		if (space.getApp_ids() != null) {
			space.setAppIdStrings(JsonParser.toJson(space.getApp_ids()));
		}
		if (space.getCreatedOn() != null) {
			try {
				// The pattern carries no zone, so the text is read in the JVM default time zone.
				// Text in any other format throws inside the try, and createdOnLong keeps its
				// earlier value.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = df.parse(space.getCreatedOn());
				space.setCreatedOnLong(d.getTime());
			} catch (Exception e) {
			}
		}
		return space;
	}

	/**
	 * Reverses only rights and creator; app ids and creation time stay in their stored forms. The
	 * anonymous TypeToken subclass captures List<String> as a generic Type for parsing.
	 */
	public Space spaceModelTransformationToUI(Space space) {
		Type type = new TypeToken<List<String>>() {
		}.getType();
		List<String> rights = JsonParser.fromJson(space.getRightsString(), type);
		space.setRights(rights);
		space.setCreatedBy(JsonParser.fromJson(space.getCreatedByString(), User.class));
		return space;
	}

	/**
	 * Queued asynchronously, so a cache read started right after may not include this space yet.
	 */
	public void insertSpace(Space space) {
		DBManager.getInstance().asyncInsertSpace(space);
	}

	/**
	 * mJoined is updated before the insert call. The not-modified path and the staleness check in
	 * getJoined therefore see the new list even if the cache does not hold it yet.
	 */
	public void inserSpaceList(List<Space> spaceList) {
		mJoined = spaceList;
		DBManager.getInstance().insertSpaceList(spaceList);
	}

}
