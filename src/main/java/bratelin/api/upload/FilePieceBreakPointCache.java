/*
 * Keeps break points in one static map keyed by file id and shared by every caller. put replaces
 * any entry for the same id, and get returns null for an id never stored.
 */
package bratelin.api.upload;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * <p>
 * for breakPoint.
 * </p>
 */
public class FilePieceBreakPointCache {

	/**
	 * Hash map to cache file break point.
	 */
	static final HashMap<Long, FilePieceBreakPoint> FILE_BREAK_POINT_LIST = new LinkedHashMap<>();

	public static void put(Long fileId, FilePieceBreakPoint breakPointPieces) {
		FILE_BREAK_POINT_LIST.put(fileId, breakPointPieces);
	}

	public static FilePieceBreakPoint get(Long fileId) {
		return FILE_BREAK_POINT_LIST.get(fileId);
	}

	public static boolean hasCached(Long fileId) {
		return FILE_BREAK_POINT_LIST.containsKey(fileId);
	}

	public static void clear() {
		FILE_BREAK_POINT_LIST.clear();
	}
}
