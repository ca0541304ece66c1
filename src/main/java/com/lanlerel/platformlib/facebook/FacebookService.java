/*
 * Bridges native code to the Facebook SDK: each public method takes a callback id and reports its
 * outcome through Native.onCallback as a numeric result code with an optional payload. onCreate
 * must run before anything else, because it initialises the SDK and registers the login,
 * game-request and share handlers on one CallbackManager, which onActivityResult then feeds.
 * Login, share and game-request dialogs keep their pending callback id in fields until the SDK
 * answers, while Graph queries capture the id in their own callback and are started on the UI
 * thread. A successful login chains three Graph requests to build a UserInfo before reporting
 * RESULT_CONNECTED.
 */
package com.lanlerel.platformlib.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.ServerProtocol;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.services.FileDownloaderService;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.FacebookInterface;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService extends PlatformLibService implements FacebookInterface
{
    private static final String TAG = "FacebookService";

    /**
     * Result codes used alongside the literals 0 to 3 written inline below; RESULT_CONNECTED is
     * the only one sent with a payload (a UserInfo), the others carry null.
     */
    private static final int RESULT_CONNECTED = 4;
    private static final int RESULT_DISCONNECTED = 5;
    private static final int RESULT_REQUEST_ALREADY_RUNNING = 6;
    private static final int RESULT_REQUEST_NOT_FOUND = 7;

    /**
     * -1 means nothing is pending. The login id stays set after a successful login so logout can
     * still notify it, whereas the game-request and share ids are reset to -1 once their dialog
     * has reported.
     */
    private int m_LoginCallback = -1;
    private int m_GameRequestCallback = -1;
    private int m_ShareDialogCallback = -1;

    private CallbackManager m_CallbackManager;
    private LoginManager m_LoginManager;
    private GameRequestDialog m_GameRequestDialog;
    private ShareDialog m_ShareDialog;

    /**
     * Extra Graph fields that getUserInfo appends to its /me query, set by showLogin; getUserInfo
     * calls length() on it, so it must be non-null by the time user info is fetched.
     */
    private String m_UserInfoExtra;

    @Override
    public String getInterfaceName()
    {
        // FacebookInterface.class.getName() is
        // "com.lanlerel.platformlib.interfaces.FacebookInterface", so the text after the last dot,
        // "FacebookInterface", becomes the interface name.
        return FileUtils.getFileExtension(FacebookInterface.class.getName());
    }

    @Override
    public void onCreate(Bundle iSavedInstanceState)
    {
        super.onCreate(iSavedInstanceState);

        FacebookSdk.sdkInitialize(m_Activity);

        // The login manager and both dialogs register on this one CallbackManager, so all three
        // sets of handlers below fire only when onActivityResult forwards results to it.
        m_CallbackManager = CallbackManager.Factory.create();

        m_LoginManager = LoginManager.getInstance();
        m_LoginManager.setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);
        m_LoginManager.registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult iLoginResult)
            {
                Log.d(TAG, "login success");

                // Success is not reported directly: getUserInfo runs its request chain and the
                // native side receives RESULT_CONNECTED only when that chain ends.
                if(m_LoginCallback != -1)
                    getUserInfo(m_LoginCallback);
                else
                    Log.d(TAG, "login callback not set!");
            }

            @Override
            public void onCancel()
            {
                Log.d(TAG, "login cancelled");

                if(m_LoginCallback != -1)
                    Native.onCallback(m_LoginCallback, 3, null);
                else
                    Log.d(TAG, "login callback not set!");
            }

            @Override
            public void onError(FacebookException iException)
            {
                Log.d(TAG, "login error: " + iException);
                // Logging out clears the current token, so a later silent showLogin finds no token
                // and reports 1 instead of reusing the failed session.
                m_LoginManager.logOut();
                if(m_LoginCallback != -1)
                    Native.onCallback(m_LoginCallback, 2, null);
                else
                    Log.d(TAG, "login callback not set!");
            }
        });

        m_GameRequestDialog = new GameRequestDialog(m_Activity);
        m_GameRequestDialog.registerCallback(m_CallbackManager, new FacebookCallback<GameRequestDialog.Result>()
        {

            @Override
            public void onSuccess(GameRequestDialog.Result result)
            {
                if(m_GameRequestCallback != -1)
                {
                    Native.onCallback(m_GameRequestCallback, 0, null);
                    // Resetting to -1 lets sendRequest accept a new dialog; while the id is set,
                    // sendRequest answers RESULT_REQUEST_ALREADY_RUNNING.
                    m_GameRequestCallback = -1;
                }
            }

            @Override
            public void onCancel()
            {
                if(m_GameRequestCallback != -1)
                {
                    Native.onCallback(m_GameRequestCallback, 3, null);
                    m_GameRequestCallback = -1;
                }
            }

            @Override
            public void onError(FacebookException e)
            {
                Log.d(TAG, "RequestDialog exception: " + e);
                if(m_GameRequestCallback != -1)
                {
                    Native.onCallback(m_GameRequestCallback, 2, null);
                    m_GameRequestCallback = -1;
                }
            }
        });

        m_ShareDialog = new ShareDialog(m_Activity);
        m_ShareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>()
        {

            @Override
            public void onSuccess(Sharer.Result result)
            {
                if(m_ShareDialogCallback != -1)
                {
                    Native.onCallback(m_ShareDialogCallback, 0, null);
                    // Cleared after reporting so each share reports to its callback once, with 0
                    // on success, 3 on cancel and 2 on error.
                    m_ShareDialogCallback = -1;
                }
            }

            @Override
            public void onCancel()
            {
                if(m_ShareDialogCallback != -1)
                {
                    Native.onCallback(m_ShareDialogCallback, 3, null);
                    m_ShareDialogCallback = -1;
                }
            }

            @Override
            public void onError(FacebookException e)
            {
                Log.d(TAG, "ShareDialog exception: " + e);
                if(m_ShareDialogCallback != -1)
                {
                    Native.onCallback(m_ShareDialogCallback, 2, null);
                    m_ShareDialogCallback = -1;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int iRequestCode, int iResultCode, Intent iData)
    {
        super.onActivityResult(iRequestCode, iResultCode, iData);
        // Without this forwarding the login, game-request and share handlers registered in
        // onCreate never receive their results.
        m_CallbackManager.onActivityResult(iRequestCode, iResultCode, iData);
    }

    @Override
    public void showLogin(boolean iTrySilentLogin, String iUserInfoExtraParams, int iCallbackId)
    {
        // Stored before branching so that the login handlers registered in onCreate, and
        // getUserInfo, report to this caller.
        m_LoginCallback = iCallbackId;

        AccessToken token = AccessToken.getCurrentAccessToken();
        m_UserInfoExtra = iUserInfoExtraParams;
        // Silent mode never shows UI: a valid, unexpired token goes straight to getUserInfo,
        // anything else reports 1; the interactive branch launches the login screen and its result
        // arrives later through onActivityResult.
        if(iTrySilentLogin)
        {
            if (token != null && !token.isExpired())
                getUserInfo(m_LoginCallback);
            else if(m_LoginCallback != -1)
                Native.onCallback(m_LoginCallback, 1, null);
        }
        else
        {
            m_LoginManager.setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);
            m_LoginManager.logInWithReadPermissions(m_Activity,
                    Arrays.asList("public_profile", "user_friends"));
        }

    }

    @Override
    public void logout()
    {
        m_LoginManager.logOut();
        // Notifies the stored login callback with RESULT_DISCONNECTED and then clears it, so a
        // second logout sends nothing.
        if(m_LoginCallback != -1)
            Native.onCallback(m_LoginCallback, RESULT_DISCONNECTED, null);
        m_LoginCallback = -1;
    }

    @Override
    public void showFriendPicker(String iTitle, boolean iEnableMultiSelect, int iCallbackId)
    {

    }

    @Override
    public void getFriends(int iFilter, int iLimit, final int iCallbackId)
    {

        AccessToken token = AccessToken.getCurrentAccessToken();
        // Without a valid token the callback receives 1 at once, before any request is built.
        if (token == null || token.isExpired())
        {
            Log.d(TAG, "getFriends failed, because session is not open");
            Native.onCallback(iCallbackId, 1, null);
            return;
        }

        Bundle responseBundle = new Bundle();
        // Zero or a negative limit leaves the page size to the Graph API default.
        if(iLimit > 0)
            responseBundle.putInt("limit", iLimit);
        responseBundle.putString("fields", "id,name,first_name,middle_name,last_name,gender");

        String path;
        // Non-app users, invited or not, are listed as invitable friends; every other value lists
        // friends who use the app.
        if (iFilter == FriendFilter.NonAppUser || iFilter == FriendFilter.NonAppUserNonInvited)
            path = "/me/invitable_friends";
        else
            path = "/me/friends";

        final GraphRequest request = new GraphRequest(token, path, responseBundle, HttpMethod.GET, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                // A missing response is reported as 1, the same code as a missing session, while
                // any parse failure below reports 2.
                if(response == null)
                {
                    Log.d(TAG, "getFriends failed, no response");
                    Native.onCallback(iCallbackId, 1, null);
                    return;
                }
                try
                {

                    // An error response without a "data" array throws and lands in the catch,
                    // reporting 2; each entry must have "id" and "name" or the whole list fails,
                    // while the other fields default to "" when absent.
                    JSONArray info = response.getJSONObject().getJSONArray("data");
                    UserInfo[] friendsInfoNatives = new UserInfo[info.length()];
                    for (int i = 0; i < info.length(); ++i) {
                        JSONObject friendInfoObject = info.getJSONObject(i);
                        UserInfo user = new UserInfo();
                        user.m_Id = friendInfoObject.getString("id");
                        user.m_Name = friendInfoObject.getString("name");
                        user.m_FirstName = friendInfoObject.has("first_name") ? friendInfoObject.getString("first_name") : "";
                        user.m_MiddleName = friendInfoObject.has("middle_name") ? friendInfoObject.getString("middle_name") : "";
                        user.m_LastName = friendInfoObject.has("last_name") ? friendInfoObject.getString("last_name") : "";
                        user.m_Gender = friendInfoObject.has("gender") ? friendInfoObject.getString("gender") : "";
                        friendsInfoNatives[i] = user;
                    }
                    // Only the entries in this one response are delivered; no further pages are
                    // requested.
                    Native.onCallback(iCallbackId, 0, friendsInfoNatives);
                }
                catch (Exception exception)
                {
                    Log.d(TAG, "getFriends failed, exception: " + exception.toString());
                    Native.onCallback(iCallbackId, 2, null);
                }
            }
        });

        // The request is started from the UI thread, so the callback reports after this method has
        // already returned.
        m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                request.executeAsync();
            }
        });
    }

    @Override
    public void getProfilePicture(String iUserId, int iWidth, int iHeight, int iCallbackId)
    {
        Uri.Builder builder = new Uri.Builder();
        // With user id "42" and size 100×100 the URL becomes the Graph base URL followed by
        // "/42/picture?width=100&height=100"; encodedPath places the id in the path without
        // escaping it.
        builder.encodedPath(String.format("%s/%s/picture", ServerProtocol.getGraphUrlBase(), iUserId));
        builder.appendQueryParameter("width", String.valueOf(iWidth));
        builder.appendQueryParameter("height", String.valueOf(iHeight));

        // The downloader is looked up by its interface name; if none is registered the callback
        // gets 2, otherwise the downloader reports to the same callback id.
        FileDownloaderService fds = (FileDownloaderService)m_Activity.getInterface("FileDownloaderInterface");

        if (fds == null)
        {
            Log.d(TAG, "FileDownloaderService not found!");
            Native.onCallback(iCallbackId, 2, null);
        }
        else
            fds.downloadPicture(builder.toString(), iCallbackId);
    }



    @Override
    public void postStatus(final String iName, final String iLink, String iLinkName, final String iLinkDescription, final String iPictureUrl, final int iCallbackId)
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A valid token is required even though the share dialog handles the posting; without one
        // the callback gets 1 and no dialog opens.
        if (token == null || token.isExpired())
        {
            Native.onCallback(iCallbackId, 1, null);
            return;
        }
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentTitle(iName);
        builder.setContentDescription(iLinkDescription);
        builder.setContentUrl(Uri.parse(iLink));
        builder.setImageUrl(Uri.parse(iPictureUrl));

        // No pending-share check is made here, so a new call replaces any stored id before the
        // dialog opens.
        m_ShareDialogCallback = iCallbackId;
        m_ShareDialog.show(builder.build());
    }

    @Override
    public void sendRequest(String iUserId, String iDialogTitle, String iMessage, String iData, int iFilter, String iShowOnlyFriendIdList, int iCallbackId)
    {
        // Only one game-request dialog runs at a time; the new caller gets
        // RESULT_REQUEST_ALREADY_RUNNING while the pending caller's id stays untouched.
        if(m_GameRequestCallback != -1)
        {
            Native.onCallback(iCallbackId, RESULT_REQUEST_ALREADY_RUNNING, null);
            return;
        }

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setTitle(iDialogTitle);
        builder.setMessage(iMessage);
        // The payload travels with the request; the target user, when given, receives it.
        builder.setData(iData);
        if(iUserId != null && iUserId.length() > 0)
            builder.setTo(iUserId);
        // Filter 0 turns the comma-separated id list into suggestions, 2 limits the dialog to app
        // users, 3 to non-users, and any other value adds no filter.
        switch (iFilter)
        {
            case 0:
            {
                if(iShowOnlyFriendIdList != null && iShowOnlyFriendIdList.length() > 0)
                {
                    // The list is split on commas without trimming, so "11,22" gives ["11","22"]
                    // but "11, 22" gives "11" and " 22".
                    ArrayList<String> recipients = new ArrayList<>(Arrays.asList(iShowOnlyFriendIdList.split(",")));
                    builder.setSuggestions(recipients);
                }
            } break;
            case 2:
            {
                builder.setFilters(GameRequestContent.Filters.APP_USERS);
            } break;
            case 3:
            {
                builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
            } break;
            default:
                break;
        }

        // Set only after all checks pass and just before the dialog opens, so the handlers from
        // onCreate report to this caller.
        m_GameRequestCallback = iCallbackId;
        m_GameRequestDialog.show(builder.build());
    }

    @Override
    public void getRequests(final int iCallbackId)
    {
        AccessToken token = AccessToken.getCurrentAccessToken();

        if (token == null || token.isExpired())
        {
            Native.onCallback(iCallbackId, 1, null);
            return;
        }

        // Fetches the current user's pending app requests with no extra parameters.
        final GraphRequest request = new GraphRequest(token, "/me/apprequests", null, HttpMethod.GET, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                if(response == null)
                {
                    Log.d(TAG, "getRequests failed, no response");
                    Native.onCallback(iCallbackId, 1, null);
                    return;
                }
                try
                {

                    JSONArray info = response.getJSONObject().getJSONArray("data");
                    RequestInfo[] requestInfoNatives = new RequestInfo[info.length()];
                    for (int i = 0; i < info.length(); ++i) {
                        JSONObject requestInfoObject = info.getJSONObject(i);
                        RequestInfo requestInfo = new RequestInfo();
                        requestInfo.m_Id = requestInfoObject.getString("id");
                        // Each entry must have "id", "from.id", "message" and "data"; one entry
                        // missing any of them throws, and the whole call then reports 2.
                        requestInfo.m_SenderId = requestInfoObject.getJSONObject("from").getString("id");
                        requestInfo.m_Message = requestInfoObject.getString("message");
                        requestInfo.m_Data = requestInfoObject.getString("data");
                        requestInfoNatives[i] = requestInfo;
                    }
                    Native.onCallback(iCallbackId, 0, requestInfoNatives);
                }
                catch (Exception exception)
                {
                    Log.d(TAG, "getRequests failed, exception: " + exception.toString());
                    Native.onCallback(iCallbackId, 2, null);
                }
            }
        });

        m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                request.executeAsync();
            }
        });
    }

    @Override
    public void deleteRequest(String iRequestId, final int iCallbackId)
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired())
        {
            Native.onCallback(iCallbackId, 1, null);
            return;
        }

        // The request id itself is used as the Graph path, and the DELETE targets that object.
        final GraphRequest request = new GraphRequest(token, iRequestId, null, HttpMethod.DELETE, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                if(response == null)
                {
                    Log.d(TAG, "deleteRequests failed, no response");
                    Native.onCallback(iCallbackId, 1, null);
                    return;
                }
                // No error reports 0, Graph error code 803 is reported as
                // RESULT_REQUEST_NOT_FOUND, and any other error reports 2.
                FacebookRequestError error = response.getError();
                if( error == null ) {
                    Log.d(TAG, "deleteRequests success");
                    Native.onCallback(iCallbackId, 0, null);
                } else if (error.getErrorCode() == 803) {
                    Native.onCallback(iCallbackId, RESULT_REQUEST_NOT_FOUND, null);
                } else {
                    Native.onCallback(iCallbackId, 2, null);
                }

            }
        });

        m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                request.executeAsync();
            }
        });
    }

    /**
     * Runs a fixed chain in which /me, then /me/friends, then /me/ids_for_business each start from
     * the previous callback, filling one shared UserInfo that is sent with RESULT_CONNECTED at the
     * end.
     */
    private void getUserInfo(final int iCallbackId)
    {
        String fields = "id,name,first_name,middle_name,last_name,gender";
        // With extra params "email" the fields become
        // "id,name,first_name,middle_name,last_name,gender,email"; an empty string leaves the base
        // list unchanged.
        if(m_UserInfoExtra.length() > 0)
            fields += ("," + m_UserInfoExtra);

        Bundle params = new Bundle();
        params.putString("fields", fields);
        final GraphRequest meRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                if (response == null)
                {
                    Log.d(TAG, "getUserInfo failed: no response");
                    Native.onCallback(iCallbackId, 1, null);
                    return;
                }
                else if (response.getError() != null)
                {
                    Log.d(TAG, "getUserInfo error: " + response.getError());
                    // A login-recoverable error is handed to LoginManager.resolveError, and this
                    // branch sends no result itself; every other error reports 1.
                    if (response.getError().getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE)
                        m_LoginManager.resolveError(m_Activity, response);
                    else
                        Native.onCallback(iCallbackId, 1, null);
                    return;
                }

                final JSONObject userObject = response.getJSONObject();
                final UserInfo userInfo = new UserInfo();
                try
                {
                    // "first_name" and "last_name" are read as required fields, so if either is
                    // missing the exception skips the remaining assignments, yet the chain
                    // continues and still reports RESULT_CONNECTED.
                    userInfo.m_Id = userObject.getString("id");
                    userInfo.m_Name = userObject.getString("name");
                    userInfo.m_FirstName = userObject.getString("first_name");
                    userInfo.m_MiddleName = userObject.has("middle_name") ? userObject.getString("middle_name") : "";
                    userInfo.m_LastName = userObject.getString("last_name");
                    userInfo.m_Gender = userObject.has("gender") ? userObject.getString("gender") : "";
                } catch (JSONException e)
                {
                    Log.d(TAG, "User response json parse error");
                }
                // The raw response JSON is stored whether or not parsing succeeded, including any
                // fields requested through the extra params.
                userInfo.m_JsonInfo = userObject.toString();
                userInfo.m_AccessToken = AccessToken.getCurrentAccessToken().getToken();

                // Friend count is read from the summary, so no friend entries are needed
                Bundle friendRequestParam = new Bundle();
                // A limit of 0 asks for no entries, because only the summary's total_count is
                // read.
                friendRequestParam.putInt("limit", 0);
                final GraphRequest friendRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", friendRequestParam, HttpMethod.GET, new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        try
                        {
                            // A missing response or summary throws here and leaves m_FriendCount
                            // at its default, without stopping the chain.
                            userInfo.m_FriendCount = response.getJSONObject().getJSONObject("summary").getInt("total_count");
                        }
                        catch (Exception e)
                        {
                            Log.d(TAG, "Failed to get friends count");
                        }

                        final GraphRequest businessIds = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/ids_for_business", null, HttpMethod.GET, new GraphRequest.Callback()
                        {
                            @Override
                            public void onCompleted(GraphResponse response)
                            {
                                try
                                {
                                    JSONObject result = new JSONObject();
                                    JSONArray info = response.getJSONObject().getJSONArray("data");
                                    for (int i = 0; i < info.length(); ++i)
                                    {
                                        JSONObject app_id_object = info.getJSONObject(i);
                                        String userId = app_id_object.getString("id");
                                        String appId = app_id_object.getJSONObject("app").getString("id");
                                        // Builds a map from app id to app-scoped user id, so data
                                        // [{id:"u1", app:{id:"a1"}}] yields {"a1":"u1"}.
                                        result.put(appId, userId);
                                    }

                                    // When no business ids come back, the map falls back to the
                                    // current app id mapped to the /me user id.
                                    if (result.length() == 0) {
                                        result.put(AccessToken.getCurrentAccessToken().getApplicationId(), userInfo.m_Id);
                                    }
                                    userInfo.m_AppUserIdJson = result.toString();
                                } catch (Exception e)
                                {
                                    Log.d(TAG, "Facebook app userid request failed");
                                }

                                // Reached whether or not the friend-count and business-id parsing
                                // succeeded, so fields that failed to parse stay unset in the
                                // UserInfo that is sent.
                                Native.onCallback(iCallbackId, RESULT_CONNECTED, userInfo);
                            }
                        });
                        m_Activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                businessIds.executeAsync();
                            }
                        });
                    }
                });
                m_Activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        friendRequest.executeAsync();
                    }
                });
            }
        });

        // Only the first request is started here; each following request is started from inside
        // the previous one's callback.
        m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                meRequest.executeAsync();
            }
        });
    }
}
