// Stand-in for the maker's impression library, which no registry serves: hears when a tracked view comes into or goes out of sight.
package com.bytedance.article.common.impression;

public interface ImpressionConfig {
    void onVisibilityChanged(boolean visible);
}
