/*
 * Collects upload tasks from per-type providers held in a static SparseArray and returns them as
 * one sorted list. Cancel and retry requests are offered to each provider in turn until one
 * reports that it handled the task. VideoUploadStore is the only provider registered, keyed by the
 * hash code of its item class.
 */
package com.ss.android.article.ugc.upload;

import android.content.Context;
import android.util.SparseArray;

import com.ss.android.article.ugc.upload.video.VideoUploadStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UploadTaskRegistry {
    public interface UploadProvider {
        Class<? extends UgcItemInfo> getItemType();

        List<UgcUploadTask> listTasks(Context context);

        boolean retryTask(Context context, UgcUploadTask task);

        boolean cancelTask(Context context, UgcUploadTask task);
    }

    private static final SparseArray<UploadProvider> providers;

    static {
        providers = new SparseArray<>();
        UploadProvider uploadProvider = new VideoUploadStore();
        providers.append(uploadProvider.getItemType().hashCode(), uploadProvider);
    }

    public Collection<? extends UgcUploadTask> getAllTasks(Context context) {
        List<UgcUploadTask> tasks = new ArrayList<>();

        for (int i = 0; i < providers.size(); i++) {
            int key = providers.keyAt(i);
            UploadProvider provider = providers.get(key);
            // A provider must return a non-null list, because addAll throws on null.
            List<UgcUploadTask> providerTasks = provider.listTasks(context);
            tasks.addAll(providerTasks);
        }

        /*
         * 排序规则
         * 1、按状态优先级排序，优先级数值大的排在前面
         * 2、同优先级下，创建时间晚的排在前面
         */
        Collections.sort(tasks, new Comparator<UgcUploadTask>() {
            @Override
            public int compare(UgcUploadTask o1, UgcUploadTask o2) {
                return compareTasks(o1, o2);
            }

            public int compareTasks(UgcUploadTask o1, UgcUploadTask o2) {
                int p1 = priorityRank(o1.getStatus());
                int p2 = priorityRank(o2.getStatus());
                if (p1 != p2) {
                    // Ranks range from 1 to 4, so the subtraction cannot overflow. With o1 at
                    // status 0 (rank 3) and o2 at status 2 (rank 1), 1 - 3 = -2 keeps o1 first.
                    return p2 - p1;
                }
                // Comparing instead of subtracting avoids overflow of the time difference. Equal
                // times return 0, and because Collections.sort is stable, those tasks keep their
                // collection order.
                return o2.getCreateTime() > o1.getCreateTime() ? 1
                        : (o2.getCreateTime() < o1.getCreateTime() ? -1 : 0);
            }

            int priorityRank(int state) {
                // Statuses 0, 1 and 4 rank 3, status 3 ranks 2, status 2 ranks 1, and any other
                // status ranks 4, so it sorts ahead of all of them.
                return (state == 0
                        || state == 1 || state == 4) ? 3 :
                        (state == 2) ? 1 :
                                (state == 3) ? 2 :
                                        4;
            }
        });

        return tasks;

    }

    /**
     * Stops at the first provider whose cancelTask returns true, and does nothing if no provider
     * returns true.
     */
    public synchronized void cancelTask(Context context, UgcUploadTask task) {
        for (int i = 0; i < providers.size(); i++) {
            int key = providers.keyAt(i);
            UploadProvider provider = providers.get(key);
            if (provider.cancelTask(context, task)) {
                return;
            }
        }
    }

    /**
     * Follows the same first-match rule as cancelTask, but calls retryTask.
     */
    public synchronized void retryTask(Context context, UgcUploadTask task) {
        for (int i = 0; i < providers.size(); i++) {
            int key = providers.keyAt(i);
            UploadProvider provider = providers.get(key);
            if (provider.retryTask(context, task)) {
                return;
            }
        }
    }
}
