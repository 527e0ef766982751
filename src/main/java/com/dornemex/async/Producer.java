/*
 * Contract for placing an object on a named queue for one consumer key or a list of them, and for
 * clearing a queue, which returns a long.
 */
package com.dornemex.async;

import java.util.List;

public interface Producer {

    @Deprecated
    public void product(String queueKey, Object consumerKey, Object obj) throws ProduceException;

    public void push(String queueKey, List<String> consumerKeys, Object obj) throws ProduceException;

    public void push(String queueKey, String consumerKey, Object obj) throws ProduceException;

    long clearQueueData(String queueKey);
}
