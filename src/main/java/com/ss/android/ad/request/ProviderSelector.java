/*
 * Turns a priority-ordered list of provider ids into a chain of request handlers. selectProviders
 * walks the ids in order, and each round takes the next id that yields a handler plus the other
 * members of its concurrent group. mergeHandlers then makes every handler of a round a dependent
 * of every handler of the previous round. Only the first round's handlers are returned to be
 * started; later rounds start when ProviderRequestHandler.onFailure releases them. Building stops
 * early when a provider already holds a cached ad.
 */
package com.ss.android.ad.request;

import android.content.Context;

import com.ss.android.ad.AdManager;
import com.ss.android.ad.loader.AdLoader;
import com.ss.android.utils.kit.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>用来根据Provider优先级返回可以执行的{@link  RequestHandler}列表。</p>
 */
public class ProviderSelector {

    private static final String TAG = ProviderSelector.class.getSimpleName();

    /**
     * 创建请求的辅助函数
     *
     * @param context        Context
     * @param providerId     providerId
     * @param type           type
     * @param loaderListener listener
     * @return 根据{@param providerId}构造的{@link ProviderRequestHandler}对象
     */
    private static ProviderRequestHandler createHandler(Context context,
                                                        int providerId,
                                                        String type,
                                                        AdLoader.AdLoadListener loaderListener) {
        // Returns null when no loader is registered for providerId in AdManager.
        ProviderRequestHandler handler = null;

        AdLoader providerLoader =
                AdManager.getInstance(context).getProviders().get(providerId);

        if (providerLoader != null) {
            handler = new ProviderRequestHandler(type,
                    loaderListener, providerLoader, providerId);
        }

        // A web view provider whose package is missing is dropped too, so callers get null in both
        // cases and skip the id.
        if (handler == null || !handler.isWebViewReady(context)) {
            handler = null;
        } else {
            Logger.d(TAG, "createRequestHandler, handler-->" + handler.getProviderId());
        }

        return handler;
    }

    /**
     * 目前为空实现。
     */
    private static void discardHandlers(List<RequestHandler> processingSet) {
    }

    /**
     * 返回直接可执行的请求。
     * <ul>
     * <li>
     *     根据配置优先顺序执行
     * </li>
     * <li>
     *     如果有可读缓存，则不执行
     * </li>
     * </ul>
     *
     * @param context             Context
     * @param availableProviders  按优先级排列的Provider
     * @param concurrentProviders 可以并发执行的Provider分组
     * @param type                type
     * @param loadListener        请求监听者
     * @return 直接可以执行的{@link RequestHandler}
     */
    public static List<RequestHandler> selectProviders(Context context,
                                                       List<Integer> availableProviders,
                                                       List<List<Integer>> concurrentProviders,
                                                       String type,
                                                       AdLoader.AdLoadListener loadListener) {
        List<RequestHandler> result = new LinkedList<>();

        // A null or empty provider list yields an empty list, so nothing is requested.
        if (availableProviders == null || availableProviders.isEmpty()) {
            return result;
        }

        // currentHandlers collects the round being built, and headList holds the previous round
        // that the new round will depend on.
        List<RequestHandler> currentHandlers = new LinkedList<>();
        LinkedList<RequestHandler> headList = new LinkedList<>();
        LinkedList<Integer> workingSet = new LinkedList<>(availableProviders);
        while (!workingSet.isEmpty()) {
            int headProviderId = workingSet.get(0);
            workingSet.remove();  // remove from working set for processing

            ProviderRequestHandler handler =
                    createHandler(context, headProviderId, type, loadListener);

            // If the head id yields no handler, its group is not expanded here, and the group's
            // other ids stay in the working set to become heads later.
            if (handler != null) {
                currentHandlers.add(handler);

                // concurrent providers
                int groupIndex = indexOfGroup(headProviderId, concurrentProviders);
                // Example: ids [1000, 2000, 1100] with groups [[1000, 2000]]. Head 1000 pulls in
                // 2000, so round one is {1000, 2000} and round two is {1100}, which depends on
                // both and runs only after both fail.
                if (groupIndex >= 0 && groupIndex < concurrentProviders.size()) {
                    for (int concurrentProvider : concurrentProviders.get(groupIndex)) {
                        if (concurrentProvider != headProviderId) {
                            RequestHandler bucketHandler = createHandler(
                                    context, concurrentProvider, type, loadListener);

                            // concurrent providers may be listed after. We have to
                            // remove them from working set.
                            workingSet.removeFirstOccurrence(concurrentProvider);

                            // The id was already removed even if no handler was built, so a
                            // missing group member is never retried as a head.
                            if (bucketHandler != null) {
                                currentHandlers.add(bucketHandler);
                            }
                        }
                    }
                }

                // Checked only for the first round: an unshown cached ad there means no request is
                // made at all.
                if (result.isEmpty() && hasUnShownAd(context, currentHandlers, type)) {
                    Logger.d(TAG, "hasUnShownAd in head list, return empty");
                    return new LinkedList<>();
                }

                // In the first round headList is empty, so no dependencies are added. Afterwards
                // headList holds this round and currentHandlers is empty.
                mergeHandlers(currentHandlers, headList);

                // result keeps only the first round's handlers. Later rounds start through
                // dependents released in onFailure.
                if (result.isEmpty()) {
                    result.addAll(headList);
                }

                // An unclicked cached ad in this round stops further rounds, but the rounds
                // already chained still run through onFailure.
                if (hasUnClickedAd(context, headList, type)) {
                    Logger.d(TAG, "hasUnClickedAd in list, return current");
                    return result;
                }
            }
        }

        discardHandlers(result);

        return result;
    }

