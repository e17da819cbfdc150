// Stand-in for the MyCard payment SDK's tw.com.mycard.paymentsdk.baseLib.Config. Not the real
// SDK: only the members the project calls.
package tw.com.mycard.paymentsdk.baseLib;

/**
 * MyCard SDK constants.
 */
public class Config {

    /** The extra of the payment screen's result intent that holds the result JSON. */
    public static final String PaySDK_Result = "PaySDK_Result";
}
