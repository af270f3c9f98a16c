package com.ss.android.utils.kit;

/**
 * Records of received push messages, used to drop repeats.
 */
public class MessageRecords {

    /** One received message: its id and the time it came in. */
    public static class MessageRecord {
        public final long messageId;
        public final long receiveTime;

        public MessageRecord(long messageId, long receiveTime) {
            this.messageId = messageId;
            this.receiveTime = receiveTime;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof MessageRecord && ((MessageRecord) o).messageId == messageId;
        }

        @Override
        public int hashCode() {
            return (int) (messageId ^ (messageId >>> 32));
        }
    }
}
