package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Functions;

/**
 * The backups found in a cloud store: the store's icon, then each file's name over its date and
 * type. A row is only tapped, never checked.
 */
public class AdapterFileBackup extends AdapterSelection<ModelFileBackup> {

    // Where the backups are: BackupManager.BACKUP_DRIVE or BACKUP_DROPBOX
    private final int type;

    public AdapterFileBackup(Context context, List<ModelFileBackup> list, int type) {
        super(context, new Functions(context).isTablet(), list);
        this.type = type;
    }

    @Override
    protected void setRow(ModelFileBackup model, ImageView imageItem, CheckedTextView textItem) {
        // Any type other than BACKUP_DRIVE shows the Dropbox icon.
        imageItem.setImageResource(type == BackupManager.BACKUP_DRIVE ? R.drawable.drive : R.drawable.dropbox);
        textItem.setCheckMarkDrawable(null);
        // trim drops the padding when date or format is empty: date "" and format "zip" gives
        // "zip".
        textItem.setText(model.getFileName() + "\n" + (model.getFileDate() + "  " + model.getFileFormat()).trim());
    }
}
