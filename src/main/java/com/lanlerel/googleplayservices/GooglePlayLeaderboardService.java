/*
 * Exposes Google Play Games leaderboards to native code: it opens the leaderboard screens, submits
 * a score, and loads the player's score, the top scores, friends and the entry count. The
 * leaderboard calls borrow the GoogleApiClient from the GooglePlayOnlineService found at
 * registration and start an asynchronous request. Each data request's result callback then calls
 * Native.onCallback with the caller's id and a status code: 0 with the data, 1 when the request
 * fails or finds nothing, and 2 when starting the request throws (only in methods wrapped in try).
 * Score lists are copied out of Play Services buffers into ScoreInfo or FriendInfo arrays before
 * the buffer is closed. registerService has to run before any other call, since it alone sets
 * m_Online.
 */
package com.lanlerel.googleplayservices;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.LeaderboardInterface;

import java.util.ArrayList;

public class GooglePlayLeaderboardService extends PlatformLibService implements LeaderboardInterface{
  private static final String TAG = "GooglePlayLbService";
  /**
   * Request code for the leaderboard screens launched by show and showAll; onActivityResult
   * matches on it to pick out their results.
   */
  private static final int REQUEST_CODE_LEADERBOARDS = RequestCodeGenerator.getId();

  /**
   * Set only in registerService and stays null when no GooglePlayOnlineService is found. In that
   * case m_Online.getClient() throws a NullPointerException, which the wrapped methods report as
   * code 2 and which getFriends and getLeaderboardSize let propagate.
   */
  private GooglePlayOnlineService m_Online;

  /**
   * Derives the name from the interface's fully qualified class name through FileUtils instead of
   * from a literal string.
   */
  @Override
  public String getInterfaceName() {
    return FileUtils.getFileExtension(LeaderboardInterface.class.getName());
  }

  @Override
  public void registerService(PlatformLibActivity iActivity) {
    super.registerService(iActivity);
    // The lookup happens only once, so the online service has to be available from the activity at
    // this point or m_Online is never set.
    Object onlineService = m_Activity.getInterface("OnlineInterface");
    if (onlineService instanceof GooglePlayOnlineService) {
      m_Online = (GooglePlayOnlineService) onlineService;
    } else {
      Log.d(TAG, "GooglePlayLeaderboardService requires GooglePlayOnlineService to function!");
    }
  }

  @Override
  public void onActivityResult(int iRequestCode, int iResultCode, Intent iData) {
    super.onActivityResult(iRequestCode, iResultCode, iData);
    if (iRequestCode == REQUEST_CODE_LEADERBOARDS) {
      // The leaderboard screen asks for the Games connection to be rebuilt; disconnect also sends
      // code 5 (disconnected) to the login callback if one is set.
      if (iResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
        m_Online.disconnect();
      }
    }
  }

  @Override
  public void show(String iLeaderboardId) {
    // Opens the Play Games screen for one leaderboard; no callback is issued, and any failure is
    // only logged.
    try {
      m_Activity.startActivityForResult(
          Games.Leaderboards.getLeaderboardIntent(m_Online.getClient(), iLeaderboardId),
          REQUEST_CODE_LEADERBOARDS);
    } catch (Exception ex) {
      Log.d(TAG, "show failed: " + ex);
    }
  }

  @Override
  public void showAll() {
    // Works like show but opens the list of all leaderboards; the shared request code means
    // onActivityResult treats both screens alike.
    try {
      m_Activity.startActivityForResult(
          Games.Leaderboards.getAllLeaderboardsIntent(m_Online.getClient()),
          REQUEST_CODE_LEADERBOARDS);
    } catch (Exception ex) {
      Log.d(TAG, "showAll failed: " + ex);
    }
  }

