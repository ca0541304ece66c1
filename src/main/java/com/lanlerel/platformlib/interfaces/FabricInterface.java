package com.lanlerel.platformlib.interfaces;

/**
 * Event and crash-key reporting to Fabric.
 */
public interface FabricInterface
{
	/*
     * Sends a customEvent to fabric (answers)
     * @param iEvent A string representing your custom event.
     * @param iJsonParams json key-value string pairs
     */
    void customEvent(String iEvent, Object[] iJsonParams);
    
	/*
     * Sets a crashlytics key-value string
     * @param iKey  The key
     * @param iValue The value
     */
    void setKeyValue(String iKey, String iValue);
    
	/*
     * Sends a purchaseEvent to fabric (answers)
     * @param iCurrency A three-letter currency code
     * @param iPrice The price in the iCurrency
     * @param iSuccess True if the purchase was successful
     * @param iItemName String identifying product
     * @param iItemType String representing category of the product
     * @param iItemId String id of the product
     * @param iJsonParams A list of additional arguments to be passed in along with this event. These parameters will be displayed in the Answers dashboard.
     * 					  NOTE: That these only take either INT,LONG,DOUBLE,FLOAT or STRING types.
     */
    void purchaseEvent(float iPrice, String iCurrency, String iItemName, String iItemType, String iItemId, boolean iSuccess, Object[] iJsonParams);
    
	/*
     * Sends a levelStartEvent to fabric (answers)
     * @param iLevelName The name of the level
     * @param iJsonParams A list of additional arguments to be passed in along with this event. These parameters will be displayed in the Answers dashboard.
     * 					  NOTE: That these only take either INT,LONG,DOUBLE,FLOAT or STRING types.
     */
    void levelStartEvent(String iLevelName, Object[] iJsonParams);
    
	/*
     * Sends a levelEndEvent to fabric (answers)
     * @param iLevelName The name of the level
     * @param iScore The opional score for the level
     * @param iSuccess True if the level was successfully completed
     * @param iJsonParams A list of additional arguments to be passed in along with this event. These parameters will be displayed in the Answers dashboard.
     * 					  NOTE: That these only take either INT,LONG,DOUBLE,FLOAT or STRING types.
     */
    void levelEndEvent(String iLevelName, float iScore, boolean iSuccess, Object[] iJsonParams);
    
	/*
     * Sends a contentViewEvent to fabric (answers)
     * @param iContentType: The type of content
     * @param iContentId: The optional ID representing the content
     * @param iContentName: The (optional) name of the content
     * @param iJsonParams A list of additional arguments to be passed in along with this event. These parameters will be displayed in the Answers dashboard.
     * 					  NOTE: That these only take either INT,LONG,DOUBLE,FLOAT or STRING types.
     */
    void contentViewEvent(String iContentId, String iContentType, String iContentName, Object[] iJsonParams);
}
