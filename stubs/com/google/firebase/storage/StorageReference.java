// Stand-in for Firebase Storage's StorageReference (see FirebaseStorage): a path to one object file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class StorageReference {

    /** The download token of each stored object file; every upload replaces it, as Firebase Storage does. */
    private static final Map<String, String> sTokens = new ConcurrentHashMap<>();

    private final File mRoot;
    private final String mPath;

    StorageReference(File root, String path) {
        mRoot = root;
        mPath = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(mRoot, mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    /** The bytes are copied now and stored (replacing any earlier object and its token) on the main looper. */
    public UploadTask putBytes(byte[] bytes) {
        final byte[] copy = bytes.clone();
        return new UploadTask(FirebaseStorage.run(new Callable<UploadTask.TaskSnapshot>() {
            @Override
            public UploadTask.TaskSnapshot call() throws Exception {
                File file = new File(mRoot, mPath);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(copy);
                }
                sTokens.put(file.getPath(), UUID.randomUUID().toString());
                return new UploadTask.TaskSnapshot();
            }
        }));
    }

    public Task<Uri> getDownloadUrl() {
        return FirebaseStorage.run(new Callable<Uri>() {
            @Override
            public Uri call() throws StorageException {
                File file = new File(mRoot, mPath);
                if (!file.isFile())
                    throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, mPath);
                return Uri.fromFile(file).buildUpon().appendQueryParameter("token", sTokens.get(file.getPath())).build();
            }
        });
    }

    public Task<Void> delete() {
        return FirebaseStorage.run(new Callable<Void>() {
            @Override
            public Void call() throws StorageException {
                if (!new File(mRoot, mPath).delete())
                    throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, mPath);
                return null;
            }
        });
    }
}
