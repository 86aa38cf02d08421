/*
 * Stands in for Fresco's native memory with Java arrays. Each allocation gets a made-up address
 * and a byte array stored under it in a sorted map. Copies and reads find the chunk that holds an
 * address with floorEntry and index into it by the offset from its start.
 */
package com.bratelin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/** Robolectric, the host here, has no native libraries: Fresco's native memory chunks are held in Java arrays. */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {

	private static final TreeMap<Long, byte[]> CHUNKS = new TreeMap<>();
	/**
	 * Addresses start at 1 << 20 (1048576), so none of them is zero.
	 */
	private static long next = 1 << 20;

	@Implementation
	protected static synchronized long nativeAllocate(int size) {
		long address = next;
		// Leaves an 8-byte gap after each chunk. For example, 100 bytes at 1048576 puts the next
		// chunk at 1048684.
		next += size + 8;
		CHUNKS.put(address, new byte[size]);
		return address;
	}

	@Implementation
	protected static synchronized void nativeFree(long address) {
		CHUNKS.remove(address);
	}

	@Implementation
	protected static synchronized void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
		// Takes the greatest chunk start at or below the address: 1048600 falls in the chunk at
		// 1048576, at offset 24.
		Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(from);
		System.arraycopy(chunk.getValue(), (int) (from - chunk.getKey()), to, offset, count);
	}

	@Implementation
	protected static synchronized void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
		Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(to);
		System.arraycopy(from, offset, chunk.getValue(), (int) (to - chunk.getKey()), count);
	}

	@Implementation
	protected static synchronized void nativeMemcpy(long to, long from, int count) {
		// Copies through a temporary array, so overlapping source and target ranges still copy the
		// original bytes.
		byte[] bytes = new byte[count];
		nativeCopyToByteArray(from, bytes, 0, count);
		nativeCopyFromByteArray(to, bytes, 0, count);
	}

	@Implementation
	protected static synchronized byte nativeReadByte(long at) {
		Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(at);
		return chunk.getValue()[(int) (at - chunk.getKey())];
	}
}
