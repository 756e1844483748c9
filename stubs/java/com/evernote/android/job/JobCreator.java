// Stand-in for com.evernote:android-job (interface com.evernote.android.job.JobCreator), which no
// registry here serves.
package com.evernote.android.job;

/**
 * Maps a job tag to a new Job instance; returns null for tags it does not know.
 */
public interface JobCreator {
    Job create(String tag);
}
