/*
 * Abstract source of the directory for a named album; subclasses choose the location.
 */
package com.bratelin.tools;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
