/*
 * Serves network-facing requests from native code. It can open a URL in whatever app handles it,
 * or launch a mail composer with the app's version details prepended. It can also probe internet
 * reachability on a worker thread and send the result through Native.onCallback.
 */
package com.lanlerel.platformlib.common.services;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.NetworkInterface;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class NetworkService extends PlatformLibService implements NetworkInterface {

    @Override
    public String getInterfaceName() {
        return FileUtils.getFileExtension(NetworkInterface.class.getName());
    }

    @Override
    public void showWebPage(String iUrl) {
        Uri uri = Uri.parse(iUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        m_Activity.startActivity(intent);
    }

    @Override
    public void showMailAppWithParams(String pMailTo,String pSubject,String pText) {

        // The mailto URI with ACTION_SENDTO targets apps that handle mail. The body is built as,
        // for example, "AppVersionName:1.2\nAppVersionCode:5\n" followed by pText.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
            Uri.fromParts(
            "mailto",pMailTo, null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, pSubject);
        String txt = "AppVersionName:";
        // If the app's own package info cannot be found, only that value becomes UNKNOWN and the
        // mail is still composed.
        try{
            txt += m_Activity.getPackageManager()
                    .getPackageInfo(m_Activity.getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e) {
            txt += "UNKNOWN";
        }
        txt += "\n";

        txt += "AppVersionCode:";
        try{
            txt += m_Activity.getPackageManager()
                    .getPackageInfo(m_Activity.getPackageName(), 0).versionCode;
        }catch (PackageManager.NameNotFoundException e){
            txt += "UNKNOWN";
        }
        txt += "\n";
        txt += pText;

        emailIntent.putExtra(Intent.EXTRA_TEXT, txt);
        m_Activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    @Override
    public void checkInternetConnection(final int iCallbackId) {
        // Result code 0 means reachable and 1 means not reachable. Both the DNS lookup and the
        // HTTP request block, hence the separate thread.
        final Runnable r = new Runnable(){
            public void run(){
                //Don't run on UI thread
                try {
                    // Resolves a fixed public host first; if resolution fails, the exception lands
                    // in the catch as code 1.
                    InetAddress ipAddr = InetAddress.getByName("www.google.com");

                    if (ipAddr.getHostAddress().equals("")) {

                        Native.onCallback(iCallbackId,1,null);
                    } else {
                    // if we can resove hostname that doesn't yet mean we have connection
                    // so try to fetch google page from the internet
                        URL url = new URL("http://www.google.com");
                        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                        urlc.setRequestProperty("User-Agent", "Android Application");
                        urlc.setRequestProperty("Connection", "close");
                        urlc.setRequestMethod("HEAD");
                        urlc.setConnectTimeout(30 * 1000);

                        urlc.connect();

                        // Only HTTP 200 counts as connected; any other status gives code 1.
                        boolean connected = urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
                        urlc.disconnect();
                        if (connected) {
                        // we really have connection
                            Native.onCallback(iCallbackId,0,null);
                        } else {
                            Native.onCallback(iCallbackId,1,null);
                        }
                    }

                } catch (Exception e) {
                    // Any exception, including a timeout after the 30 second connect limit,
                    // reports code 1.
                    Native.onCallback(iCallbackId,1,null);
                }
            }
        };
        new Thread(r).start();


    }
}
