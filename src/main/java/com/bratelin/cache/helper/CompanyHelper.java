/*
 * Forwards company, member, administrator and department requests made through the Podio client to
 * the caller's callbacks. Every method uses the same pattern. A result listener forwards the
 * response to onLoadDataFinished, and an error listener maps the throwable with getHBException for
 * the ErrorListener; each listener is skipped when null. Two methods also touch the local database
 * through the shared DBManager instance. getCompanyList replaces the cached company table.
 * getCompanyDepartments flattens the department tree into the cache, and on some failures it reads
 * the cached root department back via onLoadCacheFinished.
 */
package com.bratelin.cache.helper;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyAdministrator;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.CompanyMemberEntity;
import com.bratelin.model2.CompanyMembers;
import com.bratelin.model2.CompanyPackage;
import com.bratelin.model2.SpaceMember;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompanyHelper extends BaseHelper{


	public void getCompanyList(final NetDataLoaderCallback<List<Company>> callback, final ErrorListener errorListener){
		Podio.company.getCompanyList().withResultListener(new Request.ResultListener<Company[]>(){
			@Override
			public boolean onRequestPerformed(final Company[] content) {
				// The cached company rows are cleared before the fresh list is queued, so
				// companies dropped on the server do not linger in the cache. The insert is
				// started without waiting on it, so a read issued right after this call may not
				// see the new rows yet.
				DBManager.getInstance().deleteAllCompany();
				DBManager.getInstance().asyncInsertCompanyList(Arrays.asList(content));
				if (callback != null) {
					// Arrays.asList gives a fixed-size view backed by the response array rather
					// than a copy, so callers cannot add to or remove from this list.
					callback.onLoadDataFinished(Arrays.asList(content));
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
	 * Unlike getCompanyList, the single-company result is only forwarded and never written to the
	 * database.
	 */
	public void  getCompany(final int companyId, final NetDataLoaderCallback<Company> callback, final ErrorListener errorListener){
		Podio.company.getCompany(companyId).withResultListener(new Request.ResultListener<Company>() {
			@Override
			public boolean onRequestPerformed(Company content) {
				if (callback != null) {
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
	 * Forwards the package data for one company unchanged, with no caching.
	 */
	public void  getCompanyPackage(final int companyId, final NetDataLoaderCallback<CompanyPackage> callback, final ErrorListener errorListener){
		Podio.company.getCompanyPackage(companyId).withResultListener(new Request.ResultListener<CompanyPackage>() {
			@Override
			public boolean onRequestPerformed(CompanyPackage content) {
				if (callback != null) {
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
	
	public void getAdminstrators(int companyId, final NetDataLoaderCallback<List<CompanyAdministrator>> callback,final ErrorListener errorListener){
		Podio.company.getAdminstratorList(companyId).withResultListener(new Request.ResultListener<CompanyAdministrator[]>() {
			@Override
			public boolean onRequestPerformed(CompanyAdministrator[] content) {
				if (callback != null) {
					// The list is copied into an ArrayList so the caller gets a resizable list,
					// unlike the fixed-size Arrays.asList views returned by the other list methods
					// in this class.
					callback.onLoadDataFinished(new ArrayList<CompanyAdministrator>(Arrays.asList(content)));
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
     * This is the paged overload: limit and offset go straight to the request, and the result
     * arrives as one CompanyMemberEntity through a NetDataLoaderCallback.
     */
    public void getCompanyMemberList(int companyId, int limit, int offset, final NetDataLoaderCallback<CompanyMemberEntity> callback,
            final ErrorListener errorListener) {
        Podio.company.getCompanyMember(companyId, limit, offset).withResultListener(new Request.ResultListener<CompanyMemberEntity>() {
            @Override
            public boolean onRequestPerformed(CompanyMemberEntity content) {
                if (callback != null) {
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
     * This overload takes a request body instead of paging values and reports CompanyMembers
     * through a plain DataLoaderCallback.
     */
    public void getCompanyMemberList(int companyId, CompanyMember.PushCompanyDepartmentMember pushCompanyDepartmentMember,
            final DataLoaderCallback<CompanyMembers> callback, final ErrorListener errorListener) {
        Podio.company.getCompanyMember(companyId, pushCompanyDepartmentMember).withResultListener(new Request.ResultListener<CompanyMembers>() {
            @Override
            public boolean onRequestPerformed(CompanyMembers content) {
                if (callback != null) {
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
	 * Works like the paged member list, filtered by keyword, and returns the same
	 * CompanyMemberEntity shape.
	 */
	public void findCompanyMember(int companyId, String keyword, int limit, int offset,final NetDataLoaderCallback<CompanyMemberEntity> callback, final ErrorListener errorListener){
		Podio.company.findCompanyMember(companyId, keyword, limit, offset).withResultListener(new Request.ResultListener<CompanyMemberEntity>() {
			@Override
			public boolean onRequestPerformed(CompanyMemberEntity content) {
				if (callback != null) {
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
	 * content can only be null because Void has no instances, so the callback just signals
	 * completion.
	 */
	public void acceptInvite(int companyId, final NetDataLoaderCallback<Void> callback, final ErrorListener errorListener){
		Podio.company.acceptInvite(companyId).withResultListener(new Request.ResultListener<Void>() {
			@Override
			public boolean onRequestPerformed(Void content) {
				if (callback != null) {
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
	 * Fetches one department by its own id; unlike getCompanyDepartments, nothing is cached.
	 */
	public void getCompanyDepartment(int departmentId, final NetDataLoaderCallback<CompanyDepartment> callback, final ErrorListener errorListener){
		Podio.company.getCompanyDepartment(departmentId).withResultListener(new Request.ResultListener<CompanyDepartment>() {
			@Override
			public boolean onRequestPerformed(CompanyDepartment content) {
				if (callback != null) {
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
	 * On success, this replaces the cached departments for companyId with the whole flattened tree
	 * and passes the root to onLoadDataFinished. On a failure where getHBException returns null,
	 * it also starts a cache read whose root is delivered through onLoadCacheFinished.
	 */
	public void getCompanyDepartments(final int companyId, final DataLoaderCallback<CompanyDepartment> callback, final ErrorListener errorListener){
		Podio.company.getCompanyDepartments(companyId).withResultListener(new Request.ResultListener<CompanyDepartment>() {
			@Override
			public boolean onRequestPerformed(CompanyDepartment content) {
				// A null response leaves the cache untouched but still reaches the callback as
				// null.
				if(null != content){
					// The old rows for this company are deleted first, so departments removed on
					// the server vanish from the cache before the new tree is queued for
					// insertion.
					DBManager.getInstance().deleteAllCompanyDepartment(companyId);
					List<CompanyDepartment> list = getDepartmentAllChildren(content);
					DBManager.getInstance().asyncInsertCompanyDepartmentList(list);
				}
				if (callback != null) {
					callback.onLoadDataFinished(content);
				}
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable cause) {
				// The cache fallback runs only when getHBException yields null; any non-null
				// exception goes straight to the error listener.
				HBException hbException = getHBException(cause);
				if(null == hbException){
					// The database read completes asynchronously, so its onLoadCacheFinished call
					// is not ordered relative to the errorListener call below. Callers must handle
					// either order.
					DBManager.getInstance().asyncQueryRootCompanyDepartmentById(companyId, new AsyncOperationListener() {
						@Override
						public void onAsyncOperationCompleted(AsyncOperation operation) {
							// When no operation or no cached root is returned, the cache path ends
							// silently and the caller hears only the error callback.
							if(null == operation || null == operation.getResult()){
								return;
							}
							CompanyDepartment rootCompanyDepartment = (CompanyDepartment) operation.getResult();
							if (callback != null) {
								callback.onLoadCacheFinished(rootCompanyDepartment);
							}
						}
					});
					// getHBException is called again on the same cause that returned null above,
					// so the caller is told of the failure along with whatever that second call
					// returns.
					if (errorListener != null) {
						errorListener.onErrorOccured(getHBException(cause));
					}
				}else{
					if (errorListener != null) {
						errorListener.onErrorOccured(getHBException(cause));
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Flattens a department tree in pre-order: each node comes before its descendants, and
	 * siblings keep their list order. For example, root A with children B (children [D]) and C
	 * (children null) gives list [A], then the recursion on B gives [B, D], then C is appended, so
	 * the result is [A, B, D, C]. parent must be non-null, and the recursion depth equals the tree
	 * depth.
	 */
	private  List<CompanyDepartment> getDepartmentAllChildren(CompanyDepartment parent){
		List<CompanyDepartment> list = new ArrayList<CompanyDepartment>();
		list.add(parent);
		// A null children list makes the parent a leaf. This if guards the whole for loop that
		// follows.
		if(null!=parent.getChildren())
		for (int i=0;i<parent.getChildren().size();i++) {
			// Child elements are cast to CompanyDepartment, so any other element type throws
			// ClassCastException here.
			CompanyDepartment children = (CompanyDepartment) parent.getChildren().get(i);
			// Both branches add the child itself, because the recursive call puts the child first
			// in its own list. The branches differ only in whether grandchildren follow.
			if(null!=children.getChildren()){
				list.addAll(getDepartmentAllChildren(children));
			}else{
				list.add(children);
			}
		}
		return list;
	}

	/**
	 * Returns the space's members as reported by the server for this company, wrapped in a
	 * fixed-size list view of the response array.
	 */
	public void getSpaceMemberExcludeFromCompany(int spaceId,int company_Id,final NetDataLoaderCallback<List<SpaceMember>> callback, final ErrorListener errorListener){
		Podio.company.getSpaceMemberExcludeFromCompany(spaceId,company_Id).withResultListener(new Request.ResultListener<SpaceMember[]>() {
			@Override
			public boolean onRequestPerformed(SpaceMember[] content) {
				if (callback != null) {
					callback.onLoadDataFinished(Arrays.asList(content));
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
	 * Both administrator methods identify the target by company id plus company member id and
	 * return the updated CompanyMember.
	 */
	public void setAdministrator(int companyId,int company_member_Id,final NetDataLoaderCallback<CompanyMember> callback, final ErrorListener errorListener){
		Podio.company.setAdministrator(companyId ,company_member_Id).withResultListener(new Request.ResultListener<CompanyMember>() {
			@Override
			public boolean onRequestPerformed(CompanyMember content) {
				if (callback != null) {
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
	
	public void deleteAdministrator(final int companyId, int company_member_Id, final NetDataLoaderCallback<CompanyMember> callback, final ErrorListener errorListener){
		Podio.company.deleteAdministrator(companyId ,company_member_Id).withResultListener(new Request.ResultListener<CompanyMember>() {
			@Override
			public boolean onRequestPerformed(CompanyMember content) {
				if (callback != null) {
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
	 * Addresses the member by company member id alone, without a company id.
	 */
	public void updateCompanyMember(int companyMemberId,CompanyMember.Member member,final NetDataLoaderCallback<CompanyMember> callback,final ErrorListener errorListener){
		Podio.company.updateMember(companyMemberId, member).withResultListener(new Request.ResultListener<CompanyMember>() {
			@Override
			public boolean onRequestPerformed(CompanyMember content) {
				if (callback != null) {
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
	 * Sends the single member through inviteMember and forwards the CompanyMember the server
	 * returns.
	 */
	public void addMember(int companyId, CompanyMember.Member member, final NetDataLoaderCallback<CompanyMember> callback, final ErrorListener errorListener) {
		Podio.company.inviteMember(companyId, member).withResultListener(new Request.ResultListener<CompanyMember>() {
			@Override
			public boolean onRequestPerformed(CompanyMember content) {
				if (callback != null) {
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
	
	public void updateCompanyName(int companyId, String name, final NetDataLoaderCallback<Company> callback, final ErrorListener errorListener){
		Podio.company.updateCompanyName(companyId, name).withResultListener(new Request.ResultListener<Company>() {
			@Override
			public boolean onRequestPerformed(Company content) {
				if (callback != null) {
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
	 * Only completion is signalled; the callback receives null because the result type is Void.
	 */
	public void deleteCompanyDepartment(int company_departmentId, final NetDataLoaderCallback<Void> callback, final ErrorListener errorListener){
		Podio.company.deleteCompanyDepartment(company_departmentId).withResultListener(new Request.ResultListener<Void>() {
			@Override
			public boolean onRequestPerformed(Void content) {
				if (callback != null) {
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
	 * All ids in company_member_ids go in one request, so success or failure is reported once for
	 * the whole batch.
	 */
	public void deleteCompanyMembers(int company_id, int[] company_member_ids, final NetDataLoaderCallback<Void> callback, final ErrorListener errorListener){
		Podio.company.deleteMembers(company_id, company_member_ids).withResultListener(new Request.ResultListener<Void>() {
			@Override
			public boolean onRequestPerformed(Void content) {
				if (callback != null) {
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
	 * parent_id and name are sent together in one edit request, and the callback only signals
	 * completion.
	 */
	public void editCompanyDepartment(int company_departmentId, int parent_id, String name, final NetDataLoaderCallback<Void> callback, final ErrorListener errorListener){
		Podio.company.editCompanyDepartment(company_departmentId, parent_id, name).withResultListener(new Request.ResultListener<Void>() {
			@Override
			public boolean onRequestPerformed(Void content) {
				if (callback != null) {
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
	 * The batch goes through createCompanyMembers, and the returned array reaches the caller as a
	 * fixed-size list in response order.
	 */
	public void inviteMembers(int companyId, List<CompanyMember.Member> spaceMembers, final NetDataLoaderCallback<List<CompanyMember>> callback, final ErrorListener errorListener){
		Podio.company.createCompanyMembers(companyId, spaceMembers).withResultListener(new Request.ResultListener<CompanyMember[]>() {
			@Override
			public boolean onRequestPerformed(CompanyMember[] content) {
				if (callback != null) {
					callback.onLoadDataFinished(Arrays.asList(content));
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
	 * The created department is forwarded, but the cached department tree is not updated; a later
	 * getCompanyDepartments call refreshes it.
	 */
	public void createSubDepartment(int companyId, String departmentName, int parentDepartmentId, final NetDataLoaderCallback<CompanyDepartment> callback,
			final ErrorListener errorListener) {
		Podio.company.createSubDepartment(companyId, departmentName, parentDepartmentId).withResultListener(new Request.ResultListener<CompanyDepartment>() {
			@Override
			public boolean onRequestPerformed(CompanyDepartment content) {
				if (callback != null) {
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
	
}
