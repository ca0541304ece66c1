/*
 * Exposes the user's Google account and an OAuth token to native code: getAccount answers at once,
 * while showAccountPicker and getAuthToken start an activity or a worker thread and answer later
 * through Native.onCallback with the caller's id. The picked account and the EULA state persist in
 * a private SharedPreferences file named by getInterfaceName and are reloaded in onCreate. When
 * the token needs user consent, the pending callback id and account name are stored, the consent
 * screen is launched, and onActivityResult either retries getAuthToken or reports failure. The
 * picker and the consent screen each allow one pending request, with -1 meaning idle.
 */
package com.lanlerel.googleplayservices;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.UserAccountInterface;

public class GoogleUserAccountService extends PlatformLibService implements UserAccountInterface
{
    /**
     * Status 4, sent when a picker or consent screen is already pending for another callback id.
     */
    public static final int RESULT_ALREADY_RUNNING = RESULT_FIRST_CUSTOM;

    /**
     * Distinct request codes let onActivityResult, which every registered service receives, pick
     * out this service's results.
     */
    private static final int REQUEST_CODE_ACCOUNT_PICKER = RequestCodeGenerator.getId();
    private static final int REQUEST_CODE_AUTH_TOKEN = RequestCodeGenerator.getId();

    /**
     * Null means never chosen or cleared; an empty string means the picker was cancelled with
     * nothing cached.
     */
    private String m_CachedAccount = null;
    private int m_EulaState;
    private int m_AccountPickerCallbackId = -1;
    /**
     * Volatile because getAuthToken reads it on the caller's thread while the worker thread writes
     * it.
     */
    private volatile int m_TokenCallbackId = -1;
    /**
     * Kept while the consent screen is open so the token request can be retried for the same
     * account.
     */
    private String m_TokenAccountName;

    @Override
    public String getInterfaceName()
    {
        // The same name keys the activity's service map in addService and names the preferences
        // file.
        return FileUtils.getFileExtension(UserAccountInterface.class.getName());
    }

    @Override
    public void onCreate(Bundle iSavedInstanceState)
    {
        SharedPreferences settings = m_Activity.getSharedPreferences(getInterfaceName(), Context.MODE_PRIVATE);
        // Defaults apply when the file or key is absent: a null account and EULA state 0.
        m_CachedAccount = settings.getString("Account", null);
        m_EulaState = settings.getInt("EulaState", 0);
    }

