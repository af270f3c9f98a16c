// Stand-in for the Firebase job dispatcher, which no registry serves: its only driver needs Play services, which are never present here.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class Job implements JobParameters {
    private final String mService;
    private final String mTag;
    private final JobTrigger mTrigger;
    private final int mLifetime;
    private final boolean mRecurring;
    private final int[] mConstraints;
    private final Bundle mExtras;
    private final boolean mReplaceCurrent;

    private Job(Builder builder) {
        mService = builder.mService != null ? builder.mService.getName() : null;
        mTag = builder.mTag;
        mTrigger = builder.mTrigger;
        mLifetime = builder.mLifetime;
        mRecurring = builder.mRecurring;
        mConstraints = new int[builder.mConstraints.size()];
        for (int i = 0; i < mConstraints.length; i++) {
            mConstraints[i] = builder.mConstraints.get(i);
        }
        mExtras = builder.mExtras;
        mReplaceCurrent = builder.mReplaceCurrent;
    }

    @Override
    public String getService() {
        return mService;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public JobTrigger getTrigger() {
        return mTrigger;
    }

    @Override
    public int getLifetime() {
        return mLifetime;
    }

    @Override
    public boolean isRecurring() {
        return mRecurring;
    }

    @Override
    public int[] getConstraints() {
        return mConstraints.clone();
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }

    @Override
    public boolean shouldReplaceCurrent() {
        return mReplaceCurrent;
    }

    public static final class Builder {
        private Class<? extends Service> mService;
        private String mTag;
        private JobTrigger mTrigger = Trigger.NOW;
        private int mLifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean mRecurring;
        private final List<Integer> mConstraints = new ArrayList<Integer>();
        private Bundle mExtras;
        private boolean mReplaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            mTrigger = trigger;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            mLifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        public Builder addConstraint(int constraint) {
            mConstraints.add(constraint);
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mReplaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        /**
         * This stub throws IllegalStateException only for a missing service or an empty tag, while
         * the library's build has its validator check the whole job and throws the validator's own
         * exception on any failure.
         */
        public Job build() {
            if (mService == null) {
                throw new IllegalStateException("Job has no service");
            }
            if (mTag == null || mTag.length() == 0) {
                throw new IllegalStateException("Job has no tag");
            }
            return new Job(this);
        }
    }
}
