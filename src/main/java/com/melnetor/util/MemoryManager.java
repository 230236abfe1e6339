/*
 * Lazily created singleton whose release only calls System.gc, which the VM may treat as a hint.
 */
package com.melnetor.util;

/**
 * Frees memory before large bitmap decodes.
 */
public class MemoryManager {
	private static MemoryManager instance = null;

	public static synchronized MemoryManager getInstance() {
		if (instance == null)
			instance = new MemoryManager();
		return instance;
	}

	/**
	 * Asks the VM to reclaim the memory of bitmaps and buffers that are no longer referenced.
	 */
	public void release() {
		System.gc();
	}
}
