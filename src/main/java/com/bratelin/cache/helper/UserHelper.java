/*
 * Handles the current user's profile and contacts by sending changes through Podio.user and
 * keeping two local copies in step: the DBManager database and the in-memory ContactsManager2. The
 * seven update methods that get a User back serialize its account list into a JSON string with
 * userModelTransformationToDB, store it, and add it to ContactsManager2. queryContact reverses
 * that serialization by parsing the string back into a list. updateContact adds server contacts to
 * both stores, findContact and findUsers only return results, and deleteUserContact empties both
 * stores.
 */
package com.bratelin.cache.helper;

import com.google.gson.reflect.TypeToken;
import com.bratelin.cache.ErrorListener;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.User;
import com.bratelin.model2.UserPipe;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserHelper extends BaseHelper {
    public void updateName(String targetName,
                           final NetDataLoaderCallback<User> callback,
                           final ErrorListener errorListener) {
        // Each profile update has this shape: send the change, then on success notify the caller
        // and persist the returned User, while on failure only the converted error is reported.
        Podio.user.updateName(targetName)
                .withResultListener(new Request.ResultListener<User>() {

                    @Override
                    public boolean onRequestPerformed(User content) {
                        // The callback runs before the User is serialized and stored, so at that
                        // moment accountsString has not yet been filled from the accounts;
                        // updateAvatar uses the opposite order.
                        callback.onLoadDataFinished(content);
                        // Mutates content in place rather than copying it, so the same object ends
                        // up both in the database and in ContactsManager2.
                        userModelTransformationToDB(content);
                        insertUser(content);
                        ContactsManager2.getInstance().addUser(content);
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {

            @Override
            public boolean onErrorOccured(Throwable cause) {
                // getHBException converts the raw cause before it reaches the listener;
                // errorListener must be non-null, as must callback above.
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }

    public void updateTitle(String targetTitle,
                            final NetDataLoaderCallback<User> callback,
                            final ErrorListener errorListener) {
        Podio.user.updateTitle(targetTitle)
                .withResultListener(new Request.ResultListener<User>() {

                    @Override
                    public boolean onRequestPerformed(User content) {
                        // The title update mirrors updateName step for step, including notifying
                        // the caller before persisting.
                        callback.onLoadDataFinished(content);
                        userModelTransformationToDB(content);
                        insertUser(content);
                        ContactsManager2.getInstance().addUser(content);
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

    public void updateIsSendNotificationMail(boolean targetIsSend,
                                             final NetDataLoaderCallback<Void> callback,
                                             final ErrorListener errorListener) {
        Podio.user.updateIsSendNotificationMail(targetIsSend)
                .withResultListener(new Request.ResultListener<User>() {

                    @Override
                    public boolean onRequestPerformed(User content) {
                        // The request yields a full User, which is stored locally, but the caller
                        // only gets null because its callback is typed Void.
                        userModelTransformationToDB(content);
                        insertUser(content);
                        ContactsManager2.getInstance().addUser(content);
                        callback.onLoadDataFinished(null);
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

    public void updateIsSendMobile(boolean targetIsSend,
                                   final NetDataLoaderCallback<Void> callback,
                                   final ErrorListener errorListener) {
        Podio.user.updateIsSendMobile(targetIsSend)
                .withResultListener(new Request.ResultListener<User>() {

                    @Override
                    public boolean onRequestPerformed(User content) {
                        // Logs the whole User as JSON under the "devlog" tag before it is stored.
                        HBDebug.v("devlog", "user:" + JsonParser.toJson(content));
                        userModelTransformationToDB(content);
                        insertUser(content);
                        HBDebug.v("", "");
                        ContactsManager2.getInstance().addUser(content);
                        callback.onLoadDataFinished(null);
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
     * set is daily paper on or off
     *
     * @param isDailyReportOn
     * @param callback
     * @param errorListener
     */
    public void updateDailyPaperSetting(boolean isDailyReportOn, final NetDataLoaderCallback<Void> callback,
                                        final ErrorListener errorListener) {
        Podio.user.updateDailyPaperSetting(isDailyReportOn).withResultListener(new Request.ResultListener<User>() {

            @Override
            public boolean onRequestPerformed(User content) {
                // As in the other settings toggles, the local stores are updated before the caller
                // is told, and the callback value is always null.
                userModelTransformationToDB(content);
                insertUser(content);
                ContactsManager2.getInstance().addUser(content);

                callback.onLoadDataFinished(null);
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

    public void updateGender(String targetGender,
                             final NetDataLoaderCallback<User> callback,
                             final ErrorListener errorListener) {
        Podio.user.updateGender(targetGender)
                .withResultListener(new Request.ResultListener<User>() {
                    @Override
                    public boolean onRequestPerformed(User content) {
                        // The gender is sent as a free string; no check on its value happens on
                        // this side.
                        callback.onLoadDataFinished(content);
                        userModelTransformationToDB(content);
                        insertUser(content);
                        ContactsManager2.getInstance().addUser(content);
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

    public void updateAvatar(int fileId,
                             final NetDataLoaderCallback<User> callback,
                             final ErrorListener errorListener) {
        Podio.user.updateAvatar(fileId)
                .withResultListener(new Request.ResultListener<User>() {
                    @Override
                    public boolean onRequestPerformed(User content) {
                        // Storage comes first here, so the User passed to the callback already has
                        // accountsString filled from its accounts list.
                        userModelTransformationToDB(content);
                        insertUser(content);
                        ContactsManager2.getInstance().addUser(content);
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

    public void updatePassword(String oldPassword, String newpassword,
                               final NetDataLoaderCallback<Void> callback,
                               final ErrorListener errorListener) {
        // Password changes return Void and touch no local store; only the callback and the error
        // listener are involved.
        Podio.user.updatePassword(oldPassword, newpassword)
                .withResultListener(new Request.ResultListener<Void>() {

                    @Override
                    public boolean onRequestPerformed(Void content) {
                        // A Void can only be null, so the callback always receives null here.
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

    public void setNewPassword(String password,
                               final NetDataLoaderCallback<Void> callback,
                               final ErrorListener errorListener) {
        Podio.user.setNewPassword(password)
                .withResultListener(new Request.ResultListener<Void>() {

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
     * Reads the stored users and rebuilds each one's userAccounts list from its JSON
     * accountsString, undoing userModelTransformationToDB. The list returned by queryUsers must be
     * non-null, or the loop throws.
     */
    public List<User> queryContact() {
        List<User> userList = DBManager.getInstance().queryUsers();
        for (User user : userList) {
            userModelTransformationToUI(user);
        }
        return userList;
    }

    /**
     * Refreshes both local stores from the server without any caller callback: success fills them,
     * and failure is only converted and then dropped.
     */
    public void updateContact() {

        Podio.user.getUserContact()
                .withResultListener(new Request.ResultListener<User[]>() {
                    @Override
                    public boolean onRequestPerformed(User[] content) {
                        // A null or empty reply leaves both stores as they are, and old contacts
                        // are never cleared first.
                        if(null!=content) {
                            final List<User> userList = Arrays.asList(content);
                            if (!HBUtils.isEmpty(userList)) {
                                // Arrays.asList is a fixed-size view over the reply array, so a
                                // resizable ArrayList copy is handed over instead; the User
                                // objects themselves are still shared with the thread below.
                                ContactsManager2.getInstance().addAll(new ArrayList<>(userList));
                                // Serialization and the insert run on a new thread, away from the
                                // response handler. That thread mutates the same User instances
                                // ContactsManager2 just received by setting their accountsString.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (User user : userList) {
                                            // Each user gets its accountsString set before the
                                            // whole list is inserted in one call.
                                            userModelTransformationToDB(user);
                                        }
                                        insertUserContact(userList);
                                    }
                                }).start();
                            }
                        }
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                // The converted exception is discarded, so a failed refresh is never visible to
                // callers.
                getHBException(cause);
                return false;
            }
        });
    }

    /**
     * get user contact with space id and key word
     *
     * @param spaceId
     * @param keyword
     * @param callback
     * @param errorListener
     */
    public void findContact(int spaceId, String keyword, final NetDataLoaderCallback<List<User>> callback,
                            final ErrorListener errorListener) {
        // The space id and keyword go to the server search, and, unlike updateContact, the reply
        // is not cached locally.
        Podio.user.getUserContact(spaceId, keyword)
                .withResultListener(new Request.ResultListener<User[]>() {
                    @Override
                    public boolean onRequestPerformed(User[] content) {
                        // Null and empty replies both reach the callback as null, so callers must
                        // check for null and never receive an empty list; for example, a
                        // zero-length array gives null.
                        if (null == content) {
                            callback.onLoadDataFinished(null);
                        } else {
                            List<User> userList = Arrays.asList(content);
                            if (HBUtils.isEmpty(userList)) {
                                callback.onLoadDataFinished(null);
                            } else {
                                callback.onLoadDataFinished(userList);
                            }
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
     * find users matching the given lookup data
     */
    public void findUsers(final User.PushUserFindData pushUserFindData,
                          final NetDataLoaderCallback<List<User>> callback,
                          final ErrorListener errorListener) {
        Podio.user.findUsers(pushUserFindData).
                withResultListener(new Request.ResultListener<User[]>() {
                    @Override
                    public boolean onRequestPerformed(User[] content) {
                        // There is no null check here, so a null array makes Arrays.asList throw
                        // NullPointerException, and a zero-length array yields an empty list,
                        // unlike findContact.
                        callback.onLoadDataFinished(Arrays.asList(content));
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
     * Copies the account list into accountsString as JSON so the accounts can be stored as a
     * string. A null list leaves any existing accountsString untouched, and the same instance is
     * returned.
     */
    public User userModelTransformationToDB(User user) {
        if (user.getUserAccounts() != null)
            user.setAccountsString(JsonParser.toJson(user.getUserAccounts()));
        return user;
    }

    public User userModelTransformationToUI(User user) {
        // The anonymous TypeToken subclass keeps the generic type List<User.UserAccount>, which
        // erasure would otherwise lose, so the parser knows the element type to build.
        Type type = new TypeToken<List<User.UserAccount>>() {
        }.getType();
        List<User.UserAccount> userAccountses = JsonParser.fromJson(user.getAccountsString(), type);
        // userAccounts is overwritten with whatever the parse gives, while the accountsString
        // field stays as it was.
        user.setUserAccounts(userAccountses);
        return user;
    }

    /**
     * Hands the list to DBManager; updateContact calls this from its background thread after
     * serializing each user.
     */
    public void insertUserContact(List<User> userList) {
        DBManager.getInstance().asyncInsertUserList(userList);
    }

    public void insertUser(User user) {
        DBManager.getInstance().asyncInsertUser(user);
    }

    /**
     * Makes the same DBManager call as insertUser.
     */
    private void updateUser(User user) {
        DBManager.getInstance().asyncInsertUser(user);
    }

    /**
     * Empties the in-memory list before the database so that both local copies of the contacts go;
     * no server request is made.
     */
    public void deleteUserContact() {
        ContactsManager2.getInstance().clear();
        DBManager.getInstance().deleteUsers();
    }

    /**
     * bind the current user
     *
     * @param netDataLoaderCallback
     * @param errorListener
     */
    public void bind(final NetDataLoaderCallback<Void> netDataLoaderCallback, final ErrorListener errorListener) {
        Podio.user.bind().withResultListener(new Request.ResultListener<Void>() {

            @Override
            public boolean onRequestPerformed(Void content) {
                // The result passes straight through, and nothing is stored locally.
                netDataLoaderCallback.onLoadDataFinished(content);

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
     * bind account
     *
     * @param account               account
     * @param code                  code
     * @param netDataLoaderCallback callback
     * @param errorListener         errors
     */
    public void bindAccount(String account, String code, final NetDataLoaderCallback<User> netDataLoaderCallback, final ErrorListener errorListener) {
        // The account and code are sent unchanged, and nothing here checks them.
        Podio.user.bindAccount(account, code).withResultListener(new Request.ResultListener<User>() {
            @Override
            public boolean onRequestPerformed(User user) {
                // The returned User reaches the caller, but unlike in the profile updates it is
                // not serialized, stored, or added to ContactsManager2.
                netDataLoaderCallback.onLoadDataFinished(user);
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
     * pipe
     *
     * @param userPipe              user pipe
     * @param netDataLoaderCallback callback
     * @param errorListener         errors
     */
    public void pipe(UserPipe userPipe, final NetDataLoaderCallback<Void> netDataLoaderCallback, final ErrorListener errorListener) {
        // Follows the same pass-through pattern: the UserPipe is sent via Podio.user.piping, and
        // only the Void result or the converted error is reported.
        Podio.user.piping(userPipe).withResultListener(new Request.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void content) {
                netDataLoaderCallback.onLoadDataFinished(content);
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
}
