/*
 * Holds a pair of directory roots, one internal under the app's files folder and one external
 * under external storage, and creates both roots when a Storage is built. initialize must run
 * first, because it sets the static base paths and the app storage that the corporation and user
 * factories also build on. The current corporation and user storages are plain static slots that
 * callers set and read.
 */
package android.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Storage
{
    private String _internalStorageRoot;
    private String _externalStorageRoot;
    private static String _internalRootPath;
    private static String _externalRootPath;

    private static Storage _appStorage;
    private static Storage _currentCorporationStorage;
    private static Storage _currentUserStorage;

    public static boolean initialize(Context context, String appNameOnExternalStorage) {
        return initialize(context, appNameOnExternalStorage, true);
    }

    /**
     * Falls back to an ExtStorage folder inside internal storage when the external directory does
     * not exist. With the fallback disallowed, it returns false and leaves the app storage
     * unchanged.
     */
    public static boolean initialize(Context context, String appNameOnExternalStorage, boolean allowUseInternalStorageWhenExternalStorageNotAvaliable) {
        _internalRootPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
        File extStore = Environment.getExternalStorageDirectory();
        if (extStore.exists()) {
            _externalRootPath = extStore.getAbsolutePath();
        }
        else
        {
            if (!allowUseInternalStorageWhenExternalStorageNotAvaliable) {return false;}
            _externalRootPath = StorageUtility.combinePath(_internalRootPath, "ExtStorage");
        }
        // For an app name Foo, the roots become Foo under the files folder and Foo under the
        // external root.
        _appStorage = new Storage(StorageUtility.combinePath(_internalRootPath, appNameOnExternalStorage), StorageUtility.combinePath(_externalRootPath, appNameOnExternalStorage));
        return true;
    }

    private Storage(String internalStorageRoot, String externalStorageRoot) {
        _internalStorageRoot = internalStorageRoot;
        File directory = new File(_internalStorageRoot);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        _externalStorageRoot = externalStorageRoot;
        File directory1 = new File(_externalStorageRoot);
        if (!directory1.exists()) {
            directory1.mkdirs();
        }
    }

    /**
     * Nests a relative path under both roots of this storage, and the constructor creates both
     * directories.
     */
    public Storage createSubStorage(String relativePath) {
        return new Storage(StorageUtility.combinePath(_internalStorageRoot, relativePath), StorageUtility.combinePath(_externalStorageRoot, relativePath));
    }

    /**
     * The get methods only join paths, while the build methods below also create the directory, so
     * use a build method before writing into it.
     */
    public String getInternalPath(String relativePath) {
        return StorageUtility.combinePath(_internalStorageRoot, relativePath);
    }
    public String getInteranlTempPath() {
        return buildInternalPath("Temp/");
    }
    public String getExternalTempPath(){
        return buildExternalPath("Temp/");
    }

    public String buildInternalPath(String relativePath) {
        String path = getInternalPath(relativePath);
        File directory = new File(path);
        if (!directory.exists() || !directory.isDirectory()) { directory.mkdirs(); }
        return path;
    }

    public String getExternalPath(String relativePath) {
        return StorageUtility.combinePath(_externalStorageRoot, relativePath);
    }
    public String buildExternalPath(String relativePath) {
        String path = getExternalPath(relativePath);
        File directory = new File(path);
        if (!directory.exists() || !directory.isDirectory()) { directory.mkdirs(); }
        return path;
    }

    public static Storage getAppStorage() {
        return _appStorage;
    }

    public static Storage getCurrentCorporationStorage() {
        return _currentCorporationStorage;
    }

    public static void setCurrentCorporationStorage(Storage currentCorporationStorage) {
        _currentCorporationStorage = currentCorporationStorage;
    }

    public static Storage getCurrentUserStorage() {
        return _currentUserStorage;
    }

    public static void setCurrentUserStorage(Storage currentUserStorage) {
        _currentUserStorage = currentUserStorage;
    }

    /**
     * Puts each corporation under Cor/<id> and each user under Usr/<id> on both roots, so the two
     * kinds of id land in separate folders.
     */
    public static Storage createCorporationStorage(Guid corporationId) {
        String corporationIdString = "Cor/" + corporationId.toString();
        return new Storage(StorageUtility.combinePath(_internalRootPath, corporationIdString), StorageUtility.combinePath(_externalRootPath, corporationIdString));
    }

    public static Storage createUserStorage(Guid userId) {
        String userIdString = "Usr/" + userId.toString();
        return new Storage(StorageUtility.combinePath(_internalRootPath, userIdString), StorageUtility.combinePath(_externalRootPath, userIdString));
    }
}
