/*
 * Forwards a click to DialogBackups' static backup or restore handler, passing the stored dialog
 * and the clicked view, with the choice fixed by the action code given at construction.
 */
package app.dialogs.listeners;

import android.view.View;

import mic.app.gastosdiarios.dialogs.DialogBackups;

public final class DialogBackupClickListener implements View.OnClickListener
{
    public final int action;
    public final DialogBackups dialog;
    
    public DialogBackupClickListener(final DialogBackups dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0: {
                DialogBackups.onBackupClick(this.dialog, view);
                break;
            }
            // Any action other than 0, including negatives, runs the restore handler rather than
            // being rejected.
            default: {
                DialogBackups.onRestoreClick(this.dialog, view);
                break;
            }
        }
    }
}
