/*
 * Delivers either a SendParameter result through processFinish or an error message.
 */
package agency.deema.sdk.utils.listeners;

import agency.deema.sdk.models.SendParameter;

public interface onParameterResponse {
    void processFinish(SendParameter responseParameters);
    void onError(String errorMessage);
}
