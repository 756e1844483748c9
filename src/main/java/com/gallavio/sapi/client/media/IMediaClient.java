package com.gallavio.sapi.client.media;

import com.gallavio.sapi.models.media.MediaItemsResponse;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The SAPI media calls. Errors answered by SAPI arrive as SAPIException.
 */
public interface IMediaClient {

    /**
     * Synchronous: one page of the items of a folder, at most limit items from offset on.
     */
    MediaItemsResponse getMediaItemsInFolder(long folderId, long limit, long offset);

    /**
     * Synchronous: one page of all the user's items, in a folder or not, at most limit items from
     * offset on.
     */
    MediaItemsResponse getMediaItems(long limit, long offset);

    /** Moves the items to the trash. */
    Completable deleteItems(List<Long> itemIds);

    /** The content of an item. */
    Single<byte[]> downloadItem(long itemId);
}