    /**
     * Returns the first group containing providerId, or -1 for a null or empty group list, so a
     * provider listed in two groups only uses the first.
     */
    private static int indexOfGroup(int providerId, List<List<Integer>> concurrentProviders) {
        if (concurrentProviders != null && !concurrentProviders.isEmpty()) {
            for (int i = 0; i < concurrentProviders.size(); i++) {
                if (concurrentProviders.get(i).contains(providerId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 让{@param afterList}中的每个请求依赖{@param beforeList}中的所有请求，
     * 然后把{@param afterList}中的请求移到{@param beforeList}中。
     *
     * @param afterList  后执行的请求
     * @param beforeList 先执行的请求
     */
    private static void mergeHandlers(List<RequestHandler> afterList,
                                      List<RequestHandler> beforeList) {
        if (afterList == null || beforeList == null) {
            return;
        }

        // Example: two predecessors and one dependent give two addDependent calls and a count of
        // 2, so the dependent starts only after both fail.
        for (RequestHandler dependent : afterList) {
            for (RequestHandler predecessor : beforeList) {
                predecessor.addDependent(dependent);
                dependent.retain();
            }
        }

        beforeList.clear();
        beforeList.addAll(afterList);
        afterList.clear();
    }

    /**
     * 检查{@param handlers}中是否存在未展示的缓存广告，通过{@link AdLoader#hasUnShownAd(String)}。
     */
    private static boolean hasUnShownAd(Context context,
                                        List<RequestHandler> handlers, String type) {
        if (handlers != null) {
            for (RequestHandler handler : handlers) {
                AdLoader adLoader = AdManager.getInstance(context).getProviders().get(handler.getProviderId());
                if (adLoader != null && adLoader.hasUnShownAd(type)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * 检查{@param handlers}中是否存在未点击的缓存广告，通过{@link AdLoader#hasUnClickedAd(String)}。
     *
     * @return true 如果有未点击的缓存广告
     */
    private static boolean hasUnClickedAd(Context context,
                                          List<RequestHandler> handlers, String type) {
        if (handlers != null) {
            for (RequestHandler handler : handlers) {
                AdLoader adLoader = AdManager.getInstance(context).getProviders().get(handler.getProviderId());
                if (adLoader != null && adLoader.hasUnClickedAd(type)) {
                    return true;
                }
            }
        }

        return false;
    }

}
