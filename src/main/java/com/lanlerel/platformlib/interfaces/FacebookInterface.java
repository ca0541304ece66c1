package com.lanlerel.platformlib.interfaces;

/**
 * Facebook login, friend lookup, posting and app requests. Results are delivered asynchronously to
 * the given callback ID.
 */
public interface FacebookInterface
{
    /**
     * Integer constants passed as iFilter to getFriends; Undefined is zero.
     */
    public static class FriendFilter
    {
        public static final int Undefined                 = 0; 
        public static final int All                       = 1; 
        public static final int AppUser                   = 2; 
        public static final int NonAppUser                = 3; 
        public static final int NonAppUserNonInvited      = 4; 
    }
    
    /**
     * Profile data for a signed-in user; m_JsonInfo and m_AppUserIdJson hold raw JSON text.
     */
    public static class UserInfo
    {
        public String m_AccessToken;
        public String m_Name;
        public String m_FirstName;
        public String m_MiddleName;
        public String m_LastName;
        public String m_Gender;
        public String m_Id;
        public String m_AppUserIdJson;
        public int    m_FriendCount;
        public String m_JsonInfo;
    }
    
    /**
     * One pending app request as returned by getRequests.
     */
    public static class RequestInfo
    {
        public String m_Id;
        public String m_SenderId;
        public String m_Message;
        public String m_Data;
    }

    /*
     * Authenticate for Facebook and get access token.  If no access has previously been granted 
     * the user must authenticate though Facebook's login and accept.
     * @param iTrySilentLogin Set to 'true' in order to hide/suppress any UI if you don't care if it's authenticating
     *                 successfully.  If set to false you can attempt to authorize the app.
     * @param iUserInfoExtraParams Extra user info fields, comma separated.
     */
    void showLogin(boolean iTrySilentLogin, String iUserInfoExtraParams, int iCallbackId);
    
    /*
     * Sign out.  Clear access and log out.
     */
    void logout();
    
    /*
     * Show facebook selection dialog for selecting friends.  Callback.
     */
    void showFriendPicker(String iRestriction, boolean iMultiSelect, int iCallbackId);

    /*
     * Get list of friends from Facebook.  Callback with JSON payload on success.
     * @param A value from FriendFilter defining which friends to get
     */
    void getFriends(int iFilter, int iLimit, int iCallbackId);
    
    /*
     * Get a user profile picture of the given size.  Callback with its pixels on success.
     */
    void getProfilePicture(String iUserId, int iWidth, int iHeight, int iCallbackId);
    
    /*
     * Open a new window in order to post a dialog on Facebook.  Callback when done.
     */
    void postStatus(String iName, String iLink, String iLinkName, String iLinkDescription, String iPictureUrl, int iCallbackId);
    
    /*
     * Get any pending application requests. Callback with int [] payload on success.
     */
    void getRequests(int iCallbackId);
    
    /*
     * Delete a request. Callback when done.
     */
    void deleteRequest(String iUserRequestId, int iCallbackId);
    
    /*
     * Send a url encoded request.
     */
    void sendRequest(String iUserId, String iDialogTitle, String iMessage, String iData, int iFilter, String iShowOnlyFriendIdList, int iCallbackId);
}
