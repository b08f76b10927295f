/* Stand-in for the maker's com.peltalor.util library (absent from this source): the header of one record of a dingo log: sequence, length, time stamp and tag. */
package com.peltalor.util.dingo;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class DingoLogHeader {

    /** Sequences are shared by all logs of the process, so records of several logs can be merged in order. */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private long sequence;
    private int len;
    private final Date timeStamp;
    private final MessageLogger.LogMessageTag tag;

    /** A header with the next sequence number. */
    public DingoLogHeader(int len, Date timeStamp, MessageLogger.LogMessageTag tag) {
        this(SEQUENCE.incrementAndGet(), len, timeStamp, tag);
    }

    public DingoLogHeader(long sequence, int len, Date timeStamp, MessageLogger.LogMessageTag tag) {
        this.sequence = sequence;
        this.len = len;
        this.timeStamp = timeStamp == null ? new Date() : new Date(timeStamp.getTime());
        this.tag = tag == null ? MessageLogger.LogMessageTag.INFO : tag;
        observe(sequence);
    }

    public DingoLogHeader(DingoLogHeader other) {
        this(other.sequence, other.len, other.timeStamp, other.tag);
    }

    public long getSequence() {
        return sequence;
    }

    /** Gives this header the next sequence number. */
    public void takeNextSequence() {
        sequence = SEQUENCE.incrementAndGet();
    }

    /** The length of the record's message in bytes. */
    public int getLen() {
        return len;
    }

    void setLen(int len) {
        this.len = len;
    }

    public Date getTimeStamp() {
        return new Date(timeStamp.getTime());
    }

    public MessageLogger.LogMessageTag getTag() {
        return tag;
    }

    /** New sequence numbers follow the highest one seen (e.g. read from a log). */
    private static void observe(long seen) {
        long current;
        do {
            current = SEQUENCE.get();
            if (seen <= current) {
                return;
            }
        } while (!SEQUENCE.compareAndSet(current, seen));
    }

    public String toString() {
        return "#" + sequence + " " + tag + " " + timeStamp + " (" + len + " bytes)";
    }
}
