/*
 * Declares a queue type that adds no methods to the raw Queue contract.
 */
package com.cydelor.fresbo.thumb.async;

import java.util.Queue;

public interface AsyncTaskQueue extends Queue {
}
