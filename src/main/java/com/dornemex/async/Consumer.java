/*
 * Contract for a queue consumer, named by getKey, that reports queue size, pops a batch, and
 * consumes items singly or as a list.
 */
package com.dornemex.async;

import java.util.List;

public interface Consumer {

    public long getQueueSize();

    List<?> popList(long queueSize, long takeSize);

    void consume(List<?> objList) throws ConsumerException;

    public void consume(Object obj) throws ConsumerException;

    public String getKey();
}
