package com.lanlerel.platformlib.interfaces;

/**
 * Application details and controls that platform services can query.
 */
public interface AppInterface 
{ 
    /*
     * Get the package name of the application.
     * @return Application package name.
     */
    String getPackageName();

    /*
     * Get the name of the application.
     * @return Application name.
     */
    String getApplicationName();

    /*
     * Get the version of the app.
     * @return Application version code.
     */
    int    getVersionCode();

    /*
     * Get the version name.
     * @return Application version string.
     */
    String getVersionString();

    /*
     * Is it an amazon build
     */
    boolean  isAmazonBuild();
    
    /*
     * Time in ms that the app has been minimised since last called
     */
    int getTimeElapsedInPause();
    
    /**
       Will make the game restart.
     */
    void restartGame();
}