    @Override
    public void onActivityResult(int iRequestCode, int iResultCode, Intent iData)
    {
        super.onActivityResult(iRequestCode, iResultCode, iData);
        if (iRequestCode == REQUEST_CODE_ACCOUNT_PICKER)
        {
            // Receiving a result from the AccountPicker
            // On cancel the previously cached account (or an empty one) is kept
            if (iResultCode == Activity.RESULT_OK)
            {
                m_CachedAccount = iData.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            }
            else if (m_CachedAccount == null)
            {
                m_CachedAccount = "";
            }

            SharedPreferences settings = m_Activity.getSharedPreferences(getInterfaceName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Saved even on cancel, so a cancel with no earlier choice stores an empty string.
            editor.putString("Account", m_CachedAccount);
            editor.apply();

            int callbackId = m_AccountPickerCallbackId;
            // Cleared before the callback so a showAccountPicker call made during it is not
            // refused as already running.
            m_AccountPickerCallbackId = -1;
            // Status 0 is sent for both a choice and a cancel; only the account string tells them
            // apart.
            Native.onCallback(callbackId, 0, m_CachedAccount);
        }
        else if (iRequestCode == REQUEST_CODE_AUTH_TOKEN)
        {
            //Receiving a result from Play Services
            if (iResultCode == Activity.RESULT_OK)
            {
                String name = m_TokenAccountName;
                int callbackId = m_TokenCallbackId;
                m_TokenAccountName = null;
                // Cleared first because getAuthToken answers RESULT_ALREADY_RUNNING while
                // m_TokenCallbackId is not -1.
                m_TokenCallbackId = -1;
                getAuthToken(name, callbackId);
            }
            else
            {
                int callbackId = m_TokenCallbackId;
                m_TokenAccountName = null;
                m_TokenCallbackId = -1;
                Native.onCallback(callbackId, 1, null);
            }
        }
    }

    @Override
    public String getAccount()
    {
        try
        {
            // Without GET_ACCOUNTS or with no Google account on the device, the cached picker
            // choice is returned.
            if (m_Activity.checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED)
            {
                Account[] accounts = AccountManager.get(m_Activity).getAccountsByType("com.google");
                if (accounts.length > 0)
                {
                    // With several Google accounts, only the first one returned is used.
                    return accounts[0].name;
                }
            }
        }
        catch(Exception p_Ex)
        {
        }

        // Exceptions from the lookup also end here; null becomes an empty string so callers never
        // get null.
        return (m_CachedAccount == null) ? "" : m_CachedAccount;
    }

    @Override
    public void clearCache()
    {
        m_CachedAccount = null;
        SharedPreferences settings = m_Activity.getSharedPreferences(getInterfaceName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Putting null removes the key, so the next onCreate reads null again; the EULA state is
        // kept.
        editor.putString("Account", m_CachedAccount);
        editor.apply();
    }

    @Override
    public int getEulaState()
    {
        return m_EulaState;
    }

    @Override
    public void setEulaState(int iEulaState)
    {
        m_EulaState = iEulaState;
        SharedPreferences settings = m_Activity.getSharedPreferences(getInterfaceName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("EulaState", iEulaState);
        editor.apply();
    }

    @Override
    public void getAuthToken(final String iAccount, final int iCallbackId)
    {
        // An empty name fails at once with status 1 without starting a thread.
        if (iAccount.length() == 0)
        {
            Native.onCallback(iCallbackId, 1, null);
            return;
        }

        // Only a pending consent screen blocks new requests; otherwise several token fetches may
        // run at once.
        if (m_TokenCallbackId != -1)
        {
            Native.onCallback(iCallbackId, RESULT_ALREADY_RUNNING, null);
            return;
        }

        // GoogleAuthUtil.getToken blocks on network access, so it runs on its own thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    //Create the Account object for Google Play Services
                    final Account account = new Account(iAccount, "com.google");
                    final String scope = "oauth2:email";

                    String token = GoogleAuthUtil.getToken(m_Activity, account, scope);
                    Native.onCallback(iCallbackId, RESULT_OK, token);
                }
                catch (UserRecoverableAuthException p_RecoverableEx)
                {
                    //Play Services recoverable error
                    synchronized (GoogleUserAccountService.this)
                    {
                        // Another request reached its recovery screen first and keeps its place.
                        if (m_TokenCallbackId != -1)
                        {
                            Native.onCallback(iCallbackId, RESULT_ALREADY_RUNNING, null);
                            return;
                        }
                        // Claimed inside the lock so two threads reaching the consent case cannot
                        // both take the slot.
                        m_TokenCallbackId = iCallbackId;
                        m_TokenAccountName = iAccount;
                    }
                    m_Activity.startActivityForResult(p_RecoverableEx.getIntent(), REQUEST_CODE_AUTH_TOKEN);
                }
                catch (Exception ex)
                {
                    //Play Services unrecoverable error
                    Native.onCallback(iCallbackId, RESULT_ERROR, null);
                }
            }
        }).start();
    }

    @Override
    public void showAccountPicker(int iCallbackId)
    {
        // A second call while the picker is open gets status 4, and the open picker keeps its id.
        if (m_AccountPickerCallbackId != -1)
        {
            Native.onCallback(iCallbackId, RESULT_ALREADY_RUNNING, null);
            return;
        }

        m_AccountPickerCallbackId = iCallbackId;

        // Only Google accounts are offered.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        m_Activity.startActivityForResult(intent, REQUEST_CODE_ACCOUNT_PICKER);
    }
}
