package com.ss.android.ad.request;

/**
 * Interface of request handler.
 *
 * One handler for one provider. The handlers can be chained to form a sorted list.
 */
public interface RequestHandler {

    /**
     * Adds a request to dependent list.
     * Dependent request will be triggered in callback {@link RequestListener#onFailure(String, String)}.
     * @param requestHandler the handler to trigger.
     */
    void addDependent(RequestHandler requestHandler);

    /**
     * Increases the reference count of this RequestHandler instance.
     */
    void retain();

    /**
     * Releases one reference to this RequestHandler instance.
     * @return count of remaining references to this RequestHandler.
     */
    int release();

    /**
     * Starts loading for this provider. Results arrive through a RequestListener.
     */
    void handleRequest();

    /**
     * The id is also the key used to look up the provider's loader in AdManager.
     */
    int getProviderId();

    /**
     * ProviderRequestHandler asserts that these callbacks run on the ad thread.
     */
    interface RequestListener {
        /**
         * Called when failed to get ad from this provider
         */
        void onFailure(String slotId, String detail);

        /**
         * Called when successfully get ad from this provider
         */
        void onSuccess(String slotId);

        /**
         * Called when ad load request is skipped.
         */
        void onSkipped(String type);
    }

}