  @Override
  public void submitScore(String iLeaderboardId, long iScore, final int iCallbackId) {
    try {
      // iCallbackId is final so the anonymous callback can capture it. Code 0 means a success
      // status on the server result, 1 a failure status, and 2 that building the request threw
      // before any result could arrive.
      Games.Leaderboards.submitScoreImmediate(m_Online.getClient(), iLeaderboardId, iScore)
                        .setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                          @Override
                          public void onResult(Leaderboards.SubmitScoreResult result) {
                            if (result.getStatus().isSuccess()) {
                              Native.onCallback(iCallbackId, 0, null);
                            } else {
                              Log.d(TAG, "submitScore failed");
                              Native.onCallback(iCallbackId, 1, null);
                            }
                          }
                        });
    } catch (Exception ex) {
      Log.d(TAG, "submitScore failed: " + ex);
      Native.onCallback(iCallbackId, 2, null);
    }
  }

  @Override
  public void getPlayerScore(String iLeaderboardId, final int iCallbackId) {
    try {
      // Reads the player's all-time score on the public collection only. A player with no score on
      // this board makes getScore return null, which is reported with code 1.
      Games.Leaderboards.loadCurrentPlayerLeaderboardScore(m_Online.getClient(),
                                                      iLeaderboardId,
                                                      LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                                      LeaderboardVariant.COLLECTION_PUBLIC)
                   .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                     @Override
                     public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                       // getScore is read before the status is checked, but its value is used only
                       // when the status succeeds and a score exists.
                       LeaderboardScore data = result.getScore();
                       if (result.getStatus().isSuccess() && data != null) {
                         LeaderboardInterface.ScoreInfo score =
                             new LeaderboardInterface.ScoreInfo();
                         // Copies id, display name, rank and raw (unformatted) score into the
                         // ScoreInfo handed to native code.
                         score.m_UserId = data.getScoreHolder().getPlayerId();
                         score.m_UserName = data.getScoreHolderDisplayName();
                         score.m_Rank = data.getRank();
                         score.m_Score = data.getRawScore();
                         Native.onCallback(iCallbackId, 0, score);
                       } else {
                         Log.d(TAG, "getPlayerScore failed");
                         Native.onCallback(iCallbackId, 1, null);
                       }
                     }
                   });
    } catch (Exception ex) {
      Log.d(TAG, "getPlayerScore failed: " + ex);
      Native.onCallback(iCallbackId, 2, null);
    }
  }

  @Override
  public void getOverallScores(String iLeaderboardId, int iMaxResults, int iCallbackId) {
    try {
      // Loads the top all-time scores across all players, at most iMaxResults entries. The try
      // covers only exceptions thrown while starting the load, since the result arrives later in
      // getTopScores's callback.
      getTopScores(iLeaderboardId, iMaxResults, LeaderboardVariant.COLLECTION_PUBLIC, iCallbackId);
    } catch (Exception ex) {
      Log.d(TAG, "getPlayerScore failed: " + ex);
      Native.onCallback(iCallbackId, 2, null);
    }
  }

  @Override
  public void getFriendScores(String iLeaderboardId, int iMaxResults, int iCallbackId) {
    try {
      // Runs the same query over the social collection instead of the public one.
      getTopScores(iLeaderboardId, iMaxResults,
                   LeaderboardVariant.COLLECTION_SOCIAL,
                   iCallbackId);
    } catch (Exception ex) {
      Log.d(TAG, "getFriendScores failed: " + ex);
      Native.onCallback(iCallbackId, 2, null);
    }
  }

  /**
   * Reuses a social top-scores query to list friends, so only friends who have a score on this
   * leaderboard are returned, and at most 25 of them, the largest page the client allows. Unlike
   * the score methods, a synchronous exception is not caught and no callback fires.
   */
  @Override
  public void getFriends(String iLeaderboardId, final int iCallbackId) {
    Games.Leaderboards.loadTopScores(m_Online.getClient(), iLeaderboardId,
                                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                LeaderboardVariant.COLLECTION_SOCIAL,
                                25, false)
         .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
           @Override
           public void onResult(Leaderboards.LoadScoresResult result) {
             // A successful load with no scored friends yields an empty array with code 0, not a
             // failure.
             if (result.getStatus().isSuccess()) {
               LeaderboardScoreBuffer buffer = result.getScores();
               LeaderboardInterface.FriendInfo[] friends =
                   new LeaderboardInterface.FriendInfo[buffer.getCount()];
               for (int i = 0; i < friends.length; ++i) {
                 LeaderboardScore data = buffer.get(i);
                 LeaderboardInterface.FriendInfo friend = new LeaderboardInterface.FriendInfo();
                 friend.m_UserId = data.getScoreHolder().getPlayerId();
                 friend.m_UserName = data.getScoreHolderDisplayName();
                 friends[i] = friend;
               }
               // Closed only after every entry has been copied into plain FriendInfo objects,
               // since entries read from a closed buffer are no longer usable.
               buffer.close();
               Native.onCallback(iCallbackId, 0, friends);
             } else {
               Log.d(TAG, "getTopScores failed");
               Native.onCallback(iCallbackId, 1, null);
             }
           }
         });
  }

  /**
   * Reports how many all-time public scores a leaderboard holds, wrapped in a LeaderboardSize,
   * with code 0. Code 1 covers a failed metadata load or a leaderboard with no all-time public
   * variant. Only the first leaderboard in the returned buffer is examined, and starting the load
   * is not wrapped in try.
   */
  public void getLeaderboardSize(String iLeaderboardId, final int iCallbackId){
    Games.Leaderboards.loadLeaderboardMetadata(m_Online.getClient(), iLeaderboardId, false).setResultCallback(new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
      @Override
      public void onResult(Leaderboards.LeaderboardMetadataResult leaderboardMetadataResult) {
        if(leaderboardMetadataResult.getStatus().isSuccess()){
          LeaderboardBuffer buffer = leaderboardMetadataResult.getLeaderboards();
          Leaderboard leaderBoard = buffer.get(0);
          ArrayList<LeaderboardVariant> variants = leaderBoard.getVariants();
          LeaderboardVariant allTimeLeaderboardMetaData = null;

          LeaderboardSize leaderboardSize = null;
          // Scans every variant, and if more than one matches all-time and public, the last one
          // wins. For variants [weekly/public, all-time/social, all-time/public with 120 scores],
          // only the third matches and the size sent is 120.
          for(int i = 0 ;i < variants.size(); i++) {
            if ((variants.get(i).getTimeSpan() == LeaderboardVariant.TIME_SPAN_ALL_TIME) && variants.get(i).getCollection() == LeaderboardVariant.COLLECTION_PUBLIC) {
              allTimeLeaderboardMetaData = variants.get(i);
              long numScores = allTimeLeaderboardMetaData.getNumScores();
              leaderboardSize = new LeaderboardSize( numScores );
            }
          }

          // Closed only after the count has been copied into leaderboardSize, which no longer
          // depends on the buffer.
          buffer.close();

          if( leaderboardSize != null)
            Native.onCallback(iCallbackId, 0, leaderboardSize);
          else{
            Log.d(TAG, "getLeaderboardMetaData failed: allTimeLeaderboard not found");
            Native.onCallback(iCallbackId, 1, null);
          }
        }
        else {
          Log.d(TAG, "getLeaderboardMetaData failed");
          Native.onCallback(iCallbackId, 1, null);
        }

      }
    });
  }

  /**
   * Plain holder passed to Native.onCallback as the result object for getLeaderboardSize; being an
   * inner class, each instance also keeps a reference to this service.
   */
  private class LeaderboardSize{
    public long m_LeaderboardSize;

    LeaderboardSize(long size) {
      m_LeaderboardSize = size;
    }
  }

  private void getTopScores(String iLeaderboardId, int iMaxResults,
      int iLeaderboardCollection, final int iCallbackId) {
    // Shared by getOverallScores and getFriendScores, always with the all-time span and
    // forceReload false, so cached data may be served. For iMaxResults 10 and a board with 4
    // entries, the callback sends a 4-element array.
    Games.Leaderboards.loadTopScores(m_Online.getClient(), iLeaderboardId,
                                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                iLeaderboardCollection, iMaxResults, false)
         .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
           @Override
           public void onResult(Leaderboards.LoadScoresResult result) {
             if (result.getStatus().isSuccess()) {
               LeaderboardScoreBuffer buffer = result.getScores();
               LeaderboardInterface.ScoreInfo[] scores =
                   new LeaderboardInterface.ScoreInfo[buffer.getCount()];
               for (int i = 0; i < scores.length; ++i) {
                 LeaderboardScore data = buffer.get(i);
                 LeaderboardInterface.ScoreInfo info = new LeaderboardInterface.ScoreInfo();
                 info.m_UserId = data.getScoreHolder().getPlayerId();
                 info.m_UserName = data.getScoreHolderDisplayName();
                 info.m_Rank = data.getRank();
                 info.m_Score = data.getRawScore();
                 scores[i] = info;
               }
               // Closed only after each ScoreInfo holds its own copies of the fields.
               buffer.close();
               Native.onCallback(iCallbackId, 0, scores);
             } else {
               Log.d(TAG, "getTopScores failed");
               Native.onCallback(iCallbackId, 1, null);
             }
           }
         });
  }
}
