package app.dropbox.tasks;

import mic.app.gastosdiarios.dropbox.DropboxV2;

/**
 * Runs one of three static DropboxV2 tasks, chosen by action when constructed.
 */
public final class DropboxTaskRunnable implements Runnable
{
    public final int action;
    public final DropboxV2 dropbox;
    
    public DropboxTaskRunnable(final DropboxV2 dropbox, int action) {
        this.action = action;
        this.dropbox = dropbox;
    }
    
    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                DropboxV2.runUpload(this.dropbox);
                break;
            }
            case 1: {
                DropboxV2.runListFiles(this.dropbox);
                break;
            }
            // Every action other than 0 or 1, including negatives, falls through to the download
            // task rather than being rejected.
            default: {
                DropboxV2.runDownload(this.dropbox);
                break;
            }
        }
    }
}
