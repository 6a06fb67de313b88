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
                DropboxV2.runPrimaryTask(this.dropbox);
                break;
            }
            case 1: {
                DropboxV2.runSecondaryTask(this.dropbox);
                break;
            }
            // Every action other than 0 or 1, including negatives, falls through to the default
            // task rather than being rejected.
            default: {
                DropboxV2.runDefaultTask(this.dropbox);
                break;
            }
        }
    }
}
