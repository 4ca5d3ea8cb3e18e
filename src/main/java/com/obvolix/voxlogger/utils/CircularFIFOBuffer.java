package com.obvolix.voxlogger.utils;

import java.util.ArrayList;
import java.util.List;

public class CircularFIFOBuffer {

    private List<String> buffer;
    private int end = -1;
    private int limit;

    private CircularFIFOBuffer() {
    }

    public CircularFIFOBuffer(int limit) {
        this.limit = limit;
        buffer = new ArrayList<String>(limit);
    }

    public void add(String item) {
        // limit must be positive; zero makes this modulo throw ArithmeticException.
        end = (end + 1) % limit;
        // once wrapped around, overwrite the oldest slot instead of growing
        if (end < buffer.size()) {
            buffer.set(end, item);
        } else {
            buffer.add(end,item);
        }
    }

    /**
     * Returns the newest item first, walking back from end and wrapping to the last filled slot,
     * so asking for more items than were added repeats them. With none added, every entry is null.
     */
    public String[] getLastNItems(int n){
        String[] retArr = new String[n];
        int index = end;
        for (int j = 0; j < n && !buffer.isEmpty(); j++) {
            if(index < 0){
                index = buffer.size()-1;
            }
            retArr[j] = buffer.get(index--);
        }
        return retArr;
    }
}
