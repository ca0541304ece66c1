/*
 * Owns the GoogleApiClient that signs the player in to Google Play Games and reports sign-in state
 * to native code. registerService adds the Games API and scope, and addGoogleApi and
 * addGoogleScope can add more. onCreate builds the client from those sets, so additions made after
 * onCreate are ignored and the client is null until then. login connects the client, and the
 * client callbacks and onActivityResult then report to the id held in m_LoginCallbackId: 4 with a
 * UserInfo on connection, 5 on disconnect, 1 when connection fails without a resolution, 2 for
 * other errors and 3 when the user cancels the resolution screen. GooglePlayLeaderboardService
 * reuses the client through getClient and calls disconnect.
 */
package com.lanlerel.googleplayservices;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.OnlineInterface;

import java.util.HashSet;
import java.util.Set;

public class GooglePlayOnlineService
extends PlatformLibService implements OnlineInterface,
                                       GoogleApiClient.ConnectionCallbacks,
                                       GoogleApiClient.OnConnectionFailedListener {
  private static final String TAG = "GooglePlayOnlineService";
  /**
   * Request code for the screen that resolves a connection failure; onActivityResult watches for
   * it.
   */
  private static final int REQUEST_CODE_LOGIN_ERROR_RESOLVE = RequestCodeGenerator.getId();
  /**
   * Request code for the Play Services error dialog shown by isGooglePlayServicesAvailable.
   */
  private static final int REQUEST_CODE_GAMES_UNAVAILABLE = RequestCodeGenerator.getId();
  /**
   * Status codes sent to the login callback, alongside the literal 1, 2 and 3 used inline.
   */
  private static final int RESULT_CONNECTED = 4;
  private static final int RESULT_DISCONNECTED = 5;

  private GoogleApiClient m_Client;
  /**
   * -1 means no callback is registered, and every report is then skipped; the field is volatile
   * because the auth-code thread in onConnected reads it.
   */
  private volatile int m_LoginCallbackId = -1;
  private Set<Api<? extends Api.ApiOptions.NotRequiredOptions>> m_Apis =
      new HashSet<Api<? extends Api.ApiOptions.NotRequiredOptions>>();
  private Set<Scope> m_Scopes = new HashSet<Scope>();
  /**
   * When null, as with the no-argument constructor, onConnected skips the server auth code and
   * leaves m_AuthToken unset.
   */
  private String m_AuthTokenServerClientId;

  public GooglePlayOnlineService() { }

  public GooglePlayOnlineService(String iAuthTokenServerClientId) {
    m_AuthTokenServerClientId = iAuthTokenServerClientId;
  }

  /**
   * Takes effect only if called before onCreate builds the client, since the set is read there
   * once.
   */
  void addGoogleApi(Api<? extends Api.ApiOptions.NotRequiredOptions> iApi) {
    m_Apis.add(iApi);
  }

  void addGoogleScope(Scope iScope) {
    m_Scopes.add(iScope);
  }

  @Override public String getInterfaceName() {
    return FileUtils.getFileExtension(OnlineInterface.class.getName());
  }

  @Override public void registerService(PlatformLibActivity iActivity) {
    super.registerService(iActivity);
    addGoogleApi(Games.API);
    addGoogleScope(Games.SCOPE_GAMES);
  }

  @Override
  public void onCreate(Bundle iSavedInstanceState) {
    super.onCreate(iSavedInstanceState);
    // Builds the client once from whatever m_Apis and m_Scopes hold now; this service receives
    // both the connected and the connection-failed callbacks.
    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(m_Activity)
                                          .addConnectionCallbacks(this)
                                          .addOnConnectionFailedListener(this);

    for (Api<? extends Api.ApiOptions.NotRequiredOptions> api : m_Apis) {
      builder.addApi(api);
    }
    for (Scope scope : m_Scopes) {
      builder.addScope(scope);
    }

    m_Client = builder.build();
  }

  @Override
  public void onActivityResult(int iRequestCode, int iResultCode, Intent iData) {
    super.onActivityResult(iRequestCode, iResultCode, iData);
    if (iRequestCode == REQUEST_CODE_LOGIN_ERROR_RESOLVE) {
      switch(iResultCode) {
        // The resolution succeeded, so the connection is retried, and its outcome arrives again
        // through onConnected or onConnectionFailed.
        case Activity.RESULT_OK: {
          m_Client.connect();
          break;
        }
        case Activity.RESULT_CANCELED: {
          Log.d(TAG, "login cancelled");
          if (m_LoginCallbackId != -1) {
            Native.onCallback(m_LoginCallbackId, 3, null);
          }
          break;
        }
        // Any other result code is passed through as the payload of code 2.
        default: {
          Log.d(TAG, "login error: " + iResultCode);
          if (m_LoginCallbackId != -1) {
            Native.onCallback(m_LoginCallbackId, 2, iResultCode);
          }
        }
      }
    }
  }

  @Override public void setLoginCallback(int iCallbackId) {
    m_LoginCallbackId = iCallbackId;
  }

  @Override public void clearLoginCallback() {
    m_LoginCallbackId = -1;
  }

  @Override public void showDashboard() {
  }

  @Override
  public void login() {
    Log.d(TAG, "login started");
    // A missing callback only logs a warning; login still proceeds, but its outcome will not be
    // reported.
    if (m_LoginCallbackId == -1) {
      Log.d(TAG, "Login callback not set");
    }

    if (isGooglePlayServicesAvailable()) {
      // An already connected client is reconnected, so onConnected runs again and reports code 4
      // anew.
      if (m_Client.isConnected()) {
        m_Client.reconnect();
      } else {
        m_Client.connect();
      }
    } else {
      // When Play Services is unusable, code 2 is sent with no payload;
      // isGooglePlayServicesAvailable may also have shown an error dialog.
      if (m_LoginCallbackId != -1) {
        Native.onCallback(m_LoginCallbackId, 2, null);
      }
    }
  }

  @Override
  public void logout() {
    Log.d(TAG, "logout started");
    if (m_LoginCallbackId == -1) {
      Log.d(TAG, "Login callback not set");
    }
    disconnect();
  }

  @Override
  public void onConnected(Bundle bundle) {
    Log.d(TAG, String.format("Connected. UserId: %s", Games.Players.getCurrentPlayerId(m_Client)));
    // UserInfo here resolves to OnlineInterface.UserInfo; the id and display name are read
    // synchronously from the connected client.
    final OnlineInterface.UserInfo userInfo = new UserInfo();
    userInfo.m_Id = Games.Players.getCurrentPlayerId(m_Client);
    userInfo.m_UserName = Games.Players.getCurrentPlayer(m_Client).getDisplayName();
    try {
      // The account name is filled in only when GET_ACCOUNTS is granted, and any exception while
      // reading it is swallowed, leaving the field unset.
      if (m_Activity.checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS")
          == PackageManager.PERMISSION_GRANTED) {
        userInfo.m_AccountName = Games.getCurrentAccountName(m_Client);
      }
    } catch (Exception ex) {
    }
    // The server auth code is fetched with a blocking await, so it runs off the caller's thread.
    new Thread(new Runnable() {
      @Override public void run() {
        if (m_AuthTokenServerClientId != null) {
          PendingResult<Games.GetServerAuthCodeResult> pendingResult =
              Games.getGamesServerAuthCode(m_Client, m_AuthTokenServerClientId);
          Games.GetServerAuthCodeResult result = pendingResult.await();
          if (result.getStatus().isSuccess()) {
            userInfo.m_AuthToken = result.getCode();
          }
        }
        // Reads the callback id once when the thread finishes, so a clearLoginCallback that runs
        // during the await suppresses the result.
        int callbackId = m_LoginCallbackId;
        if (callbackId != -1) {
          Native.onCallback(callbackId, RESULT_CONNECTED, userInfo);
        } else {
          Log.d(TAG, "onConnected, login callback not set!");
        }
      }
    }).start();
  }

  @Override
  public void onConnectionSuspended(int iStatus) {
    Log.d(TAG, "CONNECTION SUSPENDED: " + iStatus);
    // Asks the client to reconnect; success arrives as another onConnected and another code 4.
    m_Client.reconnect();
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.d(TAG, String.format("connection failed. code: %d, resolvable: %b, details: %s",
                             connectionResult.getErrorCode(),
                             connectionResult.hasResolution(),
                             connectionResult));
    // A resolvable failure opens the resolution screen, whose outcome comes back through
    // onActivityResult with REQUEST_CODE_LOGIN_ERROR_RESOLVE. If launching it throws, code 2 is
    // reported with payload 0; an unresolvable failure gives code 1.
    if (connectionResult.hasResolution()) {
      try {
        connectionResult.startResolutionForResult(m_Activity,
                                                  REQUEST_CODE_LOGIN_ERROR_RESOLVE);
      } catch(Exception ex) {
        if (m_LoginCallbackId != -1) {
          Native.onCallback(m_LoginCallbackId, 2, 0);
        }
      }
    } else {
      if (m_LoginCallbackId != -1) {
        Native.onCallback(m_LoginCallbackId, 1, null);
      }
    }
  }

  /**
   * Package-private so the leaderboard service can drop the connection; code 5 is sent whether or
   * not the client was connected.
   */
  void disconnect() {
    m_Client.disconnect();
    if (m_LoginCallbackId != -1) {
      Native.onCallback(m_LoginCallbackId, RESULT_DISCONNECTED, null);
    }
  }

  /**
   * Returns true only when Play Services reports SUCCESS. For a user-resolvable status it also
   * shows the error dialog but still returns false.
   */
  public boolean isGooglePlayServicesAvailable() {
    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    int status = googleApiAvailability.isGooglePlayServicesAvailable(m_Activity);
    if (status != ConnectionResult.SUCCESS) {
      if (googleApiAvailability.isUserResolvableError(status)) {
        googleApiAvailability.getErrorDialog(m_Activity, status, REQUEST_CODE_GAMES_UNAVAILABLE)
            .show();
      }
      return false;
    }
    return true;
  }

  /**
   * Null until onCreate runs; GooglePlayLeaderboardService uses it to issue its own Games
   * requests.
   */
  GoogleApiClient getClient() {
    return m_Client;
  }
}
