/*
 * Loads, caches and changes the members of a space by pairing Podio SDK requests with the local
 * database behind DBManager. Network lists go through insertSpaceMemberList, which clears the
 * space's cached rows and stores the new list after spaceMemberModelTransformationToDB flattens
 * nested users, account and date strings into string and long columns. Rows read back go through
 * spaceMemberModelTransformationToUI to rebuild the users and dates. The three getAll overloads
 * differ in policy: network only, cache plus network, or cache with a network fallback when the
 * cache is empty. Admin checks compare cached rows against the signed-in user id from
 * AuthorizationManager.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.User;
import com.bratelin.model2.post.Account;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SpaceMemberHelper extends BaseHelper {

	/**
	 * Network-only load. Both callbacks may be null and are then skipped; the fresh list replaces
	 * the space's cached rows before the callback sees it.
	 */
	public void getAll(final int spaceId, final NetDataLoaderCallback<List<SpaceMember>> restListener,
			final ErrorListener errorListener) {
		Podio.spaceMember.getAll(spaceId).withResultListener(new Request.ResultListener<SpaceMember[]>() {
			@Override
			public boolean onRequestPerformed(SpaceMember[] content) {
				// Arrays.asList gives a fixed-size view, so the copy into a LinkedList hands the
				// callback a list it can add to or remove from.
				List<SpaceMember> spaceMembers = new LinkedList<SpaceMember>(Arrays.asList(content));
				// insertSpaceMemberList flattens each member in place, so the objects passed to
				// the callback also carry the string and long columns.
				insertSpaceMemberList(spaceMembers, spaceId);

				if (restListener != null) {
					restListener.onLoadDataFinished(spaceMembers);
				}
				return false;
			}

		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable error) {
				if (errorListener != null)
					errorListener.onErrorOccured(getHBException(error));
				return false;
			}

		});
	}

	/**
	 * Cache read and network request start independently, so onLoadCacheFinished and
	 * onLoadDataFinished may arrive in either order. Neither listener is null-checked here, unlike
	 * the network-only overload.
	 */
	public void getAll(final int spaceId, final DataLoaderCallback<List<SpaceMember>> restListener,
			final ErrorListener errorListener) {
		DBManager.getInstance().asyncQuerySpaceMemberListBySpaceId(spaceId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				// Cached rows keep users and dates only as JSON strings and longs; each row is
				// rebuilt before delivery.
				List<SpaceMember> memberList = (List<SpaceMember>) operation.getResult();
				for (SpaceMember spaceMember : memberList) {
					spaceMemberModelTransformationToUI(spaceMember);
				}
				restListener.onLoadCacheFinished(memberList);
			}
		});

		Podio.spaceMember.getAll(spaceId).withResultListener(new Request.ResultListener<SpaceMember[]>() {
			@Override
			public boolean onRequestPerformed(SpaceMember[] content) {
				List<SpaceMember> spaceMembers = new LinkedList<SpaceMember>(Arrays.asList(content));
				insertSpaceMemberList(spaceMembers, spaceId);

				restListener.onLoadDataFinished(spaceMembers);
				return false;
			}

		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable error) {
				errorListener.onErrorOccured(getHBException(error));
				return false;
			}

		});

	}

	/**
	 * restListener gets one call on each path: onLoadCacheFinished with the cached rows when there
	 * are any, onLoadDataFinished with the fetched rows when the cache is null or empty, or
	 * onLoadCacheFinished with an empty list if that fetch fails. No error listener is taken.
	 */
	public void getAll(final int spaceId, final DataLoaderCallback<List<SpaceMember>> restListener) {
		DBManager.getInstance().asyncQuerySpaceMemberListBySpaceId(spaceId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				List<SpaceMember> memberList = (List<SpaceMember>) operation.getResult();
				if (memberList == null || memberList.isEmpty()) {

					Podio.spaceMember.getAll(spaceId).withResultListener(new Request.ResultListener<SpaceMember[]>() {
						@Override
						public boolean onRequestPerformed(SpaceMember[] content) {

							List<SpaceMember> spaceMembers = new LinkedList<SpaceMember>(Arrays.asList(content));
							insertSpaceMemberList(spaceMembers, spaceId);

							restListener.onLoadDataFinished(spaceMembers);

							return false;
						}

					}).withErrorListener(new Request.ErrorListener() {
						@Override
						public boolean onErrorOccured(Throwable error) {
							// On failure the empty cache result is delivered, so restListener
							// still gets a call.
							restListener.onLoadCacheFinished(new LinkedList<SpaceMember>());
							return false;
						}

					});
				} else {
					for (SpaceMember spaceMember : memberList) {
						spaceMemberModelTransformationToUI(spaceMember);
					}
					restListener.onLoadCacheFinished(memberList);
				}
			}
		});

	}

	/**
	 * The member returned by the server is flattened first, because updateSpaceMemberRole stores
	 * it as is. The callback always receives null.
	 */
	public void updateRole(int spaceMemberId, String role, final NetDataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		Podio.spaceMember.updateRole(spaceMemberId, role).withResultListener(new Request.ResultListener<SpaceMember>() {
			@Override
			public boolean onRequestPerformed(SpaceMember content) {
				spaceMemberModelTransformationToDB(content);
				updateSpaceMemberRole(content);
				restListener.onLoadDataFinished(null);

				return false;
			}

		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable error) {
				errorListener.onErrorOccured(getHBException(error));
				return false;
			}

		});
	}

	/**
	 * The cached row is removed only after the server confirms the delete; spaceId is needed
	 * because the DB delete is keyed on both ids.
	 */
	public void delete(final int spaceId, final int spaceMemberId, final NetDataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		Podio.spaceMember.delete(spaceMemberId).withResultListener(new Request.ResultListener<Object>() {
			@Override
			public boolean onRequestPerformed(Object content) {
				deleteSpaceMemberInDB(spaceId, spaceMemberId);
				restListener.onLoadDataFinished(null);
				return false;
			}

		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable error) {
				errorListener.onErrorOccured(getHBException(error));
				return false;
			}

		});

	}

	/**
	 * Nothing is written to the cache here. The SDK's Void result is forwarded, so the callback
	 * gets null.
	 */
	public void invite(int spaceId, Account account, final NetDataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		Podio.spaceMember.invite(spaceId, account).withResultListener(new Request.ResultListener<Void>() {
			@Override
			public boolean onRequestPerformed(Void content) {

				restListener.onLoadDataFinished(content);
				return false;
			}

		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable error) {
				errorListener.onErrorOccured(getHBException(error));
				return false;
			}

		});
	}

	/**
	 * Like invite, the cache is untouched, so the joined space's member list changes locally only
	 * after a getAll network load rewrites it.
	 */
	public void join(int spaceId, final NetDataLoaderCallback<Void> restListener, final ErrorListener errorListener) {
		Podio.spaceMember.join(spaceId).withResultListener(new Request.ResultListener<Void>() {
			@Override
			public boolean onRequestPerformed(Void content) {

				restListener.onLoadDataFinished(content);
				return false;
			}

		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable error) {
				errorListener.onErrorOccured(getHBException(error));
				return false;
			}

		});

	}

	/**
	 * Same flow as join, with the invite code sent along to the server.
	 */
	public void joinByInviteCode(int spaceId, String inviteCode, final NetDataLoaderCallback<Void> restListener,
			final ErrorListener errorListener) {
		Podio.spaceMember.joinByInviteCode(spaceId, inviteCode)
				.withResultListener(new Request.ResultListener<Void>() {
					@Override
					public boolean onRequestPerformed(Void content) {

						restListener.onLoadDataFinished(content);
						return false;
					}

				}).withErrorListener(new Request.ErrorListener() {
					@Override
					public boolean onErrorOccured(Throwable error) {
						errorListener.onErrorOccured(getHBException(error));
						return false;
					}

				});
	}

	/**
	 * Synchronous read on the calling thread. It stops at the first cached row whose user id
	 * matches the signed-in user and returns true only if that row's role is exactly "admin"; no
	 * cached rows or no matching row gives false.
	 */
	public boolean isAdmin(int spaceId) {
		boolean isAdmin = false;
		int userId = AuthorizationManager.getInstance().getUserId();
		List<SpaceMember> memberList = DBManager.getInstance().querySpaceMemberListBySpaceId(spaceId);
		for (SpaceMember member : memberList) {
			if (member.getUserId() == userId) {
				if (member.getRole().equals("admin")) {
					isAdmin = true;
				}
				break;
			}
		}
		return isAdmin;
	}

	/**
	 * Unlike the synchronous version, this scans every row and the last matching row decides. For
	 * example, rows with roles "admin" then "regular" for the same user give false here but true
	 * from the synchronous version.
	 */
	public void isAdmin(int spaceId, final CacheDataLoaderCallback<Boolean> restListener) {
		final int userId = AuthorizationManager.getInstance().getUserId();
		DBManager.getInstance().asyncQuerySpaceMemberListBySpaceId(spaceId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				boolean isAdmin = false;
				ArrayList<SpaceMember> list = new ArrayList<>((List<SpaceMember>) operation.getResult());
				for (SpaceMember spaceMember : list) {
					if (spaceMember.getUserId() == userId) {
						if (spaceMember.getRole().equals("admin")) {
							isAdmin = true;
						} else {
							isAdmin = false;
						}

					}
				}

				restListener.onLoadCacheFinished(isAdmin);

			}
		});

	}

	/**
	 * The rows are copied into an ArrayList to match the callback type and each is rebuilt for the
	 * UI before delivery.
	 */
	public void asyncQuerySpaceMemberListBySpaceId(int spaceId,
			final CacheDataLoaderCallback<ArrayList<SpaceMember>> restListener) {
		DBManager.getInstance().asyncQuerySpaceMemberListBySpaceId(spaceId, new AsyncOperationListener() {

			@Override
			public void onAsyncOperationCompleted(AsyncOperation operation) {
				ArrayList<SpaceMember> members = new ArrayList<>((List<SpaceMember>) operation.getResult());
				for (SpaceMember spaceMember : members) {
					spaceMemberModelTransformationToUI(spaceMember);
				}
				restListener.onLoadCacheFinished(members);
			}
		});
	}

	/**
	 * 
	 * 获得SpaceID对应的SpaceMember的列表
	 * 
	 * @param spaceId
	 */
	@Deprecated
	public List<SpaceMember> querySpaceMemberListBySpaceId(int spaceId) {
		// Blocks on the DB query; each row is rebuilt in place, so the returned list is ready for
		// display.
		List<SpaceMember> spaceMemberList = DBManager.getInstance().querySpaceMemberListBySpaceId(spaceId);
		for (SpaceMember spaceMember : spaceMemberList) {
			spaceMemberModelTransformationToUI(spaceMember);
		}
		return spaceMemberList;
	}

	/**
	 * Null nested objects and null or empty date strings are skipped, leaving the matching column
	 * as it was. For example, a member with joinedOn "" keeps its previous joinedOnLong.
	 */
	public void spaceMemberModelTransformationToDB(SpaceMember spaceMember) {
		if (spaceMember.getMember() != null) {
			spaceMember.setMemberString(JsonParser.toJson(spaceMember.getMember()));
		}
		if (spaceMember.getCreatedBy() != null) {
			spaceMember.setCreatedByString(JsonParser.toJson(spaceMember.getCreatedBy()));
		}
		if ((spaceMember.getJoinedOn() != null) && (!spaceMember.getJoinedOn().equals(""))) {
			spaceMember.setJoinedOnLong(HBUtils.conertTimeToTimeStamp(spaceMember.getJoinedOn()));
		}
		if ((spaceMember.getCreatedOn() != null) && (!spaceMember.getCreatedOn().equals(""))) {
			spaceMember.setCreatedOnLong(HBUtils.conertTimeToTimeStamp(spaceMember.getCreatedOn()));
		}
		if (spaceMember.getAccount() != null) {
			spaceMember.setAccountString(JsonParser.toJson(spaceMember.getAccount()));
		}
	}

	/**
	 * Only member, createdBy and the two dates are rebuilt from the stored columns; account is not
	 * parsed back here.
	 */
	public void spaceMemberModelTransformationToUI(SpaceMember spaceMember) {
		spaceMember.setMember(JsonParser.fromJson(spaceMember.getMemberString(), User.class));
		spaceMember.setCreatedBy(JsonParser.fromJson(spaceMember.getCreatedByString(), User.class));
		spaceMember.setJoinedOn(HBUtils.convertTimeStampToDate(spaceMember.getJoinedOnLong()));
		spaceMember.setCreatedOn(HBUtils.convertTimeStampToDate(spaceMember.getCreatedOnLong()));
	}

	/**
	 * A role change is stored as delete-then-insert keyed by spaceId and spaceMemberId. The member
	 * must already be flattened by spaceMemberModelTransformationToDB.
	 */
	public void updateSpaceMemberRole(SpaceMember spaceMember) {
		deleteSpaceMemberInDB(spaceMember.getSpaceId(), spaceMember.getSpaceMemberId());
		DBManager.getInstance().insertSpaceMember(spaceMember);
	}

	/**
	 * Stores the member as given; callers flatten it first if nested fields must be kept.
	 */
	public void insertSpaceMember(SpaceMember spaceMember) {
		DBManager.getInstance().insertSpaceMember(spaceMember);
	}

	/**
	 * The list becomes the whole cached snapshot for the space. An empty list leaves no cached
	 * members, which sends the next cache-first getAll to the network.
	 */
	public void insertSpaceMemberList(List<SpaceMember> spaceMemberList, int spaceId) {
		DBManager.getInstance().deleteSpaceMemberBySpaceId(spaceId);
		for (SpaceMember spaceMember : spaceMemberList) {
			spaceMemberModelTransformationToDB(spaceMember);
		}
		DBManager.getInstance().insertSpaceMemberList(spaceMemberList);
	}

	public void deleteSpaceMemberInDB(int spaceId, int spaceMemberId) {
		DBManager.getInstance().deleteSpaceMember(spaceId, spaceMemberId);
	}
}
