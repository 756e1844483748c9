package com.gallavio.sapi.client.folder;

import com.gallavio.sapi.models.folder.CreateFolderResponse;
import com.gallavio.sapi.models.folder.DeleteFolderResponse;
import com.gallavio.sapi.models.folder.Folder;
import com.gallavio.sapi.models.folder.LinksResponse;
import com.gallavio.sapi.models.folder.RenameFolderResponse;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The SAPI folder calls. Errors answered by SAPI arrive as SAPIException.
 */
public interface IFolderClient {

    /** The subfolders of a folder. */
    Single<List<Folder>> listFolder(long folderId);

    Single<List<Folder>> getRootFolders();

    Single<List<Folder>> getFolders(List<Long> folderIds);

    Single<CreateFolderResponse> createFolder(String name, long parentId);

    Single<RenameFolderResponse> renameFolder(long folderId, String name);

    Single<DeleteFolderResponse> deleteFolder(long folderId);

    /** Deletes many folders in one request; servers from SAPI 24.0.0.12 / 25.0.0.3 have it. */
    Single<DeleteFolderResponse> deleteFolders(List<Long> folderIds);

    Completable addToFolder(List<Long> itemIds, long folderId);

    Completable removeFromFolder(List<Long> itemIds, long folderId);

    /** Creates the folder's share link if needed. Emits the link URL. */
    Single<String> shareLink(long folderId);

    /** Removes the share links of the folders. */
    Completable deleteLinks(List<Long> folderIds);

    Single<LinksResponse> getLinks();
}
