package com.miretro.air.radio.model.data;

/**
 * The slice of results asked for, sent as query "r" in the form "start-end".
 */
public class Range {

    private final int start;
    private final int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return start + "-" + end;
    }
}
